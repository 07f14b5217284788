/*
 * Lists the user's custom books: initActivity binds a CustomManageAdapter to the list view, and
 * onResume passes the adapter the book list held in the shared Account's user info each time the
 * screen comes to the front.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.CustomManageAdapter;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;

public class CustomManageActivity extends TitleActivity {

    private CustomManageAdapter booksAdapter;
    private ListView booksView;
    private final int RESULT_CREATE_BOOK = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initActivity() {
        setTitle(R.string.custom_manage);
        hideRightLayout();


        booksView = (ListView) findViewById(R.id.custommanage_activity_content_listview);
        booksAdapter = new CustomManageAdapter(this);
        booksView.setAdapter(booksAdapter);
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null list is skipped, so the adapter keeps what it last showed. This step also relies
        // on initActivity having already created booksAdapter.
        if (Account.getInstance().mUserInfo.customBooks!=null) {
            booksAdapter.updata(Account.getInstance().mUserInfo.customBooks);
            LogUtil.i("wku", "customBooks=" + Account.getInstance().mUserInfo.customBooks.toString());
        }
    }
    @Override
    public int getContentResID() {
        return R.layout.activity_custommanage;
    }
}
