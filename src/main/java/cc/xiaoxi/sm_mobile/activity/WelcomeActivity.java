/*
 * Shows the welcome screen, checks runtime permissions, then sets up shared app services and moves
 * on to login or the main screen. On API 23 and up, onStart rebuilds perList from PERMISSIONS and
 * checkPermission asks only for those not yet granted. The permission result callback writes each
 * grant code back into perList, and checkResult either shows a dialog listing the denied
 * permissions or calls startMain. Below API 23, onStart calls startMain directly. startMain
 * initializes the singletons and libraries, then switchActivity opens the next screen and finishes
 * this one.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cc.xiaoxi.lib.messaging.XiMessage;
import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.MyApplication;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.PhoneUtil;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;
import cc.xiaoxi.sm_mobile.view.dialog.SimpleOnClickListener;
import cc.xiaoxi.sm_mobile.view.dialog.SingleInputDialog;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WelcomeActivity extends SimpleActivity {

    private final int MSG_SWITCH_ACTIVITY = 1;// 界面跳转

    /**
     * Order matters: checkResult picks each denial label by index 0 to 3 of this array, so
     * reordering it would mislabel the warnings.
     */
    private final String[] PERMISSIONS = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};

    /**
     * suggest holds a PackageManager permission result code: PERMISSION_GRANTED is 0 and
     * PERMISSION_DENIED is -1. The -1 given in onStart therefore reads as denied until it is
     * checked.
     */
    class PermissionBean {
        public String name;
        public int suggest;

        public PermissionBean(String name, int results) {
            this.name = name;
            this.suggest = results;
        }

        @Override
        public String toString() {
            return "PermissionBean{" +
                    "name='" + name + '\'' +
                    ", suggest=" + suggest +
                    '}';
        }
    }


    /**
     * Kept in the same order as the array packPermissions builds, so index i in the result
     * callback refers to the same entry.
     */
    private ArrayList<PermissionBean> perList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Account.init runs before the first Account.getInstance() call, both here and in
     * switchActivity, which reads the login state at the end.
     */
    private void startMain() {
        Constant.initialize();
        CommonUtil.initialize(MyApplication.getAppContext());
        Account.init(MyApplication.getAppContext());
        // 同步
        Account.getInstance().syncAccount();

        // 初始化Fresco
        Set<RequestListener> requestListeners = new HashSet<>();
        requestListeners.add(new RequestLoggingListener());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(MyApplication.getAppContext())
                .setDownsampleEnabled(true)
                .setRequestListeners(requestListeners)
                .build();
        Fresco.initialize(MyApplication.getAppContext(), config);
        FLog.setMinimumLoggingLevel(FLog.DEBUG);
        // 初始化Bugly
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("XiaoXi");
        // The integer version code becomes a string by concatenating it with an empty string.
        strategy.setAppVersion(PhoneUtil.getVersionCode(this) + "");
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);

        // 初始化小溪消息系统
        XiMessage.initialize(MyApplication.getAppContext());

        switchActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            LogUtil.i(TAG, "requestCode=" + requestCode + ",permissions=" + permissions[i] + ",suggest=" + grantResults[i]);
            // The grant code is stored only when the names at index i agree, so an entry never
            // takes another permission's result.
            if (permissions[i].equals(perList.get(i).name)) {
                perList.get(i).suggest = grantResults[i];
            }
        }
        // The requestCode is only logged. Any permission result leads to checkResult.
        checkResult();
    }

    @Override
    public void initActivity() {
        // 获取屏幕长宽
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Pixel size of the default display, kept in static fields on Constant.
        Constant.DISPLAY_WIDTH = display.getWidth();
        Constant.DISPLAY_HEIGHT = display.getHeight();
        LogUtil.i("ShenMa", "Constant.DISPLAY_WIDTH =" + Constant.DISPLAY_WIDTH
                + ", Constant.DISPLAY_HEIGHT =" + Constant.DISPLAY_HEIGHT);

        LogUtil.i("ShenMa", "VersionName =" + PhoneUtil.getVersionName(this)
                + ", VersionCode =" + PhoneUtil.getVersionCode(this));
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_welcome;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs each time the activity becomes visible, including on return from HelpPerActivity. The
     * permission check therefore repeats after the user visits the help page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");
        // API 23 (Android 6.0) is where runtime permission requests apply.
        if (Build.VERSION.SDK_INT >= 23) {
            // 申请权限列表转换
            perList.clear();
            for (int i = 0; i < PERMISSIONS.length; i++) {
                PermissionBean pb = new PermissionBean(PERMISSIONS[i], -1);
                perList.add(pb);
            }
            checkPermission();
        } else {
            // Android 6.0 以下直接进入
            startMain();
        }
    }

    /**
     * Only MSG_SWITCH_ACTIVITY does anything here; any other message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SWITCH_ACTIVITY:
                    switchActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * finish() runs after startActivity, so Back from the login or main screen does not come back
     * to the welcome screen.
     */
    private void switchActivity() {
        if (!Account.getInstance().isLogin()) {
            // 如果没登录，先前往登录界面
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }

        finish();
    }


    private void checkPermission() {
        // 删除允许了的权限
        for (int i = 0; i < perList.size(); i++) {
            // Overwrites the placeholder with the current status before deciding whether to keep
            // the entry.
            perList.get(i).suggest = ContextCompat.checkSelfPermission(this, perList.get(i).name);

            LogUtil.i(TAG, "checkPermission=" + perList.get(i).name + ","
                    + "suggest=" + (perList.get(i).suggest == PackageManager.PERMISSION_GRANTED));

            if (perList.get(i).suggest == PackageManager.PERMISSION_GRANTED) {
                // Entries already granted are dropped, so they are neither requested nor listed as
                // denied later.
                perList.remove(i);
            }
        }
        // Request code 1, built from whatever is left in perList.
        ActivityCompat.requestPermissions(this, packPermissions(), 1);
    }

    private String[] packPermissions() {
        String[] requests = new String[perList.size()];
        for (int i = 0; i < perList.size(); i++) {
            requests[i] = perList.get(i).name;
        }
        return requests;
    }

    private void checkResult() {
        StringBuffer tips = new StringBuffer();
        for (int i = 0; i < perList.size(); i++) {
            if (perList.get(i).suggest != PackageManager.PERMISSION_GRANTED) {
                // Maps the name back to its index in PERMISSIONS to choose a label. For example,
                // if camera and recording are denied, tips gets two lines, one for each.
                if (perList.get(i).name.equals(PERMISSIONS[0])) {
                    tips.append("定位权限：拒绝").append("\n");
                } else if (perList.get(i).name.equals(PERMISSIONS[1])) {
                    tips.append("WIFI权限：拒绝").append("\n");
                } else if (perList.get(i).name.equals(PERMISSIONS[2])) {
                    tips.append("摄像头权限：拒绝").append("\n");
                } else if (perList.get(i).name.equals(PERMISSIONS[3])) {
                    tips.append("录音权限：拒绝").append("\n");
                }
            }
        }
        LogUtil.i(TAG, "checkResult=" + tips.toString());
        // An empty tips means no remaining entry was denied, and startMain goes on.
        if (tips.length() > 0) {
            // "退出" (exit) finishes the screen. "帮助" (help) opens the permission help page.
            new SingleInputDialog.Builder(this).setTitleText("警告")
                    .setMessage(false, tips.toString())
                    .setCancelOnClickListener(new SimpleOnClickListener() {
                        @Override
                        public void onClick(Object builder) {
                            // 取消
                            WelcomeActivity.this.finish();
                        }
                    }).setConfirmOnClickListener(new SimpleOnClickListener() {
                @Override
                public void onClick(Object builder) {
                    // 确定
                    startActivity(new Intent(WelcomeActivity.this, HelpPerActivity.class));
                }
            }).setConfirmBtnText("帮助")
                    .setCancelBtnText("退出")
                    .create().show();
        } else {
            startMain();
        }
    }

}
