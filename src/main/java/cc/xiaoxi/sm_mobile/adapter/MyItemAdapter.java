/*
 * Builds a fixed settings list of four rows from the current account's device and baby data and
 * the phone's Wi-Fi SSID, and renders each row from its Items entry. The list starts empty, so
 * getCount is 0 until updata fills itemList and calls notifyDataSetChanged. getView then reads the
 * row by position and reuses rows through a ViewHelper stored as the view's tag.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.PhoneUtil;

import java.util.ArrayList;

public class MyItemAdapter extends SimpleAdapter {
    /**
     * Only updata fills this list; getCount, getItem and getView all index into it by the ListView
     * position.
     */
    ArrayList<Items> itemList = new ArrayList<>();

    public MyItemAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Items getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so callers cannot tell rows apart by id and must use the position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHelper vHelper = null;
        // A null convertView means there is no recycled row, so a new one is inflated with
        // attachToRoot false and its ViewHelper is kept as the tag. Recycled rows then reuse the
        // cached child views without calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_my_item, parent, false);
            vHelper = new ViewHelper(convertView);
            convertView.setTag(vHelper);
        } else {
            vHelper = (ViewHelper) convertView.getTag();
        }
        vHelper.titleView.setText(itemList.get(position).title);
        vHelper.valueView.setText(itemList.get(position).value);
        // GONE rather than INVISIBLE, so rows without the arrow give up its space in the layout.
        if (itemList.get(position).isNext) {
            vHelper.nextBtn.setVisibility(View.VISIBLE);
        } else {
            vHelper.nextBtn.setVisibility(View.GONE);
        }
        // Items built with the three- or four-argument constructors leave iconRes at 0, and
        // setBackgroundResource(0) clears the background.
        vHelper.iconView.setBackgroundResource(itemList.get(position).iconRes);
        return convertView;
    }

    /**
     * Clears and then re-adds rows in a fixed order: baby info, bind device, device info, custom
     * manage. Every row has isClick false and isNext true, so each one shows the arrow. Calling
     * updata again gives the same four rows, with no duplicates.
     */
    public void updata() {
        if (itemList == null) {
            itemList = new ArrayList<>();
        } else {
            itemList.clear();
        }
        // With no device info or no baby info the baby row shows an empty value; otherwise it
        // shows babyInfo.nickname.
        if (Account.getInstance().mDeviceInfo == null || Account.getInstance().mDeviceInfo.babyInfo == null) {
            itemList.add(new Items(false, true, context.getResources().getString(R.string.baby_info), "", R.mipmap.icon_baby));
        } else if (Account.getInstance().mDeviceInfo.babyInfo != null) {
            itemList.add(new Items(false, true, context.getResources().getString(R.string.baby_info), Account.getInstance().mDeviceInfo.babyInfo.nickname, R.mipmap.icon_baby));
        }
        // The value is the SSID that PhoneUtil.getWifiInfo returns for this context.
        itemList.add(new Items(false, true, context.getResources().getString(R.string.bind_device), PhoneUtil.getWifiInfo(context).getSSID(), R.mipmap.icon_bind));
        itemList.add(new Items(false, true, context.getResources().getString(R.string.device_info), "", R.mipmap.icon_equipment));
        itemList.add(new Items(false, true, context.getResources().getString(R.string.custom_manage), "", R.mipmap.icon_upload));
        // Called last, so the ListView redraws only once all four rows are in place.
        notifyDataSetChanged();
    }

    /**
     * Holds the four child views of one row so that recycled rows can be refilled directly.
     */
    class ViewHelper {
        TextView titleView;
        TextView valueView;
        ImageView nextBtn;
        ImageView iconView;

        public ViewHelper(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.myfragment_view_item_title_text);
            valueView = (TextView) convertView.findViewById(R.id.myfragment_view_item_value_text);
            nextBtn = (ImageView) convertView.findViewById(R.id.myfragment_view_item_next_btn);
            iconView = (ImageView) convertView.findViewById(R.id.myfragment_view_item_icon_view);

        }
    }

    /**
     * Data for one row. Any field a constructor does not set keeps its default: false, null or 0.
     */
    public static class Items {
        public boolean isNext;
        public boolean isClick;
        public String title;
        public String value;
        public int iconRes;

        Items(boolean isNext, String title, String value) {
            this.isNext = isNext;
            this.title = title;
            this.value = value;
        }

        Items(boolean isClick, boolean isNext, String title, String value) {
            this.isClick = isClick;
            this.isNext = isNext;
            this.title = title;
            this.value = value;

        }

        Items(boolean isClick, boolean isNext, String title, String value, int iconRes) {
            this.isClick = isClick;
            this.isNext = isNext;
            this.title = title;
            this.value = value;
            this.iconRes = iconRes;
        }

    }

}
