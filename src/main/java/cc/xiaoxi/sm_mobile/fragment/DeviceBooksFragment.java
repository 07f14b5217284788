/*
 * Shows the books stored on the user's bound device, taken from Account's mDeviceInfo, and
 * switches between a bind prompt and the book list. loadData runs once the activity is created and
 * again on any of three broadcasts. It fills the adapter and the sync-time line, and it starts a
 * sync when the device has never synced and holds no books. The header's add button opens the ISBN
 * scanner; a successful scan result goes to queryIsbn and then pushDown, which sends the book to
 * the device. The receiver is registered in onActivityCreated and unregistered in onDestroy.
 */
package cc.xiaoxi.sm_mobile.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.BindDevActivity;
import cc.xiaoxi.sm_mobile.activity.LocalBooksActivity;
import cc.xiaoxi.sm_mobile.activity.ScanIsbnActivity;
import cc.xiaoxi.sm_mobile.adapter.BookAdapter;
import cc.xiaoxi.sm_mobile.bean.IsbnBook;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.TimeUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.SyncFragment;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;

/**
 * 图书列表
 */
public class DeviceBooksFragment extends SyncFragment {



    /**
     * Search and add header; it is shown with the book list and hidden with the bind prompt.
     */
    private RelativeLayout headerLayout;

    /**
     * Row with the sync time and the sync button; it is visible in the content and load states.
     */
    private RelativeLayout syncLayout;
    private Button bindBtn;
    private RelativeLayout bindLayout;

    private PullToRefreshListView bookListView;
    private BookAdapter bookAdapter;
    private TextView syncText;
    private LinearLayout addLayout;
    private Button syncBtn;

    private EditText searchEdit;

