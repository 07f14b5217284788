/*
 * Handles messaging broadcasts. A register message saves the user's host. An order message is
 * parsed from JSON into a Response and is handled only when the sender's IP is present and differs
 * from this phone's IP, which skips messages this device sent itself. parseXiPush first checks
 * that this user is a recipient. A bind message is handled before the bound-device check. The
 * notify, unbind and sync-host codes are accepted only from the bound device.
 */
package cc.xiaoxi.sm_mobile.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cc.xiaoxi.lib.assist.util.PhoneUtil;
import cc.xiaoxi.lib.messaging.bean.Response;
import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.PushCode;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;

public class XiReceiver extends BroadcastReceiver {
    private final String TAG = getClass().getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("ACTION_MESSAGE_REGISTER")){
            Account.getInstance().saveUserHost(intent.getStringExtra("EXTRA_MESSAGE_REGISTER"));
        }else if(action.equals("ACTION_MESSAGE_ORDER")){
            try {
                String data = intent.getStringExtra("EXTRA_MESSAGE_ORDER");
                // Gson returns null for null input, so a missing extra, or a message with no
                // sender, ends in the NullPointerException caught below and the message is
                // dropped.
                Response response = new Gson().fromJson(data, new TypeToken<Response>(){}.getType());
                if (response.sender.ip != null && !response.sender.ip.equals(PhoneUtil.getHostIP())) {
                    parseXiPush(response);
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * The method is synchronized on this receiver instance, so calls through the same instance run
     * one at a time.
     */
    private synchronized void parseXiPush(Response response) {
        if (!Account.getInstance().isRecipients(response)) {
            LogUtil.i(TAG, "parseXiPush 非接受者");
            return;
        } else {
            LogUtil.i("parseXiPush=" + response.toString());
        }

        // A bind request has to come before the isBindDev check, because the sending device is not
        // bound yet. Its host is saved first so that syncDevInfo can reach it.
        if (response.code == PushCode.CODE_BIND) {
            Account.getInstance().saveDevHost(response.sender);
            Account.getInstance().syncDevInfo(new HttpListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse baseResponse, com.litesuits.http.response.Response<BaseResponse> response) {
                    super.onSuccess(baseResponse, response);
                    LogUtil.i(TAG + "syncDevInfo onSuccess=" + response.toString());
                    if (baseResponse != null && baseResponse.data != null) {
                        // The response's data is cast to String, so a data value of any other type
                        // throws ClassCastException.
                        Account.getInstance().addDevice((String) baseResponse.data);
                    }
                }

                @Override
                public void onFailure(HttpException e, com.litesuits.http.response.Response<BaseResponse> response) {
                    super.onFailure(e, response);
                    LogUtil.i(TAG + "syncDevInfo onSuccess=" + e);
                }
            });
        } else if (!Account.getInstance().isBindDev(response)) {
            LogUtil.i(TAG, "parseXiPush 非绑定设备");
            return;
        } else {
            switch (response.code) {
                case PushCode.CODE_NOTIFY:
                    Account.getInstance().addNotifyData(response.data);// 消息推送
                    break;
                case PushCode.CODE_UNBIND:
                    ToastUtils.showShort(R.string.unbind_device);
                    // This runs after the toast, so the unbind notice shows even while the device
                    // is being cleared.
                    Account.getInstance().unDevice(true);
                    break;
                case PushCode.CODE_SYNC_XIDEV: // 保存设备IP
                    Account.getInstance().saveDevHost(response.sender);
                    break;
                default:
                    break;
            }
        }
    }

}
