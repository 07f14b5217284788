/*
 * Uses the same fragment_my layout as MyFragment but shows my_fragment_back_layout and handles its
 * rows: bind device, device info, notifications, account settings and custom books. Each row and
 * its inner button use this fragment as their click listener, and onClick sends both ids of a pair
 * to the same destination. Like MyFragment, it starts the login screen when Account has no user
 * info. The name view here only ever shows the phone number and is filled in once in initFragment.
 * onStart labels the bind device button with the current WiFi SSID.
 */
package cc.xiaoxi.sm_mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.BindDevActivity;
import cc.xiaoxi.sm_mobile.activity.CustomManageActivity;
import cc.xiaoxi.sm_mobile.activity.DevInfoActivity;
import cc.xiaoxi.sm_mobile.activity.NotifyActivity;
import cc.xiaoxi.sm_mobile.activity.UserSetActivity;
import cc.xiaoxi.sm_mobile.utils.PhoneUtil;
import cc.xiaoxi.sm_mobile.view.base.SimpleFragment;

/**
 * The class implements View.OnClickListener itself, so a single switch in onClick handles every
 * row and button instead of separate anonymous listeners.
 */
public class MyFragment_back extends SimpleFragment implements View.OnClickListener {

    private Button deviceInfoBtn;

    private Button notifyBtn;

    private Button accountBtn;

    private Button booksBtn;

    private RelativeLayout devInfoLayout;

    private RelativeLayout notifyLayout;

    private RelativeLayout accountLayout;

    private RelativeLayout booksLayout;

    private TextView nameView;

    //绑定设备按钮和布局
    private Button bindDeviceBtn;
    private RelativeLayout bindDevLayout;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(Account.getInstance().mUserInfo == null)
            Account.getInstance().startLoginActivity();
    }

    @Override
    public void initFragment() {
        // The shared layout hides these rows for MyFragment; this fragment shows them.
        mView.findViewById(R.id.my_fragment_back_layout).setVisibility(View.VISIBLE);
        deviceInfoBtn = (Button) mView.findViewById(R.id.my_fragment_deviceinfo_layout_btn);
        notifyBtn = (Button) mView.findViewById(R.id.my_fragment_notification_layout_btn);
        accountBtn = (Button) mView.findViewById(R.id.my_fragment_accountset_layout_btn);
        bindDeviceBtn = (Button) mView.findViewById(R.id.my_fragment_bindevice_layout_btn);
        bindDevLayout = (RelativeLayout) mView.findViewById(R.id.my_fragment_bindevice_layout);
        devInfoLayout = (RelativeLayout) mView.findViewById(R.id.my_fragment_deviceinfo_layout);
        notifyLayout = (RelativeLayout) mView.findViewById(R.id.my_fragment_notification_layout);
        accountLayout = (RelativeLayout) mView.findViewById(R.id.my_fragment_accountset_layout);
        booksBtn = (Button) mView.findViewById(R.id.my_fragment_custombooks_layout_btn);
        booksLayout = (RelativeLayout) mView.findViewById(R.id.my_fragment_custombooks_layout);

        nameView = (TextView) mView.findViewById(R.id.my_fragment_name_view);
        bindDevLayout.setOnClickListener(this);
        devInfoLayout.setOnClickListener(this);
        notifyLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);

        deviceInfoBtn.setOnClickListener(this);
        notifyBtn.setOnClickListener(this);
        accountBtn.setOnClickListener(this);
        bindDeviceBtn.setOnClickListener(this);
        booksBtn.setOnClickListener(this);
        booksLayout.setOnClickListener(this);

        // Unlike MyFragment, the name is filled only here and not in onStart, and it always shows
        // the phone rather than a chosen name.
        if(Account.getInstance().mUserInfo!=null){
            nameView.setText(Account.getInstance().mUserInfo.phone);
        }
    }

    /**
     * The bind device button text is replaced on every start, so it follows whichever network the
     * phone is on each time the fragment becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        //获取WiFi的SSID
        bindDeviceBtn.setText(PhoneUtil.getWifiInfo(getActivity()).getSSID());

        if(Account.getInstance().mDeviceInfo==null){}
    }

    @Override
    public int getContentResID() {
        return R.layout.fragment_my;
    }

    @Override
    public void onClick(View v) {
        // Each pair of cases matches a row layout with its button, so tapping either part of a row
        // does the same thing. Ids not listed fall through the switch with no action.
        switch (v.getId()){
            case R.id.my_fragment_bindevice_layout:
            case R.id.my_fragment_bindevice_layout_btn:
                // This is launched through the host activity with request code 10020, so the bind
                // result goes to the activity's onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(),BindDevActivity.class),10020);
                break;
            case R.id.my_fragment_deviceinfo_layout:
            case R.id.my_fragment_deviceinfo_layout_btn:
                // Device info needs a bound device. With none, it opens the bind screen under the
                // same 10020 code as the bind row; otherwise it opens DevInfoActivity under 10030.
                // In both cases the result goes to the host activity.
                if(Account.getInstance().mDeviceInfo==null)
                    getActivity().startActivityForResult(new Intent(getActivity(),BindDevActivity.class),10020);
                else
                    getActivity().startActivityForResult(new Intent(getActivity(),DevInfoActivity.class),10030);
                break;
            case R.id.my_fragment_notification_layout:
            case R.id.my_fragment_notification_layout_btn:
                startActivity(new Intent(getActivity(), NotifyActivity.class));
                break;
            case R.id.my_fragment_accountset_layout:
            case R.id.my_fragment_accountset_layout_btn:
                startActivity(new Intent(getActivity(), UserSetActivity.class));
                break;
            case R.id.my_fragment_custombooks_layout:
            case R.id.my_fragment_custombooks_layout_btn:
                startActivity(new Intent(getActivity(), CustomManageActivity.class));
                break;
        }
    }
}
