/*
 * Binds a device. On start it shows a Wi-Fi dialog prefilled with the current SSID. On confirm it
 * adds the user's customerId to the entered bind info, serializes it with Gson and shows it as a
 * QR code. A receiver registered in onCreate and removed in onDestroy waits for
 * ACTION_DATA_DEVINFO_CHANGED and, once Account holds a device, finishes with RESULT_OK.
 * Cancelling either dialog finishes without setting a result.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.CheckUtil;
import cc.xiaoxi.sm_mobile.utils.PhoneUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;
import cc.xiaoxi.sm_mobile.view.dialog.AddWifiDialog;
import cc.xiaoxi.sm_mobile.view.dialog.QRcodeDialog;
import cc.xiaoxi.sm_mobile.view.dialog.SimpleOnClickListener;
import cc.xiaoxi.sm_mobile.view.dialog.SingleInputDialog;

/**
 * 绑定设备：输入WIFI名称和密码，连同用户的customerId生成二维码给设备扫描；
 * 设备上线（ACTION_DATA_DEVINFO_CHANGED）后返回RESULT_OK
 */
public class BindDevActivity extends TitleActivity {

    private SingleInputDialog wifiDialog;
    private QRcodeDialog qrcodeDialog;

    /**
     * The broadcast contents are ignored; Account is checked instead, and while it still has no
     * device the activity keeps waiting.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Account.getInstance().isDeviceNull()) {
                BindDevActivity.this.setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity, so the device can come online while
        // either dialog is showing.
        registerReceiver(mReceiver, new IntentFilter("ACTION_DATA_DEVINFO_CHANGED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Dialogs are dismissed here so they do not outlive the activity window.
        if (wifiDialog != null) wifiDialog.dismiss();
        if (qrcodeDialog != null) qrcodeDialog.dismiss();
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_binddev;
    }

    @Override
    public void initActivity() {
        setTitle(R.string.bind_device);
        hideRightLayout();
        showWifiDialog();
    }

    @Override
    public void onClick(View v) {
    }

    private void showWifiDialog() {
        AddWifiDialog.Builder builder = new AddWifiDialog.Builder(this);
        builder.setTitleText(R.string.bind_device);
        builder.setConfirmOnClickListener(new SimpleOnClickListener<AddWifiDialog.Builder>() {
            @Override
            public void onClick(AddWifiDialog.Builder target) {
                // Only the SSID is checked; an empty one shows a toast and keeps the dialog open,
                // while other fields pass as entered.
                if (CheckUtil.isEmpty(target.bindInfo.ssid)) {
                    ToastUtils.showShort(R.string.tips_ssid_not_empty);
                    return;
                }
                target.dialog.dismiss();
                // customerId is set just before serializing, so the JSON in the QR code carries
                // the current account's id.
                target.bindInfo.customerId = Account.getInstance().mUserInfo.customerId;
                showQRcode(new Gson().toJson(target.bindInfo));
            }
        });
        builder.setCancelOnClickListener(new SimpleOnClickListener<AddWifiDialog.Builder>() {
            @Override
            public void onClick(AddWifiDialog.Builder target) {
                target.dialog.dismiss();
                finish();
            }
        });
        wifiDialog = builder.create();
        // 当前连接的WIFI名称（带引号，未知时为<unknown ssid>）
        String ssid = PhoneUtil.getWifiInfo(this).getSSID();
        // getSSID wraps the name in double quotes or returns a placeholder starting with '<'. A
        // placeholder leaves the field empty, while "\"Home\"" becomes Home.
        if (ssid != null && !ssid.startsWith("<")) {
            ((EditText) wifiDialog.findViewById(R.id.dialog_addwifi_ssid_edit)).setText(ssid.replace("\"", ""));
        }
        wifiDialog.show();
    }

    private void showQRcode(String codeData) {
        QRcodeDialog.Builder builder = new QRcodeDialog.Builder(this, codeData);
        // Going back from the QR code finishes without RESULT_OK; only the broadcast receiver sets
        // that result.
        builder.setOnBackListener(new QRcodeDialog.OnBackListener() {
            @Override
            public void onClick(QRcodeDialog.Builder target) {
                target.dialog.dismiss();
                finish();
            }
        });
        qrcodeDialog = builder.create();
        qrcodeDialog.show();
    }
}
