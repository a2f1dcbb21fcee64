/*
 * Shows a short toast with the application context, so callers need no activity.
 */
package cn.galtadex.cupid.android.utils;

import android.widget.Toast;

import cn.galtadex.cupid.android.App;

public class ToastUtils {

    public static void show(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
