/*
 * Callback that receives three results in a single call.
 */
package cn.galtadex.cupid.android.utils.callback;

public interface TriCallback<A, B, C> {
    void onResult(A a, B b, C c);
}
