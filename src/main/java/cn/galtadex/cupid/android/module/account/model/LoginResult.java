/*
 * Gson-mapped login answer; an empty inviter means no invitation code has been entered yet.
 */
package cn.galtadex.cupid.android.module.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResult implements Serializable {
    /**
     * 邀请人，为空表示还没有填写邀请码
     */
    @SerializedName("inviter")
    public String inviter;
}
