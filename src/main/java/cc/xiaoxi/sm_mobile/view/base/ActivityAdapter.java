/*
 * Base list adapter that keeps the owning activity, and a LayoutInflater built from it, in public
 * fields for subclasses' getView code.
 */
package cc.xiaoxi.sm_mobile.view.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class ActivityAdapter extends BaseAdapter {

    public Activity    activity;
    public LayoutInflater inflater;

    public ActivityAdapter(Activity activity) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

}
