/*
 * An HttpListener subclass that adds nothing to the library's default callbacks.
 */
package cc.xiaoxi.sm_mobile.listener;

import com.litesuits.http.listener.HttpListener;

public class SyncRequestListener<T> extends HttpListener<T> {


}
