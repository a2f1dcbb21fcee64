/*
 * Builds alert dialogs on the activity at the top of ActivityStack and shows them, doing nothing
 * when there is no such activity. Every dialog is non-cancelable, so it closes only through its
 * buttons. Each button reports a fixed number to the optional listener: 1 for confirm, 0 for
 * cancel. showMessage is the one-button dialog with no listener.
 */
package cn.galtadex.cupid.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.galtadex.cupid.android.common.ActivityStack;
import cn.galtadex.cupid.android.common.dialog.DialogListener;

/**
 * 在栈顶页面上弹出提示框
 */
public class DialogUtils {

    public static void showMessage(String title, String message) {
        showDialog(title, message, null);
    }

    /**
     * 只有确认按钮
     */
    public static void showDialog(String title, String message, DialogListener.ClickListener listener) {
        AlertDialog.Builder builder = createBuilder(title, message);
        if (builder != null) {
            builder.setPositiveButton("确定", onClick(listener, 1)).show();
        }
    }

    /**
     * 确认回调1，取消回调0
     */
    public static void showConfirmDialog(String title, String message, DialogListener.ClickListener listener) {
        AlertDialog.Builder builder = createBuilder(title, message);
        if (builder != null) {
            builder.setPositiveButton("确定", onClick(listener, 1))
                    .setNegativeButton("取消", onClick(listener, 0))
                    .show();
        }
    }

    private static AlertDialog.Builder createBuilder(String title, String message) {
        Activity activity = ActivityStack.getTopActivity();
        // With no top activity there is no window to attach to, so nothing is shown and no
        // callback ever fires.
        if (activity == null) {
            return null;
        }
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false);
    }

    private static DialogInterface.OnClickListener onClick(final DialogListener.ClickListener listener, final int which) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // A null listener is allowed; the button then only closes the dialog.
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        };
    }
}
