package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

/**
 * 各种功能开关
 */
public class SwitchInfo implements Serializable {

    /**
     * Both flags are false whenever they are not set.
     */
    @com.b.b.a.c_2(a = "phoneLogin")
    public boolean phoneLogin;

    @com.b.b.a.c_2(a = "invite")
    public boolean invite;
}