    /**
     * Any of the three actions reloads the whole view from Account's current state.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("ACTION_DATA_BOOKS_CHANGED")||action.equals("ACTION_DATA_DEVINFO_CHANGED")||action.equals("ACTION_DEV_HOST_CHANGER")){
                loadData();

            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("ACTION_DATA_BOOKS_CHANGED");
        iFilter.addAction("ACTION_DATA_DEVINFO_CHANGED");
        iFilter.addAction("ACTION_DEV_HOST_CHANGER");
        // Registered on the context; onDestroy unregisters it from the same context.
        getContext().registerReceiver(mReceiver, iFilter);
        // First fill; later fills come from the receiver.
        loadData();
    }

    @Override
    public int getContentResID() {
        return R.layout.fragment_device_books;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult:requestCode="+requestCode+",resultCode="+resultCode);
        // The request code is the one ScanIsbnActivity is started with below. A cancelled scan
        // only logs.
        if(requestCode==Constant.REQUESTCODE_SCAN_ISBN&&resultCode== Activity.RESULT_OK){
            // The ISBN is read under the extra key "EXTRA_SIBN".
            String isbn = data.getStringExtra("EXTRA_SIBN");
            LogUtil.i("isbn="+isbn);
            // 查询条码
            queryIsbn(isbn);
        }else{
            LogUtil.i("isbn=null");
        }
    }

    private void queryIsbn(String isbn){

        // Asynchronous; the listener decides whether the book is pushed.
        Account.getInstance().queryIsbnInfo(isbn, new HttpListener<BaseResponse<IsbnBook>>() {
            @Override
            public void onSuccess(BaseResponse<IsbnBook> isbnBookBaseResponse, Response<BaseResponse<IsbnBook>> response) {
                super.onSuccess(isbnBookBaseResponse, response);
                LogUtil.i("queryIsbn="+isbnBookBaseResponse.data.toString());
                // Either condition is enough, so a response with error 1 and a null msg is still
                // pushed down.
                if(isbnBookBaseResponse.error==0||isbnBookBaseResponse.msg==null){
                    // 查询成功
                    // 下推入库
                    pushDown(isbnBookBaseResponse.data);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponse<IsbnBook>> response) {
                super.onFailure(e, response);
                LogUtil.i("queryIsbn="+e);
            }
        });
    }

    private void pushDown(IsbnBook book){
        // Both a logged-in user and a bound device are required; otherwise only a toast is shown
        // and no request is sent.
        if(Account.getInstance().mUserInfo==null||Account.getInstance().mDeviceInfo==null){
            ToastUtils.showShort(R.string.device_is_null);
            return;
        }
        Account.getInstance().pushDown(book,new HttpListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                super.onSuccess(baseResponse, response);
                if(baseResponse!=null){
                    LogUtil.i("pushDown onSuccess="+response.toString());
                    // The server's own message is the only feedback shown on success.
                    ToastUtils.showShort(baseResponse.msg);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponse> response) {
                super.onFailure(e, response);
                LogUtil.i("pushDown onFailure="+e);
            }
        });
    }

    @Override
    public void initFragment() {

        headerLayout = (RelativeLayout) mView.findViewById(R.id.devicebooks_fragment_header_layout);
        syncLayout = (RelativeLayout) mView.findViewById(R.id.devicebooks_fragment_sync_layout);
        bindBtn = (Button) mView.findViewById(R.id.devicebooks_fragment_bind_btn);
        bindLayout = (RelativeLayout) mView.findViewById(R.id.devicebooks_fragment_bind_layout);
        bookListView = (PullToRefreshListView) mView.findViewById(R.id.devicebooks_fragment_content_listview);
        syncText = (TextView) mView.findViewById(R.id.devicebooks_fragment_sync_text);
        syncBtn = (Button) mView.findViewById(R.id.devicebooks_fragment_sync_btn);
        searchEdit = (EditText) mView.findViewById(R.id.devicebooks_fragment_header_search);

        addLayout = (LinearLayout) mView.findViewById(R.id.devicebooks_fragment_header_add_Layout);

        setTitle(getResources().getString(R.string.books));
        // 隐藏选项
        hideOptionLayout();

        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with REQUESTCODE_SCAN_ISBN, the code onActivityResult checks.
                getActivity().startActivityForResult(new Intent(getActivity(),ScanIsbnActivity.class),Constant.REQUESTCODE_SCAN_ISBN);
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // Touching the search field never edits it here; lifting the finger opens
                    // LocalBooksActivity. Returning false leaves the event to the view.
                    hideEdit(searchEdit);
                    if (event.getAction() == MotionEvent.ACTION_UP)
                        startActivity(new Intent(getContext(),LocalBooksActivity.class));
                return false;
            }
        });

        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSync();

            }
        });
        hideEdit(searchEdit);

        // The adapter is empty until loadData passes it the device's books.
        bookAdapter = new BookAdapter(getContext());
        bookAdapter.setActivity(getActivity());
        bookListView.setAdapter(bookAdapter);
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the device binding screen from the bind prompt.
                startActivity(new Intent(getActivity(), BindDevActivity.class));
            }
        });


    }

    /**
     * 加载数据
     */
    public void loadData(){
        // 显示隐藏布局
        if(Account.getInstance().isDeviceNull()){
            // 显示绑定按钮
            showBindLayout();
        }else{
            // 显示图书列表
            showContentLayout();
        }

        // The layout choice above uses isDeviceNull, but the list is filled only when mDeviceInfo
        // is non-null, e.g. the sync text ends with " (共:12本)" for 12 books.
        if(Account.getInstance().mDeviceInfo!=null){
            // 显示时间和数量
            syncText.setText(String.format(getString(R.string.tips_sync_time),
                    TimeUtil.formatTime(Account.getInstance().mDeviceInfo.syncBooksTime,null)
                            + " (共:"+ Account.getInstance().mDeviceInfo.books.size() +"本)"));
            // 插入数据
            bookAdapter.updata(Account.getInstance().mDeviceInfo.books);

            // 列表为空，请求同步
            LogUtil.i(TAG, "isBooksEmpty="+ Account.getInstance().isBooksEmpty());
            // An empty list that was never synced triggers a sync at once; after a sync an empty
            // list is what the device holds.
            if(Account.getInstance().isBooksEmpty()&&Account.getInstance().mDeviceInfo.syncBooksTime<=0){
                onSync();
            }

            // 未同步过则不显示同步时间
            if (Account.getInstance().mDeviceInfo.syncBooksTime<=0) {
                // The line set above is blanked when there has been no sync, so no time is shown.
                syncText.setText("");
            }
        }


    }

        /**
         * 开始同步
         */
        @Override
        public void onSync() {

           // syncRequestListener shows the load layout when the request starts; with no device
           // address there is no request and the list stays.
           Account.getInstance().requestSyncDevData(1, syncRequestListener,getContext());

        }



    @Override
    public void showContentLayout() {
        // The content state shows search, sync row and header and hides the plain title bar.
        super.showContentLayout();
        searchEdit.setVisibility(View.VISIBLE);
        syncLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideLayout() {
        // Extends the base hide so that the bind prompt and the sync row are also cleared.
        super.hideLayout();
        bindLayout.setVisibility(View.GONE);
        syncLayout.setVisibility(View.GONE);
    }

    /**
     * 显示绑定
     */
    private void showBindLayout() {
        // Everything is cleared first, then only the bind parts and the title bar are shown, with
        // the header hidden.
        hideLayout();
        bindLayout.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoadLayout() {
        super.showLoadLayout();
        // The sync row stays visible while a sync is loading.
        syncLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated.
        getContext().unregisterReceiver(mReceiver);
    }

}
