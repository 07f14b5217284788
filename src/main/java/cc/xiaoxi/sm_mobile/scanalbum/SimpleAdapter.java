/*
 * Base list adapter that keeps the context and a LayoutInflater built from it, for subclasses to
 * inflate row views; setData is an empty hook.
 */
package cc.xiaoxi.sm_mobile.scanalbum;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class SimpleAdapter extends BaseAdapter {

    public Context context = null;
    public LayoutInflater layoutInflater = null;

    public SimpleAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public <T> void setData(T data) {

    }
}
