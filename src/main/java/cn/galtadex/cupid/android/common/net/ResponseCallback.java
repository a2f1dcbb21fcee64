/*
 * ApiRequest calls one of these on the main thread per request, unless the request was cancelled.
 */
package cn.galtadex.cupid.android.common.net;

public interface ResponseCallback<T> {
    void onSuccess(ApiRequest request, T data);

    void onFailure(ApiRequest request, ResponseError error);
}
