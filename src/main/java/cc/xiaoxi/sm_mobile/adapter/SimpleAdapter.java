/*
 * Base class for the list adapters. It stores the Context, a LayoutInflater made from it that
 * subclasses use in getView, and an optional Activity set through setActivity.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class SimpleAdapter<T> extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public Activity activity;

    public SimpleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the activity and returns this with an unchecked cast to T, so calls can be chained
     * when T is the adapter's own type.
     */
    public T setActivity(Activity activity) {
        this.activity = activity;
        return (T) this;
    }

}
