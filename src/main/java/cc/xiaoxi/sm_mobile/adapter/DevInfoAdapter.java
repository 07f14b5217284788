/*
 * Builds a fixed list of label and value rows describing the device held in Account's mDeviceInfo,
 * and binds them to list item views. updata rebuilds the rows from that shared singleton and
 * notifies the list. getView then reads the rows by position and reuses views through a ViewHelper
 * kept in each view's tag. The list stays empty until updata runs while device info is present.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;

import java.util.ArrayList;

public class DevInfoAdapter extends SimpleAdapter {

    /**
     * Rows in display order. getCount and getView read this list directly, so any change to it
     * should be followed by notifyDataSetChanged.
     */
    ArrayList<Items> itemList = new ArrayList<>();

    public DevInfoAdapter(Context context) {
        super(context);
    }

    @Override public int getCount() {
        return itemList.size();
    }

    @Override public Items getItem(int position) {
        return itemList.get(position);
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled row keeps its ViewHelper in the view tag, so findViewById runs only when a new
     * view is inflated from the inherited inflater.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHelper vHelper;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_devinfo_item, parent, false);
            vHelper = new ViewHelper(convertView);
            convertView.setTag(vHelper);
        } else {
            vHelper = (ViewHelper) convertView.getTag();
        }
        vHelper.titleView.setText(itemList.get(position).title);
        vHelper.valueView.setText(itemList.get(position).value);
        // Visibility is set in both branches because a recycled view may still show the arrow from
        // an earlier row.
        if (itemList.get(position).isNext) {
            vHelper.nextBtn.setVisibility(View.VISIBLE);
        } else {
            vHelper.nextBtn.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns early and leaves the old rows untouched when no device info has been loaded yet.
     */
    public void updata() {
        if (Account.getInstance().mDeviceInfo == null) return;
        if (itemList == null) {
            itemList = new ArrayList<Items>();
        } else {
            itemList.clear();
        }
        itemList.add(new Items(false, false, context.getResources().getString(R.string.dev_local_time), Account.getInstance().mDeviceInfo.realtime));
        itemList.add(new Items(false, false, context.getResources().getString(R.string.dev_battery), Account.getInstance().mDeviceInfo.battery));
        // The SD card usage gets a "G" suffix, so 3.5 shows as "3.5G".
        itemList.add(new Items(false, false, context.getResources().getString(R.string.dev_sdcard), Account.getInstance().mDeviceInfo.sdcardUsage + "G"));
        itemList.add(new Items(false, false, context.getResources().getString(R.string.dev_mac), Account.getInstance().mDeviceInfo.mac));
        itemList.add(new Items(false, false, context.getResources().getString(R.string.dev_id), Account.getInstance().mDeviceInfo.customerId));
        itemList.add(new Items(false, false, context.getResources().getString(R.string.dev_versions), Account.getInstance().mDeviceInfo.versions));
        itemList.add(new Items(false, false, "设备IP", Account.getInstance().mDeviceInfo.localIP));
        // The last row has an empty value and is the only one with isNext true, so it alone shows
        // the arrow.
        itemList.add(new Items(false, true, context.getResources().getString(R.string.dev_up), ""));
        notifyDataSetChanged();
    }

    /**
     * isClick is stored, but getView reads only isNext, title and value.
     */
    public static class Items {
        public boolean isNext;
        public String title;
        public String value;
        public boolean isClick;

        Items(boolean isClick, boolean isNext, String title, String value) {
            this.isClick = isClick;
            this.isNext = isNext;
            this.title = title;
            this.value = value;
        }

        /**
         * isClick keeps its default of false here.
         */
        Items(boolean isNext, String title, String value) {
            this.isNext = isNext;
            this.title = title;
            this.value = value;
        }
    }

    /**
     * Holds the three child views, which are looked up once for each inflated row.
     */
    class ViewHelper {
        TextView titleView;
        TextView valueView;
        ImageView nextBtn;

        public ViewHelper(View view) {
            titleView = (TextView) view.findViewById(R.id.devinfo_view_item_title_text);
            valueView = (TextView) view.findViewById(R.id.devinfo_view_item_value_text);
            nextBtn = (ImageView) view.findViewById(R.id.devinfo_view_item_next_btn);
        }
    }
}
