package cc.xiaoxi.sm_mobile.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The ListView carries one header row (the pull row, empty
 * here) before the adapter items, so item click positions are the adapter position + 1.
 * ListView attributes set on this view in XML (divider, selector, padding...) go to the inner
 * ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs go to the ListView so it reads the list attributes set in XML.
        ListView listView = new ListView(context, attrs);
        // Not the id of this view from the XML, so findViewById keeps finding the outer view only.
        listView.setId(android.R.id.list);
        // Zero-size header that cannot be selected; it shifts every adapter position by one.
        listView.addHeaderView(new View(context), null, false);
        listView.setHeaderDividersEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reports only when scrolling comes to rest, after a drag or a fling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    onScrollStopped();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // At the top when the first visible position is the header and its top is not above the
        // padding; a list with no children also counts.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        int count = listView.getCount();
        // getCount includes the header and footers. With one header, count 1 means no items and
        // never ready; with 5 items count is 6 and position 5 must be visible.
        return count > listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                && listView.getLastVisiblePosition() >= count - 1;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
