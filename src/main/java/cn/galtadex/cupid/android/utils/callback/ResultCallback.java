/*
 * Callback that receives one typed result, such as LoadingController's shown-or-hidden flag.
 */
package cn.galtadex.cupid.android.utils.callback;

public interface ResultCallback<T> {
    void onResult(T result);
}
