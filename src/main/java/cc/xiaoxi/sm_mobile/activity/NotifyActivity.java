/*
 * Shows the account's stored notifications in a list and lets the user clear them. initActivity
 * creates the adapter, and onStart loads the account's notifys into it each time the screen
 * becomes visible. The clear button empties the account's data and reloads the list.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.view.View;
import android.widget.Button;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.NotifyAdapter;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

public class NotifyActivity extends SimpleActivity {

    private Button clearBtn;
    private PullToRefreshListView notifyListView;
    private NotifyAdapter notifyAdapter;

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on initActivity having already created notifyAdapter; this reload also picks up
        // notifications that changed while the screen was hidden.
        notifyAdapter.updata(Account.getInstance().mUserInfo.notifys);
    }

    @Override
    public void initActivity() {
        notifyListView = (PullToRefreshListView) findViewById(R.id
                .notify_activity_content_listview);
        clearBtn = (Button) findViewById(R.id.notify_activity_clear_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Account.getInstance().clearNotifyData();
                // Refreshes the list as onStart does, so the cleared list shows at once.
                notifyAdapter.updata(Account.getInstance().mUserInfo.notifys);
            }
        });
        notifyAdapter = new NotifyAdapter(this);
        notifyListView.setAdapter(notifyAdapter);
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_notify;
    }

    @Override
    public void onClick(View v) {

    }
}
