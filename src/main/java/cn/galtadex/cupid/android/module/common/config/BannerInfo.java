package cn.galtadex.cupid.android.module.common.config;

import java.io.Serializable;

/**
 * Field names differ from the keys in their annotations, e.g. title carries "name".
 */
public class BannerInfo implements Serializable {

    @com.b.b.a.c_2(a = "name")
    public String title;

    @com.b.b.a.c_2(a = "picUrl")
    public String imageUrl;

    @com.b.b.a.c_2(a = "linkType")
    public String linkType;

    @com.b.b.a.c_2(a = "linkTarget")
    public String linkTarget;
}
