/*
 * Loads an image URL into an ImageView through Picasso, with an optional placeholder resource and
 * an optional request tag.
 */
package cn.galtadex.cupid.android.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {

    public static void load(ImageView view, String url, int placeholder) {
        load(view, url, placeholder, null);
    }

    /**
     * 空地址只显示占位图；tag可用于暂停/恢复一组加载
     */
    public static void load(ImageView view, String url, Integer placeholder, Object tag) {
        // Picasso rejects an empty path string but accepts null, so empty text is passed as null
        // and the view ends up with only the placeholder.
        RequestCreator request = Picasso.with(view.getContext()).load(TextUtils.isEmpty(url) ? null : url);
        if (placeholder != null) {
            request.placeholder(placeholder);
        }
        if (tag != null) {
            request.tag(tag);
        }
        request.into(view);
    }
}
