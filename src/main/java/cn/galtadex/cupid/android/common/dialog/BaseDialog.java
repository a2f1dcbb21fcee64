/*
 * Base for full-screen dialogs: the constructor builds the content from createView, clears the
 * window background and stretches the window to the screen.
 */
package cn.galtadex.cupid.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 全屏透明背景的对话框，内容来自createView()
 */
public abstract class BaseDialog extends Dialog {
    protected View rootView;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs inside this constructor, before a subclass's field initializers and constructor
        // body, so createView must not rely on them.
        rootView = createView();
        setContentView(rootView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected abstract View createView();
}
