package cc.xiaoxi.sm_mobile.view.pulltorefresh.internal;

import android.view.View;

/**
 * Lets internal code set the empty view either through the public path or the internal one.
 */
public interface EmptyViewMethodAccessor {

    /**
     * Sets the empty view.
     * @param emptyView - View to be set as the empty view
     */
    public void setEmptyView(View emptyView);

    /**
     * Sets the empty view internally.
     * @param emptyView - View to be set as the empty view
     */
    public void setEmptyViewInternal(View emptyView);
}
