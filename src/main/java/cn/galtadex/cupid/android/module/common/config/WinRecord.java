package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

/**
 * Unlike its sibling classes, no field carries a key annotation; pageNum and pageSize start at 0.
 */
public class WinRecord implements Serializable {

    public long timestamp;

    public String iconUrl;

    public int width;

    public int height;

    public float scaleX;

    public float scaleY;

    public String text;

    public int pageNum = 0;
    public int pageSize = 0;
}
