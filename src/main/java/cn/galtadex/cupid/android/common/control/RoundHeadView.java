/*
 * Circular avatar image: setOval makes the RoundedImageView crop to a circle, and loadImage
 * fetches the picture with Picasso, showing the placeholder until it arrives.
 */
package cn.galtadex.cupid.android.common.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

/**
 * Round avatar image.
 */
public class RoundHeadView extends RoundedImageView {

    public RoundHeadView(Context context) {
        super(context);
        setOval(true);
    }

    public RoundHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }

    /**
     * An empty url shows the placeholder alone.
     */
    public void loadImage(String url, int placeholder) {
        // Null counts as empty too, and Picasso is not called.
        if (TextUtils.isEmpty(url)) {
            setImageResource(placeholder);
            return;
        }
        Picasso.with(getContext()).load(url).placeholder(placeholder).into(this);
    }
}
