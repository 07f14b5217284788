/*
 * Shows the bound device's information and offers sync, unbind and upgrade. initActivity wires the
 * views and the adapter. onCreate then loads the cached Account device data and registers a
 * receiver for the device-info change broadcast, which onDestroy unregisters. A sync request
 * passes its reply to Account.updataDevInfo, and the broadcast then triggers loadData to redraw
 * the list and the sync time. Upgrade posts to the device's local host, while unbinding clears the
 * device through Account and closes the screen with RESULT_OK.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Api;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.DevInfoAdapter;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.TimeUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.SyncActivity;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.HashMap;

/**
 * @Description: 设备信息
 */

public class DevInfoActivity extends SyncActivity {

    /**
     * UI Object
     */
    private Button syncBtn,unbindBtn;
    private TextView syncTimeView;
    private ListView devInfoListView;
    private DevInfoAdapter devInfoAdapter;
    /**
     * 监听同步事件
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DATA_DEVINFO_CHANGED")) {
                loadData();
                ToastUtils.showShort(getString(R.string.sync_succeed));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData writes to syncTimeView and devInfoAdapter, so it relies on initActivity having
        // already created them.
        loadData();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("ACTION_DATA_DEVINFO_CHANGED");
        registerReceiver(mReceiver, iFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. The receiver must be released here because, as
        // an anonymous inner class, it holds a reference to this activity.
        unregisterReceiver(mReceiver);
    }

    /**
     * Redraws from the cached Account data only and makes no request. With no device info the sync
     * text is left as it is, but the content layout is still shown and the adapter refreshed.
     */
    private void loadData() {

        if (Account.getInstance().mDeviceInfo != null) {
            syncTimeView.setText(String.format(getString(R.string.tips_sync_time), TimeUtil.formatTime(Account.getInstance().mDeviceInfo.syncDevTime, null)));
            // For a syncDevTime of 0 or below, the formatted text just set is cleared, so the
            // label shows nothing rather than a formatted time.
            if (Account.getInstance().mDeviceInfo.syncDevTime<=0) syncTimeView.setText("");
        }
        showContentLayout();
        devInfoAdapter.updata();
    }

    @Override
    public void initActivity() {
        setTitle(R.string.device_info);
        hideRightLayout();

        devInfoListView = (ListView) findViewById(R.id.devinfo_activity_info_listview);

        syncTimeView = (TextView) findViewById(R.id.devinfo_activity_sync_text);
        syncBtn = (Button) findViewById(R.id.devinfo_activity_sync_btn);
        unbindBtn = (Button) findViewById(R.id.devinfo_activity_unbind_btn);
        unbindBtn.setOnClickListener(this);
        syncBtn.setOnClickListener(this);

        devInfoAdapter = new DevInfoAdapter(this);
        devInfoListView.setAdapter(devInfoAdapter);
        devInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the row's Items entry, whose title is the text used to identify
                // the row.
                DevInfoAdapter.Items items = devInfoAdapter.getItem(position);
                // Rows are told apart by comparing the item title with the dev_up string, so only
                // the upgrade row opens the confirm dialog and other rows ignore taps. Changing
                // that string or the row title would break the match.
                if (items.title.equals(getString(R.string.dev_up))){
                //点击升级
                    new AlertDialog.Builder(DevInfoActivity.this).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            devup();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle(getResources().getString(R.string.tips)).setMessage(getResources().getString(R.string.dev_up)).create().show();
                }
            }
        });
    }

    @Override
    public void onBack(View view) {
        // Every exit through onBack, including the one after unbinding, returns RESULT_OK to the
        // caller.
        setResult(RESULT_OK, new Intent());
        super.onBack(view);
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_devinfo;
    }

    @Override
    public void onClick(View v) {
        // The sync button and the unbind button are the only views registered with this listener
        // in initActivity.
        switch (v.getId()) {
            case R.id.devinfo_activity_sync_btn:
                onSync(null);
                break;
            case R.id.devinfo_activity_unbind_btn:
                //取消绑定提示
                new AlertDialog.Builder(DevInfoActivity.this).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unbinding happens only after the user confirms, and onBack closes the
                        // screen right after.
                        Account.getInstance().unDevice(true);
                        onBack(null);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle(getResources().getString(R.string.tips)).setMessage(getResources().getString(R.string.unbind_device)).create().show();

                break;
        }
    }

    /**
     * 设备升级
     */
    private void devup() {
        // Without a known local host there is no address to post to, so the upgrade is dropped
        // silently.
        if (!Account.getInstance().isHostExist()) return;
        HashMap<String, String> params = new HashMap<String, String>();
        // The request carries the user's customerId as a URL-encoded form field. It is posted
        // straight to the device's own IP, with the URL built from that host and API_DEVUP.
        params.put("customerId",Account.getInstance().mUserInfo.customerId);
        //设备升级
        JsonAbsRequest devupRequest = new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(Account.getInstance().mLocalHost.devHost.ip,Api.XiApi.API_DEVUP)) {
        }.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                // Success shows nothing; only a failure gives the user feedback, as a toast.
                super.onSuccess(baseResponse, response);
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponse> response) {
                super.onFailure(e, response);
                ToastUtils.showShort(R.string.tips_request_err);
            }
        }).setHttpBody(new UrlEncodedFormBody(params));
        // executeAsync returns at once; the listener above reports the outcome later.
        CommonUtil.getInstance().mLiteHttp.executeAsync(devupRequest);
    }

    @Override
    public void onSync(View view) {
        // The loading layout stays up until the change broadcast arrives and loadData calls
        // showContentLayout. On failure onFailure shows the content again with a message.
        showLoadLayout();
        //同步设备信息
        Account.getInstance().syncDevInfo(new HttpListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                super.onSuccess(baseResponse, response);
                LogUtil.i(TAG + "syncDevInfo onSuccess=" + response.toString());
                Account.getInstance().updataDevInfo(baseResponse);
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponse> response) {
                super.onFailure(e, response);
                LogUtil.i(TAG + "syncDevInfo onFailure=" + e);
                showContentLayout();
                ToastUtils.showShort(R.string.tips_request_err);
            }
        });
    }
}
