/*
 * Wraps one main-looper Handler, so every posted task runs on the main thread. Given a task,
 * removeCallbacks drops only that task's pending posts, and cancel does exactly what
 * removeCallbacksAndMessages does.
 */
package cn.galtadex.cupid.android.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程延时任务，removeCallbacks(null)和cancel(null)会移除全部任务
 */
public class DelayHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void removeCallbacks(Runnable task) {
        if (task == null) {
            handler.removeCallbacksAndMessages(null);
        } else {
            handler.removeCallbacks(task);
        }
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public void cancel(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
