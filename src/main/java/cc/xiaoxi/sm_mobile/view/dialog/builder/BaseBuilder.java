/*
 * Shared setup for view-based builders: a context, an inflater, the view inflated from the
 * subclass's layout ID, and the object being built. Both constructors go through init, which sets
 * context and inflater before calling initView, so overrides of initView can use them.
 */
package cc.xiaoxi.sm_mobile.view.dialog.builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseBuilder<T> {

    /*
    * Define for view builder
    */
    public Context context;
    public LayoutInflater inflater;
    public View builderView;

    /*
    * Define for dialog
     */
    public T dialog;

    public int width = 0;
    public int height = 0;

    public BaseBuilder (Context context) {
        init(context);
    }

    public BaseBuilder(Context context, int width, int height) {
        init(context);
        // Width and height are assigned after init, so any initView override runs while both are
        // still 0.
        this.width = width;
        this.height = height;
    }

    private void init (Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initView();
    }

    public void initView () {
        builderView = inflater.inflate(getContentViewResID(), null);
    }

    public abstract int getContentViewResID ();
}
