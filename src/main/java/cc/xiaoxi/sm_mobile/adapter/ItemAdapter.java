/*
 * Abstract base that holds a list of generic rows for subclasses to fill and render. updata only
 * prepares the list before a subclass adds rows to it, either keeping the existing rows or
 * emptying them first.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.content.Context;

import java.util.ArrayList;

public abstract class ItemAdapter extends SimpleAdapter {
    public ArrayList<Item> itemsData = new ArrayList<>();

    public ItemAdapter(Context context) {
        super(context);
    }

    /**
     * With isClear false, existing rows are kept and new ones are appended after them. Nothing is
     * notified here, so the caller must call notifyDataSetChanged after adding rows.
     */
    public void updata(boolean isClear) {
        if (itemsData == null) {
            itemsData = new ArrayList<Item>();
        } else if (isClear) { //清空数据
            itemsData.clear();
        }
    }

    public static class Item {
        public boolean isNext;
        public boolean isClick;
        public boolean isSubView;

        public String titleText;
        public String subText;

        /**
         * Fields not set by this constructor keep their default of false.
         */
        public Item(boolean isNext, String title, String value) {
            this.isNext = isNext;
            this.titleText = title;
            this.subText = value;
        }

        public Item(boolean isSubView, boolean isNext, String title, String value) {
            this.isSubView = isSubView;
            this.isNext = isNext;
            this.titleText = title;
            this.subText = value;
        }

        public Item(boolean isClick, boolean isSubView, boolean isNext, String title, String value) {
            this.isSubView = isSubView;
            this.isNext = isNext;
            this.titleText = title;
            this.subText = value;
            this.isClick = isClick;
        }
    }
}
