/*
 * An older device-information screen on the same activity_devinfo layout, with one field per
 * device property instead of a list adapter. onStart fills the mac, version, SD card and battery
 * fields and the sync time from the cached Account device info, and the receiver reloads them on
 * an account-data change action. Upgrade sends a push message addressed to the device's customer
 * id through the central API rather than the device's local host. Unbinding runs at once with no
 * confirmation and closes the screen with RESULT_OK.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Api;
import cc.xiaoxi.sm_mobile.Common.PushCode;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.push.BasePush;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.utils.TimeUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.SyncActivity;

import com.google.gson.Gson;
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

public class DeviceInfoActivity_back extends SyncActivity {

    /**
     * UI Object
     */
    private Button syncBtn;

    private TextView syncTimeView;
    //设备mac
    private Button devmacBtn;
    //设备版本
    private Button deverBtn;
    //SD卡内存
    private Button devsdcardBtn;
    //设备电量
    private Button devbatteryBtn;
    //设备升级
    private Button devupBtn;


    private Button unbindBtn;
    //设备mac栏
    private RelativeLayout devmacLayout;
    //设备版本栏
    private RelativeLayout deverLayout;
    //设备升级栏
    private RelativeLayout devupLayout;

    /**
     * 监听同步事件
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the ACTION_ACCOUNT_DATA_CHANGED action reloads the fields and shows the
            // sync-succeeded toast; any other action is ignored.
            if (intent.getAction().equals("ACTION_ACCOUNT_DATA_CHANGED")) {
                loadData();
                ToastUtils.showShort(getString(R.string.sync_succeed));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the fields each time the screen becomes visible again, not
        // only when it is first created.
        loadData();
    }

    private void loadData() {

        // With no device info every field keeps its current text. Unlike DevInfoActivity, the sync
        // time is formatted even when syncDevTime is zero or below.
        if (Account.getInstance().mDeviceInfo != null) {
            devmacBtn.setText(Account.getInstance().mDeviceInfo.mac);
            deverBtn.setText(Account.getInstance().mDeviceInfo.versions);
            devsdcardBtn.setText(Account.getInstance().mDeviceInfo.sdcardUsage);
            devbatteryBtn.setText(Account.getInstance().mDeviceInfo.battery);
            syncTimeView.setText(String.format(getString(R.string.tips_sync_time), TimeUtil.formatTime(Account.getInstance().mDeviceInfo.syncDevTime, null)));
        }
    }

    @Override
    public void initActivity() {
        // The shared layout hides these rows for DevInfoActivity; this screen shows them.
        findViewById(R.id.devinfo_activity_back_layout).setVisibility(View.VISIBLE);
        syncTimeView = (TextView) findViewById(R.id.devinfo_activity_sync_text);
        syncBtn = (Button) findViewById(R.id.devinfo_activity_sync_btn);
        devupBtn = (Button) findViewById(R.id.devinfo_activity_devup_layout_btn);
        devbatteryBtn = (Button) findViewById(R.id.devinfo_activity_devbattery_layout_btn);
        devsdcardBtn = (Button) findViewById(R.id.devinfo_activity_devsdcard_layout_btn);
        unbindBtn = (Button) findViewById(R.id.devinfo_activity_unbind_btn);
        devmacBtn = (Button) findViewById(R.id.devinfo_activity_devmac_layout_btn);
        deverBtn = (Button) findViewById(R.id.devinfo_activity_deversions_layout_btn);
        devmacLayout = (RelativeLayout) findViewById(R.id.devinfo_activity_devmac_layout);
        deverLayout = (RelativeLayout) findViewById(R.id.devinfo_activity_deversions_layout);
        devupLayout = (RelativeLayout) findViewById(R.id.devinfo_activity_devup_layout);
        // Clicks on the mac and version rows and buttons reach onClick but match no case there.
        devmacBtn.setOnClickListener(this);
        devmacLayout.setOnClickListener(this);
        deverLayout.setOnClickListener(this);
        deverBtn.setOnClickListener(this);
        unbindBtn.setOnClickListener(this);
        devupLayout.setOnClickListener(this);
        devupBtn.setOnClickListener(this);
        syncBtn.setOnClickListener(this);
    }

    @Override
    public void onBack(View view) {
        // Every exit through onBack, the unbind path included, returns RESULT_OK to the caller.
        setResult(RESULT_OK, new Intent());
        super.onBack(view);
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_devinfo;
    }

    @Override
    public void onClick(View v) {
        // Each registered view routes here; only sync, unbind and the two upgrade views have
        // cases.
        switch (v.getId()) {
            case R.id.devinfo_activity_sync_btn:
                onSync(null);
                break;
            case R.id.devinfo_activity_unbind_btn:
                // Unbinding runs right away, without a confirm dialog, and onBack then closes the
                // screen with RESULT_OK.
                Account.getInstance().unDevice(true);
                onBack(null);
                break;
            // This case has no break, so a tap on the upgrade row falls through to the button's
            // case, and both views start devup.
            case R.id.devinfo_activity_devup_layout:
                //设备升级
            case R.id.devinfo_activity_devup_layout_btn:
                //点击升级
                devup();
                break;
        }
    }

    private void devup() {
        // An upgrade needs a device to address, so with no device info it stops with a toast
        // before building any request.
        if (Account.getInstance().mDeviceInfo == null) {
            ToastUtils.showShort(R.string.device_is_null);
            return;
        }
        // The push carries only CODE_DEVUP. Gson turns it into JSON for the content field, which
        // is sent from the user's customerId to the device's customerId.
        BasePush push = new BasePush();
        push.pushCode = PushCode.CODE_DEVUP;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sender", Account.getInstance().mUserInfo.customerId);
        params.put("recipients", Account.getInstance().mDeviceInfo.customerId);
        params.put("content", new Gson().toJson(push));

        //设备升级
        JsonAbsRequest devupRequest = new JsonAbsRequest<BaseResponse>(Api.API_DEVUP) {
        }.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                super.onSuccess(baseResponse, response);
                // The server's msg is shown as a toast; a failure shows the request error.
                ToastUtils.showShort(baseResponse.msg);
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponse> response) {
                super.onFailure(e, response);
                ToastUtils.showShort(R.string.tips_request_err);
            }
        }).setHttpBody(new UrlEncodedFormBody(params));
        // executeAsync returns at once without waiting for the reply.
        CommonUtil.getInstance().mLiteHttp.executeAsync(devupRequest);
    }

    @Override
    public void onSync(View view) {
    }
}
