/*
 * A clickable drop-down whose inflated row shows a title and an arrow image; a tap anywhere on it
 * toggles a PopupWindow holding a ListView fed by a MenusAdapter. The popup is built only after
 * the first global layout, once the spinner's width is known, so opening or closing relies on that
 * layout having happened. openMenu and closeMenu keep isOpen and the arrow image in step, and the
 * dismiss listener sends outside taps back through closeMenu. A single OnMenusClickListener
 * receives toggles, tapped item positions and changes in the adapter's count.
 */
package cc.xiaoxi.sm_mobile.view.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.LogUtil;

public class LiteSpinner extends RelativeLayout {

    private Context mContext;
    private LayoutInflater inflater;
    private Object itemData;
    private MenusAdapter itemAdapter;
    private OnMenusClickListener onMenusClickListener;
    private View parentView = null;
    private View popupView = null;
    private ImageView pointView;
    private TextView titleView;
    private ListView itemsView;
    private PopupWindow popupWindow;
    /**
     * Taken from the spinner's width at first layout.
     */
    private int popupWidth;
    private int popupHeight;
    /**
     * A value of 0 here or in closePointRes makes openMenu or closeMenu fall back to the default
     * up or down arrow icon.
     */
    private int openPointRes;
    private int closePointRes;
    /**
     * Tracks whether the popup is showing, and toggle reads it to choose between opening and
     * closing.
     */
    private boolean isOpen = false;

    public LiteSpinner(Context context) {
        super(context);
        initView(context);
    }

    public LiteSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiteSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_litespinner, this);
        // The spinner itself is the anchor that the popup drops down from.
        parentView = this;
        pointView = (ImageView) findViewById(R.id.litespinner_view_point_image);
        titleView = (TextView) findViewById(R.id.litespinner_view_point_title_text);
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the popup is built once even
                // though global layout fires on every layout pass.
                LiteSpinner.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                popupWidth = getWidth();
                popupHeight = getWidth();
                initPopupView(parentView);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setBackground(int resID) {
        setBackgroundResource(resID);
    }

    /**
     * The action is chosen from isOpen, and the listener is then notified on every toggle, whether
     * it opened or closed the menu.
     */
    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
        if (onMenusClickListener != null) {
            onMenusClickListener.OnMenuClickListener();
        }
    }

    public void setOpenPointRes (int resID) {
        openPointRes = resID;
    }

    public void setClosePointRes(int resID) {
        closePointRes = resID;
    }

    public void setAdapter(MenusAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
        if (itemsView != null) {
            itemsView.setAdapter(itemAdapter);
        }
        // The adapter must be non-null here. This replaces any callback already on the adapter, so
        // if two spinners share one adapter, only the last one to call setAdapter hears its
        // changes; each notifyDataSetChanged then reports the new item count.
        this.itemAdapter.setOnAdapterDataChanged(new MenusAdapter.AdapterDataChanged() {
            @Override
            public void OnAdapterDataChanged() {
                if (onMenusClickListener != null) {
                    onMenusClickListener.onMenuDataSetChanged(LiteSpinner.this.itemAdapter.getCount());
                }
            }
        });
    }

    /**
     * The adapter is bound here if it was set before first layout; one set later is bound by
     * setAdapter.
     */
    private void initPopupView(View parentView) {
        // The spinner is passed as parent only to resolve layout params; false keeps the popup
        // view out of the spinner's own hierarchy.
        popupView = inflater.inflate(R.layout.view_litespinner_popup, this, false);
        itemsView = (ListView) popupView.findViewById(R.id.litespinner_popup_view_item_view);
        popupWindow = new PopupWindow(popupView, popupWidth, popupWidth, true);
        popupWindow.setFocusable(true);
        // Together with the background drawable set below, this lets a touch outside the popup
        // dismiss it, which then fires the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
        if (itemAdapter != null) {
            itemsView.setAdapter(itemAdapter);
        }
        if (onMenusClickListener != null) {}
        // Only the tapped position is reported and the popup is left open; getItemData(position)
        // maps that position to the adapter item.
        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onMenusClickListener != null) {
                    onMenusClickListener.onMenuItemClickListener(position);
                }
            }
        });
        // This also fires when an outside tap dismisses the popup, so closeMenu resets the arrow
        // and isOpen; without it, the next toggle would try to close a popup that is already
        // hidden.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                closeMenu();
            }
        });
    }

    public void setOnMenusClickListener(OnMenusClickListener onMenusClickListener) {
        this.onMenusClickListener = onMenusClickListener;
    }

    private void openMenu() {
        LogUtil.i("openMenu");
        pointView.setBackgroundResource(openPointRes != 0 ? openPointRes : R.mipmap.icon_up);
        // showAsDropDown places the popup just below the anchor's bottom-left corner.
        popupWindow.showAsDropDown(parentView);
        isOpen = true;
    }

    private void closeMenu() {
        LogUtil.i("closeMenu");
        pointView.setBackgroundResource(closePointRes != 0 ? closePointRes : R.mipmap.icon_down);
        popupWindow.dismiss();
        isOpen = false;
    }

    public MenusAdapter getAdapter() {
        return itemAdapter;
    }

    public Object getItemData(int position) {
        // Returns null when no adapter is set; otherwise the position goes straight to the
        // adapter's getItem with no range check.
        return itemAdapter == null || itemAdapter.getCount() < 0 ? null : itemAdapter.getItem(position);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Every subclass implements all three callbacks: OnMenuClickListener on each toggle,
     * onMenuItemClickListener with the tapped row position, and onMenuDataSetChanged with the
     * adapter's count after notifyDataSetChanged.
     */
    public abstract static class OnMenusClickListener {
        public abstract void OnMenuClickListener();
        public abstract void onMenuItemClickListener(int position);
        public abstract void onMenuDataSetChanged(int count);
    }
}
