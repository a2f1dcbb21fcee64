/*
 * Account record mapped by Gson; the JSON key "headimgurl" maps to headImgUrl. Every field is a
 * String, balanceCoin included. It is Serializable, so it can be stored in an Intent or Bundle.
 */
package cn.galtadex.cupid.android.module.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAccount implements Serializable {
    @SerializedName("uid")
    public String uid;
    @SerializedName("token")
    public String token;
    @SerializedName("headimgurl")
    public String headImgUrl;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("balanceCoin")
    public String balanceCoin;
    @SerializedName("inviteCode")
    public String inviteCode;
}
