package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

public class AppConfig implements Serializable {

    @com.b.b.a.c_2(a = "version")
    public VersionInfo versionInfo;

    /**
     * The annotation on switchConfig names "infos"; any of the three parts may be null.
     */
    @com.b.b.a.c_2(a = "infos")
    public SwitchConfig switchConfig;

    @com.b.b.a.c_2(a = "winShowDesc")
    public WinDesc winDesc;
}
