/*
 * Holds four strings that Gson fills from the JSON keys of the same names, leaving a field null
 * when its key is absent.
 */
package cn.galtadex.cupid.android.module.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareInfo implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("url")
    public String url;
    @SerializedName("imgUrl")
    public String imgUrl;
}
