/*
 * Shows the device music screen: either a prompt to bind a device or, once a device exists, four
 * category rows, the last music sync time and a sync button. initFragment looks up the views and
 * wires the clicks. loadData then picks which panel is visible and fills in the sync time from the
 * Account singleton. A receiver registered in onActivityCreated and removed in onDestroy reruns
 * loadData whenever an ACTION_DATA_MUSICS_CHANGED broadcast arrives, so the screen follows data
 * changes made through Account.
 */
package cc.xiaoxi.sm_mobile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.BindDevActivity;
import cc.xiaoxi.sm_mobile.activity.MusicActivity;
import cc.xiaoxi.sm_mobile.utils.TimeUtil;
import cc.xiaoxi.sm_mobile.view.base.SimpleFragment;

public class DeviceMusicFragment extends SimpleFragment {
    private Button bindBtn;
    private RelativeLayout bindLayout;

    private TextView syncText;
    private Button syncBtn;

    private LinearLayout contentLayout;
    private LinearLayout typeLayout;

    private RelativeLayout type1Layout;
    private RelativeLayout type2Layout;
    private RelativeLayout type3Layout;
    private RelativeLayout type4Layout;


    /**
     * The receiver is kept in a field so that the same instance passed to registerReceiver can
     * later be passed to unregisterReceiver. It checks the action name again even though the
     * IntentFilter lists only that one action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ACTION_DATA_MUSICS_CHANGED")){
                loadData();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The filter uses the same action string the receiver checks. loadData runs once right
        // away so the screen is filled before any broadcast arrives.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("ACTION_DATA_MUSICS_CHANGED");
        getContext().registerReceiver(mReceiver,iFilter);
        loadData();
    }

    @Override
    public void initFragment() {
        contentLayout = (LinearLayout) mView.findViewById(R.id.devicemusic_fragment_content_layout);
        typeLayout = (LinearLayout) mView.findViewById(R.id.devicemusic_fragment_type_layout);
        bindBtn = (Button) mView.findViewById(R.id.devicemusic_fragment_bind_btn);
        bindLayout = (RelativeLayout) mView.findViewById(R.id.devicemusic_fragment_bind_layout);
        type1Layout = (RelativeLayout) mView.findViewById(R.id.devicemusic_fragment_types_1_layout);
        type2Layout = (RelativeLayout) mView.findViewById(R.id.devicemusic_fragment_types_2_layout);
        type3Layout = (RelativeLayout) mView.findViewById(R.id.devicemusic_fragment_types_3_layout);
        type4Layout = (RelativeLayout) mView.findViewById(R.id.devicemusic_fragment_types_4_layout);
        syncText = (TextView) mView.findViewById(R.id.devicemusic_fragment_sync_text);
        syncBtn = (Button) mView.findViewById(R.id.devicemusic_fragment_sync_btn);

        syncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts a sync; the displayed time updates when the account later sends
                // ACTION_DATA_MUSICS_CHANGED and loadData runs again.
                Account.getInstance().requestSyncDevData(2,null,null);
            }
        });

        // All four rows open the same MusicActivity and differ only in the Constant value passed
        // as EXTRA_TYPE.
        type1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MusicActivity.class).putExtra("EXTRA_TYPE",Constant.MUSIC_TYPE_MUSIC));
            }
        });
        type2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MusicActivity.class).putExtra("EXTRA_TYPE",Constant.MUSIC_TYPE_STORY));
            }
        });
        type3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MusicActivity.class).putExtra("EXTRA_TYPE",Constant.MUSIC_TYPE_ENGLISH));
            }
        });
        type4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MusicActivity.class).putExtra("EXTRA_TYPE",Constant.MUSIC_TYPE_POETRY));
            }
        });
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BindDevActivity.class));
            }
        });
    }

    /**
     * Sets the views from Account's current state, so it relies on initFragment having assigned
     * every view field it touches. Each call shows exactly one of the two panels: with no device
     * bound, bindLayout is visible and contentLayout is gone; otherwise it is the reverse. Because
     * it only sets visibility and text, the receiver can call it any number of times.
     */
    private void loadData() {
        if(Account.getInstance().isDeviceNull()){
            bindLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }else{
            bindLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        if(Account.getInstance().mUserInfo!=null){

        }

        // The sync time is only written when device info exists. With none, syncText keeps
        // whatever text it already had, from the layout or from an earlier call.
        if(Account.getInstance().mDeviceInfo!=null){
            syncText.setText(String.format(getString(R.string.tips_sync_time),
                    TimeUtil.formatTime(Account.getInstance().mDeviceInfo.syncMusicTime,null)));
        }
        Account.getInstance().printDeviceInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onActivityCreated. Android throws
        // IllegalArgumentException if the receiver was never registered on this context.
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public int getContentResID() {
        return R.layout.fragment_device_music;
    }
}
