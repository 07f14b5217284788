package cc.xiaoxi.sm_mobile.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A frame around a scrollable view T that reports pulls to an OnRefreshListener2: when a scroll
 * stops at the end of the content (after an upward drag, a fling or any other scroll) it calls
 * onPullUpToRefresh and shows a progress bar at the bottom until onRefreshComplete; when a
 * downward drag stops at the top it calls onPullDownToRefresh.
 * Subclasses create T and tell the scroll stops through onScrollStopped().
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public static enum Mode {
        /**
         * Pulled down at the top of the content.
         */
        PULL_FROM_START,
        /**
         * Pulled up at the end of the content.
         */
        PULL_FROM_END
    }

    public static enum State {
        RESET,
        /**
         * A pull up was reported and onRefreshComplete has not been called yet.
         */
        REFRESHING
    }

    public static interface OnRefreshListener2<V extends View> {
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnPullEventListener<V extends View> {
        public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private T mRefreshableView;
    private ProgressBar mEndLoadingView;
    private OnRefreshListener2<T> mOnRefreshListener;
    private State mState = State.RESET;

    /**
     * Vertical distance of the last drag (finger position minus the down position); 0 when no
     * drag happened since the last scroll stop.
     */
    private float mDownY;
    private float mDragY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML attributes are handed to the inner view, which takes the padding and background.
        setPadding(0, 0, 0, 0);
        setBackground(null);
        // Called from the super constructor, before subclass fields are initialized, so
        // implementations must not rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mEndLoadingView = new ProgressBar(context);
        mEndLoadingView.setVisibility(View.GONE);
        // Added after the inner view so it is drawn on top of the list, at the bottom centre.
        addView(mEndLoadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Creates the scrollable view; called once from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the content is scrolled to its very top.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * True when the last item of a non-empty content is on screen.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Hides the loading indicator; does nothing when no pull up is pending.
     */
    public final void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            mState = State.RESET;
            mEndLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only watches the gesture; the inner view still gets and handles every event.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Positions are relative to this view; a positive drag means the finger moved
                // down.
                mDownY = ev.getY();
                mDragY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Overwritten on every move and on up, so after the gesture it holds the total
                // distance from down to lift.
                mDragY = ev.getY() - mDownY;
                break;
            default:
                break;
        }
        // Never consumes events here.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called by the subclass when the inner view's scrolling has come to rest.
     */
    protected void onScrollStopped() {
        // Read and cleared first, so a later stop with no new drag (a scroll by code) is seen as
        // 0.
        float dragY = mDragY;
        mDragY = 0;
        if (mOnRefreshListener == null) {
            return;
        }
        // Zero is included, so any stop at the end without a downward drag triggers a pull up.
        // When both ends are ready, as on a short list, the pull up wins unless the drag was
        // downward.
        if (dragY <= 0 && isReadyForPullEnd()) {
            // Further stops at the end are ignored until onRefreshComplete resets the state.
            if (mState == State.REFRESHING) {
                return;
            }
            mState = State.REFRESHING;
            mEndLoadingView.setVisibility(View.VISIBLE);
            mOnRefreshListener.onPullUpToRefresh(this);
        } else if (dragY > 0 && isReadyForPullStart()) {
            mOnRefreshListener.onPullDownToRefresh(this);
        }
    }
}
