/*
 * Shows a list of NotifyInfo entries, one row each with its title, creation time and content.
 * updata copies the given list into the adapter's own list and asks the view to redraw. getView
 * reuses rows through a ViewHelper kept as the view's tag, as MyItemAdapter does.
 */
package cc.xiaoxi.sm_mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.NotifyInfo;

import java.util.ArrayList;

public class NotifyAdapter extends SimpleAdapter {
    /**
     * Private list that only updata changes; getCount and getView read it by position.
     */
    private ArrayList<NotifyInfo> notifys = new ArrayList<>();

    public NotifyAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return notifys.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHelper viewHelper = null;
        // A null convertView means a fresh row is inflated and its ViewHelper cached in the tag.
        // Otherwise the cached helper is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_notifyadapter_item, parent, false);
            viewHelper = new ViewHelper(convertView);
            convertView.setTag(viewHelper);
        } else {
            viewHelper = (ViewHelper) convertView.getTag();
        }
        viewHelper.contentView.setText(notifys.get(position).content);
        viewHelper.timeView.setText(notifys.get(position).createTime);
        viewHelper.titleView.setText(notifys.get(position).title);

        return convertView;

    }

    /**
     * A null argument counts as an empty list, so the display clears. The entries are copied with
     * addAll, so adding to or removing from the caller's list later has no effect until updata
     * runs again.
     */
    public void updata(ArrayList<NotifyInfo> notifys) {
        if (notifys == null) {
            notifys = new ArrayList<>();
        }
        if (this.notifys == null) {
            this.notifys = new ArrayList<>();
        }
        // Clearing first means entries from the last call do not remain alongside the new ones.
        this.notifys.clear();
        this.notifys.addAll(notifys);
        notifyDataSetChanged();
    }

    class ViewHelper {
        TextView titleView;
        TextView timeView;
        TextView contentView;

        public ViewHelper(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.notifyadapter_view_item_title_view);
            timeView = (TextView) convertView.findViewById(R.id.notifyadapter_view_item_time_view);
            contentView = (TextView) convertView.findViewById(R.id.notifyadapter_view_item_content_view);

        }
    }

}
