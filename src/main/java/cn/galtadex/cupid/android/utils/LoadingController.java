/*
 * Turns show and hide calls into true and false results on the one callback given at construction,
 * which must be non-null. show(int) stores a type before showing.
 */
package cn.galtadex.cupid.android.utils;

import cn.galtadex.cupid.android.utils.callback.ResultCallback;

/**
 * 加载界面的显示控制，显示回调true，隐藏回调false
 */
public class LoadingController {
    private ResultCallback<Boolean> callback;
    private int type;

    public LoadingController(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void show() {
        callback.onResult(true);
    }

    public void show(int type) {
        setType(type);
        show();
    }

    public void hide() {
        callback.onResult(false);
    }
}
