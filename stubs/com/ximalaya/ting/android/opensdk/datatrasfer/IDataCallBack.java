// Stand-in for the Ximalaya open SDK client (com.ximalaya.ting.android.opensdk), written from the
// app's calls: the result callback of a CommonRequest query, called on the Android main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {

    void onSuccess(T object);

    /**
     * @param code    HTTP status of the answer, or -1 when the audio store could not be reached
     * @param message error text of the answer or of the exception
     */
    void onError(int code, String message);
}
