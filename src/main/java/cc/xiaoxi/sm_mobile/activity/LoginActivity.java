/*
 * Phone-number login screen: tapping the tips view asks the server to send a verification code and
 * starts a 60-second countdown, and the login button sends the number and code through
 * Account.syncLogin. Both click handlers first check that the number has exactly 11 characters.
 * The countdown state (isTesting, testTimer, testTask, testCount) is shared by timer(), which
 * starts it, and initTimer(), which stops it and restores the tips view; initTimer runs when the
 * count runs out and when the screen is destroyed. A successful login that is saved marks the app
 * online, opens MainActivity and closes this screen.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Api;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.bean.response.UserResponse;
import cc.xiaoxi.sm_mobile.utils.CheckUtil;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends SimpleActivity {

    private TextView tipsPhoneCodeView;
    private EditText phoneCodeEdit;
    private EditText phoneNumEdit;
    private Button loginBtn;
    private String phoneNum = null;
    private String phoneCode = null;
    /**
     * True from the start of a countdown until initTimer clears it; the tips click checks it, so
     * taps during the countdown neither restart the timer nor send another code request.
     */
    private boolean isTesting = false;
    private Timer testTimer = null;
    private TimerTask testTask = null;
    /**
     * Seconds left in the countdown; starts at 60, is decremented once per tick and is put back to
     * 60 by initTimer.
     */
    private int testCount = 60;

    @Override
    public void initActivity() {
        tipsPhoneCodeView = (TextView) findViewById(R.id.login_activity_tips_phonecode_view);
        phoneCodeEdit = (EditText) findViewById(R.id.login_activity_phonecode_edit);
        phoneNumEdit = (EditText) findViewById(R.id.login_activity_phonenum_edit);
        loginBtn = (Button) findViewById(R.id.login_activity_login_btn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("initActivity");
                phoneNum = phoneNumEdit.getText().toString();
                // An empty number, or one that is not exactly 11 characters long, shows the same
                // tip and stops before any request.
                if(CheckUtil.isEmpty(phoneNum)||phoneNum.length()!=11){
                    ToastUtils.showShort(R.string.tips_phonenum_cannot_empty);
                    return;
                }
                phoneCode = phoneCodeEdit.getText().toString();
                // The code must have at least 6 characters; longer input is accepted as typed.
                if(CheckUtil.isEmpty(phoneCode)||phoneCode.length()<6){
                    ToastUtils.showShort(R.string.tips_phonecode_cannot_empty);
                    return;
                }
                userLogin();
            }
        });

        tipsPhoneCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum = phoneNumEdit.getText().toString();
                if(CheckUtil.isEmpty(phoneNum)||phoneNum.length()!=11){
                    ToastUtils.showShort(R.string.tips_phonenum_cannot_empty);
                    return;
                }
                // The countdown is started before the request is sent, so it runs whether or not
                // the request succeeds; a failed request only shows a toast and does not end the
                // countdown.
                if(!isTesting) {
                    timer();
                    getPhoneCode();
                }
            }
        });
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBack(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown stops with the screen, so its timer no longer redraws a closed screen.
        initTimer();
    }

    /**
     * Posts the phone number with a fixed type of "password" as a URL-encoded form to Api.API_RES,
     * asynchronously; phoneNum must already be set by the tips click handler, and the result is
     * only reported with a toast.
     */
    private void getPhoneCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneNum);
        params.put("type", "password");
        CommonUtil.getInstance().mLiteHttp.executeAsync(
                new JsonAbsRequest<BaseResponse>(Api.API_RES) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(new HttpListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse response, Response<BaseResponse> r) {
                                super.onSuccess(response, r);
                                ToastUtils.showShort(R.string.tips_phone_code_success);
                            }

                            @Override
                            public void onFailure(HttpException e, Response<BaseResponse> r) {
                                super.onFailure(e, r);
                                ToastUtils.showShort(R.string.tips_phone_code_failure);
                            }

                            @Override
                            public void onEnd(Response<BaseResponse> r) {
                                super.onEnd(r);
                            }
                        })
                        .setHttpBody(new UrlEncodedFormBody(params))
        );
    }

    private void userLogin() {
        // Runs before syncLogin, so the database is reset even when the login then fails.
        CommonUtil.getInstance().resetDatabase();
        // phoneNum and phoneCode are the values captured by the login click handler just before
        // this call, after both passed validation.
        Account.getInstance().syncLogin("0",phoneNum,phoneCode,new HttpListener<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse, Response<UserResponse> response) {
                super.onSuccess(userResponse, response);
                LogUtil.i(TAG+"userLogin="+userResponse);
                // A non-zero error code is treated as a server-side rejection and its message is
                // shown instead of logging in; an empty answer shows the login failure.
                if(userResponse==null||userResponse.error!=0){
                    ToastUtils.showShort(userResponse==null?getString(R.string.login_faulure):userResponse.msg);
                    return;
                }
                // The server's user data goes into the shared Account instance and is stamped with
                // the current time in milliseconds before it is saved.
                Account.getInstance().mUserInfo = userResponse.data;
                Account.getInstance().mUserInfo.loginTime = System.currentTimeMillis();
                // Only when saveLogin reports success does the app go online and move on;
                // otherwise the user stays here with the failure toast.
                if(Account.getInstance().saveLogin()) {
                    Constant.isOnline = true;
                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class)
                    .putExtra("EXTRA_DATA",true));
                    // Finishing removes the login screen from the back stack, so pressing back in
                    // MainActivity does not return here.
                    LoginActivity.this.finish();
                }else {
                    ToastUtils.showShort(R.string.login_faulure);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<UserResponse> response) {
                super.onFailure(e, response);
                LogUtil.i(TAG+"userLogin="+e);
                ToastUtils.showShort(e.toString());
                // A failed request also clears any stored login, so no half-finished session is
                // kept.
                Account.getInstance().clearLogin();
            }
        });
    }

    /**
     * Stops the countdown and resets its state; the null checks make it harmless to call when no
     * timer is running, as onDestroy may do.
     */
    private void initTimer() {
        if (testTimer != null) {
            testTimer.cancel();
            testTimer = null;
        }
        if (testTask != null) {
            testTask.cancel();
            testTask = null;
        }
        isTesting = false;
        testCount = 60;
        tipsPhoneCodeView.setTextColor(getResources().getColor(R.color.TipsTextColors));
        tipsPhoneCodeView.setText(getResources().getString(R.string.tips_get_phone_code));
    }

    // Counts down once per second on the tips view until the code may be requested again
    private synchronized void timer() {
        isTesting = true;
        testTimer = new Timer();
        testTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Trace: the first tick at 0 ms turns 60 into 59 and shows "(59)"; after
                        // 60 ticks the label shows "(0)", and the 61st tick, about 60 seconds in,
                        // calls initTimer instead.
                        if (testCount <= 0) {
                            initTimer();
                        } else {
                            testCount--;
                            // This code already runs on the UI thread, where runOnUiThread
                            // executes the runnable at once, so the label updates within the same
                            // tick.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    tipsPhoneCodeView.setTextColor(getResources().getColor(R.color.ItemSubText));
                                    tipsPhoneCodeView.setText(getResources().getString(R.string.tips_get_phone_code)+"("+testCount+")");
                                }
                            });
                        }
                    }
                });
            }
        };
        // First tick with no delay, then one tick every 1000 ms on the Timer's background thread.
        testTimer.schedule(testTask, 0, 1000);
    }

}
