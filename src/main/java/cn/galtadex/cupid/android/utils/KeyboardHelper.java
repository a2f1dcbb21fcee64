/*
 * Opens and closes the soft keyboard through InputMethodManager, and watches global layouts of a
 * root view to tell when the keyboard shows, hides or changes height. Layout watching starts with
 * setListener and ends with release. While the keyboard counts as shown, the listener gets a
 * height on every layout, and it gets one hidden call when the keyboard goes away.
 */
package cn.galtadex.cupid.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示/隐藏，并从根视图的布局变化得到键盘高度
 */
public class KeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private Activity activity;
    private View root;
    private EditText editText;
    private KeyboardListener listener;
    private boolean keyboardShown;

    public KeyboardHelper(Activity activity, View root) {
        this.activity = activity;
        // A null root falls back to the window's decor view, so the layout checks measure the
        // whole window.
        this.root = root != null ? root : activity.getWindow().getDecorView();
    }

    public void showKeyboard(EditText view) {
        // Focus comes first because the input manager shows the keyboard for the focused view.
        view.requestFocus();
        getInputManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * @param view 为空时隐藏当前焦点控件的键盘
     */
    public void hideKeyboard(EditText view) {
        View target = view != null ? view : activity.getCurrentFocus();
        if (target != null) {
            getInputManager().hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * 设置当前输入框，不为空时收起它的键盘
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        if (editText != null) {
            hideKeyboard(editText);
        }
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
        // Removing before adding keeps a single registration when setListener is called more than
        // once.
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void release() {
        // Without this call the helper stays registered on the root's tree observer and keeps
        // receiving layouts.
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        listener = null;
        editText = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        // This is the height hidden below the visible frame: with a 1920-pixel root and a frame
        // ending at 1120, it is 800.
        int height = root.getRootView().getHeight() - rect.bottom;
        // A gap larger than a fifth of the root counts as a keyboard: 800 passes, since 1920 / 5
        // is 384 with integer division.
        if (height > root.getRootView().getHeight() / 5) {
            keyboardShown = true;
            if (listener != null) {
                listener.onKeyboardHeightChanged(height);
            }
        } else if (keyboardShown) {
            keyboardShown = false;
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    private InputMethodManager getInputManager() {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public interface KeyboardListener {
        void onKeyboardHeightChanged(int height);

        void onKeyboardHidden();
    }
}
