/*
 * A base adapter for LiteSpinner menus that gives subclasses a context and an inflater and adds
 * one change callback. notifyDataSetChanged first notifies the usual BaseAdapter observers and
 * then the single registered AdapterDataChanged, which LiteSpinner.setAdapter installs to pass on
 * the item count.
 */
package cc.xiaoxi.sm_mobile.view.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import cc.xiaoxi.sm_mobile.utils.LogUtil;

public abstract class MenusAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    private AdapterDataChanged onAdapterDataChanged;

    public MenusAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnAdapterDataChanged(AdapterDataChanged onAdapterDataChanged) {
        this.onAdapterDataChanged = onAdapterDataChanged;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (onAdapterDataChanged != null) {
            onAdapterDataChanged.OnAdapterDataChanged();
        } else {
            LogUtil.i("onAdapterDataChanged NULL");
        }
    }

    /**
     * The class has package-private access, so only code in this package, such as LiteSpinner, can
     * create a callback to register.
     */
    abstract static class AdapterDataChanged {
        public abstract void OnAdapterDataChanged();
    }
}
