/*
 * Lets the user edit the nickname, age and sex of the baby tied to the current device. Edits go
 * straight into the DeviceInfo object that Account holds, and loadData redraws the views after
 * each one. onSave stores the record through Account and then syncs the baby info to the server,
 * showing a loading dialog while the request runs. onBack always reports RESULT_OK, whether or not
 * anything was saved.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.BabyInfo;
import cc.xiaoxi.sm_mobile.bean.DeviceInfo;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;
import cc.xiaoxi.sm_mobile.view.dialog.SimpleOnClickListener;
import cc.xiaoxi.sm_mobile.view.dialog.SingleInputDialog;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

/**
 * 宝宝信息
 */
public class BabyInfoActivity extends TitleActivity{

    private TextView nameView;
    private TextView ageView;
    private Drawable checkDrawable;
    private Drawable unCheckDrawable;
    private RelativeLayout nameEditLayout;
    private RelativeLayout ageEditLayout;
    private LinearLayout boyLayout;
    private LinearLayout girlLayout;
    private TextView boyCheckView;
    private TextView girlCheckView;

    /**
     * This is the same object as Account's mDeviceInfo, not a copy, so every edit changes the
     * account's data at once, even before onSave.
     */
    private DeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData uses the views assigned in initActivity, so it must run only after they are
        // set.
        deviceInfo = Account.getInstance().mDeviceInfo;
        loadData();

    }

    @Override
    public void onBack() {
        // This reports RESULT_OK even when nothing was saved.
        setResult(RESULT_OK, new Intent());
        super.onBack();
    }

    @Override
    public void initActivity() {

        setTitle(R.string.baby_info);
        hideRightLayout();
        nameView = (TextView) findViewById(R.id.babyinfo_activity_nickname_view);
        ageView = (TextView) findViewById(R.id.babyinfo_activity_baby_age_view);
        nameEditLayout = (RelativeLayout) findViewById(R.id.babyinfo_activity_nameedit_layout);
        ageEditLayout = (RelativeLayout) findViewById(R.id.babyinfo_activity_ageedit_layout);

        boyLayout = (LinearLayout) findViewById(R.id.babyinfo_activity_sex_boy_layout);
        girlLayout = (LinearLayout) findViewById(R.id.babyinfo_activity_sex_girl_layout);
        boyCheckView = (TextView) findViewById(R.id.babyinfo_activity_sex_boy_layout_check_view);
        girlCheckView = (TextView) findViewById(R.id.babyinfo_activity_sex_girl_layout_check_view);

        checkDrawable = getResources().getDrawable(R.mipmap.icon_check);
        unCheckDrawable = getResources().getDrawable(R.mipmap.icon_uncheck);

        // setCompoundDrawables draws with the drawable's own bounds, so both icons get explicit
        // square bounds sized by title_back_btn_width; without them, nothing would be drawn.
        checkDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.title_back_btn_width)
                , getResources().getDimensionPixelSize(R.dimen.title_back_btn_width));
        unCheckDrawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.title_back_btn_width)
                , getResources().getDimensionPixelSize(R.dimen.title_back_btn_width));

        boyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sex 1 means boy and 0 means girl, matching the switch in loadData.
                deviceInfo.babyInfo.sex = 1;
                loadData();
            }
        });

        girlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceInfo.babyInfo.sex = 0;
                loadData();
            }
        });
        nameEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SingleInputDialog.Builder builder = new SingleInputDialog.Builder(BabyInfoActivity.this)
                        .setTitleText(getString(R.string.tips_input_babyname))
                        .setConfirmOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                            @Override
                            public void onClick(SingleInputDialog.Builder builder) {
                                // Any text is accepted, including an empty string.
                                deviceInfo.babyInfo.nickname = builder.getInputText();
                                loadData();
                                builder.dialog.dismiss();
                            }
                        })
                        .setCancelOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                            @Override
                            public void onClick(SingleInputDialog.Builder builder) {
                                builder.dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });

        ageEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SingleInputDialog.Builder builder = new SingleInputDialog.Builder(BabyInfoActivity.this)
                        .setTitleText(getString(R.string.tips_input_age))
                        .setConfirmOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                            @Override
                            public void onClick(SingleInputDialog.Builder builder) {
                                try {
                                    // If the input is not a number, for example "abc", a toast
                                    // appears and the method returns before dismissing the dialog.
                                    // The dialog stays open for a correction and the old age is
                                    // kept.
                                    deviceInfo.babyInfo.age = Integer.parseInt(builder.getInputText());
                                } catch (NumberFormatException e) {
                                    ToastUtils.showShort(R.string.tips_input_age);
                                    return;
                                }
                                loadData();
                                builder.dialog.dismiss();
                            }
                        })
                        .setCancelOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                            @Override
                            public void onClick(SingleInputDialog.Builder builder) {
                                builder.dialog.dismiss();
                            }
                        });
                // Only the age dialog calls setLimitNum(true).
                builder.setLimitNum(true).create().show();
            }
        });
    }

    private void loadData(){

        // If Account has no device info, a fresh DeviceInfo is created here. It is not stored back
        // into Account, so edits exist only in this activity until onSave passes them to
        // updataDevInfo.
        if(null == deviceInfo){
            deviceInfo = new DeviceInfo();
            deviceInfo.babyInfo = new BabyInfo();
        }

        if (null == deviceInfo.babyInfo){

            deviceInfo.babyInfo = new BabyInfo();
        }

        // 0 为女孩，1 为男孩
        switch (deviceInfo.babyInfo.sex){

            case 0:

                boyCheckView.setCompoundDrawables(null , null, unCheckDrawable, null);
                girlCheckView.setCompoundDrawables(null ,null, checkDrawable, null);
                break;
            case 1:
                boyCheckView.setCompoundDrawables(null, null, checkDrawable, null);
                girlCheckView.setCompoundDrawables(null, null, unCheckDrawable, null);
                break;

        }

        nameView.setText(deviceInfo.babyInfo.nickname);
        // Prefixing with "" turns the int into text; calling setText with the int alone would use
        // the overload that takes a resource id.
        ageView.setText("" + deviceInfo.babyInfo.age);
    }

    public void onSave(View view){
        // The local update happens before the server sync and is not undone if the sync fails.
        Account.getInstance().updataDevInfo(deviceInfo);
        Account.getInstance().syncBabyInfo(deviceInfo.babyInfo, new HttpListener() {
            @Override
            public void onSuccess(Object result, Response response) {
                super.onSuccess(result, response);
                LogUtil.i(TAG, "response=" + response.toString());
                ToastUtils.showShort(R.string.sync_succeed);
            }

            @Override
            public void onFailure(HttpException e, Response response) {
                super.onFailure(e, response);
                ToastUtils.showShort(R.string.tips_request_err);
            }

            @Override
            public void onEnd(Response response) {
                super.onEnd(response);
                // This closes the loading dialog that onStart opened.
                closeLoadDialog();
            }

            @Override
            public void onStart(AbstractRequest request) {
                super.onStart(request);
                showLoadDialog();
            }
        });
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_babyinfo;
    }

    @Override
    public void onClick(View v) {

    }
}
