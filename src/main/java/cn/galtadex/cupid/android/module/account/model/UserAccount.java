package cn.galtadex.cupid.android.module.account.model;

import com.b.b.a.c_2;

import java.io.Serializable;

public class UserAccount implements Serializable {
    @c_2(a = "uid")
    public String uid;
    @c_2(a = "token")
    public String token;
    @c_2(a = "headimgurl")
    public String headImgUrl;
    @c_2(a = "nickName")
    public String nickName;
    @c_2(a = "balanceCoin")
    public String balanceCoin;
    @c_2(a = "inviteCode")
    public String inviteCode;
}
