/*
 * Callback that receives two results in a single call.
 */
package cn.galtadex.cupid.android.utils.callback;

public interface BiCallback<A, B> {
    void onResult(A a, B b);
}
