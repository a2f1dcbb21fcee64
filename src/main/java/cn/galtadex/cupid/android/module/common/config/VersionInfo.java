package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

public class VersionInfo implements Serializable {

    /**
     * forceUpdate is held as a String, unlike the boolean flags in SwitchInfo.
     */
    @com.b.b.a.c_2(a = "forceUpdate")
    public String forceUpdate;

    @com.b.b.a.c_2(a = "updateDescribe")
    public String updateDescription;

    @com.b.b.a.c_2(a = "latestUrl")
    public String latestUrl;
}
