package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

/**
 * Both fields are plain text and stay null when not set.
 */
public class WinDesc implements Serializable {

    @com.b.b.a.c_2(a = "winReason")
    public String winReason;

    @com.b.b.a.c_2(a = "winResult")
    public String winResult;
}
