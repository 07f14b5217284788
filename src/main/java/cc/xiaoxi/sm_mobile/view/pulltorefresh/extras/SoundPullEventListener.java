/*
 * A PullToRefreshBase pull-event listener, generic over the refreshed view type V, that receives
 * the refresh view, its new state and the pull direction. onPullEvent is declared final, so
 * subclasses cannot override it.
 */
package cc.xiaoxi.sm_mobile.view.pulltorefresh.extras;

import android.content.Context;
import android.view.View;

import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshBase;

public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

    public SoundPullEventListener(Context context) {

    }

    public void addSoundEvent(PullToRefreshBase.State state, int id) {

    }

    public void clearSounds() {
    }

    @Override
    public final void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

    }
}
