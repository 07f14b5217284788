/*
 * An abstract pair of callbacks that marks when loading starts and when it ends.
 */
package cc.xiaoxi.sm_mobile.listener;

public abstract class LoadingListener {
    public abstract  void onStart();
    public abstract void onEnd();
}
