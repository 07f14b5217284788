/*
 * Shows the user's profile page: display name, avatar and a list of entries from MyItemAdapter,
 * and lets the user rename themselves or pick a new avatar. When Account holds no user info, it
 * starts the login screen as the activity is created. onStart and each successful edit call
 * loadData, which copies the current Account user fields into the views. Edits are written
 * straight into the shared Account.mUserInfo object and then pushed with updataUserInfo(null).
 * List taps are routed by comparing each item's title with localized strings.
 */
package cc.xiaoxi.sm_mobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.BabyInfoActivity;
import cc.xiaoxi.sm_mobile.activity.BindDevActivity;
import cc.xiaoxi.sm_mobile.activity.CustomManageActivity;
import cc.xiaoxi.sm_mobile.activity.DevInfoActivity;
import cc.xiaoxi.sm_mobile.activity.TitleMoreActivity;
import cc.xiaoxi.sm_mobile.adapter.MyItemAdapter;
import cc.xiaoxi.sm_mobile.scanalbum.ScanLocalAlbumActivity;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleFragment;
import cc.xiaoxi.sm_mobile.view.base.TitleLayout;
import cc.xiaoxi.sm_mobile.view.dialog.SimpleOnClickListener;
import cc.xiaoxi.sm_mobile.view.dialog.SingleInputDialog;

import com.facebook.drawee.view.SimpleDraweeView;

public class MyFragment extends TitleFragment {
    private SimpleDraweeView iconView;
    private LinearLayout nameLayout;
    private TextView nameView;

    private ListView itemListView;
    private MyItemAdapter itemAdapter;

    private final String IMAGE_TYPE = "image/*";
    private final int IMAGE_CODE = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This only starts the login screen. loadData copes with a null mUserInfo by skipping the
        // name and avatar.
        if(Account.getInstance().mUserInfo == null)
            Account.getInstance().startLoginActivity();
    }

    @Override
    public void onNext() {
        super.onNext();
        startActivity(new Intent(getActivity(), TitleMoreActivity.class));
    }

    @Override
    public void initFragment() {
        nameLayout = (LinearLayout) mView.findViewById(R.id.my_fragment_username_layout);
        iconView = (SimpleDraweeView) mView.findViewById(R.id.my_fragment_icon_view);
        // titleLayout is inherited from TitleFragment, not declared here. It is assigned before
        // the setTitle, hideOptionLayout, showRightLayout and setRightImage calls below.
        titleLayout = (TitleLayout) mView.findViewById(R.id.view_title_layout);
        itemListView = (ListView) mView.findViewById(R.id.my_fragment_subitem_listview);
        nameView = (TextView) mView.findViewById(R.id.my_fragment_name_view);

        itemAdapter = new MyItemAdapter(getContext());
        itemListView.setAdapter(itemAdapter);

        setTitle(getString(R.string.my));
        hideOptionLayout();
        showRightLayout();

        setRightImage(R.mipmap.options_title_anxia);

        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SingleInputDialog.Builder(getContext())
                        .setHint(R.string.tips_input_name)
                        .setCancelOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                            @Override
                            public void onClick(SingleInputDialog.Builder builder) {
                                builder.dialog.dismiss();
                            }
                        })
                        .setConfirmOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                            @Override
                            public void onClick(SingleInputDialog.Builder builder) {
                                // Only an exactly empty input is rejected, with a toast, and the
                                // dialog stays open. Any other text, spaces included, becomes the
                                // new name.
                                if(builder.getInputText().equals("")){
                                    ToastUtils.showShort(R.string.tips_name_not_empty);
                                }else{
                                    // The new name goes into the shared Account.mUserInfo, is
                                    // pushed with updataUserInfo(null), and loadData refreshes
                                    // nameView before the dialog closes.
                                    Account.getInstance().mUserInfo.name = builder.getInputText();
                                    Account.getInstance().updataUserInfo(null);
                                    loadData();
                                    builder.dialog.dismiss();
                                }
                            }
                        })
                        .setRemoveOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                            @Override
                            public void onClick(SingleInputDialog.Builder builder) {
                                builder.setMessage("");
                            }
                        })
                        .create().show();
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开相册
                Intent intent = new Intent(getActivity(), ScanLocalAlbumActivity.class);
                intent.putExtra("isRadio", true);
                // The chosen path comes back in onActivityResult under
                // REQUEST_CODE_ON_SCAN_LOCALALBUM, in the SelectPhotoPath extra. isRadio is passed
                // as true.
                startActivityForResult(intent, Constant.REQUEST_CODE_ON_SCAN_LOCALALBUM);
            }
        });

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyItemAdapter.Items items = itemAdapter.getItem(position);

                // Items are matched by their display title against localized string resources, so
                // a title that matches none of the four does nothing. Baby info and device info
                // both fall back to BindDevActivity while mDeviceInfo is null.
                if(items.title.equals(getResources().getString(R.string.baby_info))){
                    if(Account.getInstance().mDeviceInfo == null){
                        startActivity(new Intent(getActivity(), BindDevActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), BabyInfoActivity.class));
                    }
                }else if(items.title.equals(getResources().getString(R.string.bind_device))){
                    // This is started through the host activity, so the result for request code
                    // 10020 goes to the activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(new Intent(getActivity(), BindDevActivity.class),10020);
                }else if(items.title.equals(getResources().getString(R.string.device_info))){
                    if(Account.getInstance().mDeviceInfo == null){
                        startActivity(new Intent(getActivity(), BindDevActivity.class));
                    }else{
                        startActivity(new Intent(getActivity(), DevInfoActivity.class));
                    }
                }else if(items.title.equals(getResources().getString(R.string.custom_manage))){
                    startActivity(new Intent(getActivity(), CustomManageActivity.class));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The name, avatar and item list are read again each time the fragment starts, for example
        // after returning from an activity opened from this page.
        loadData();
    }

    private void loadData() {
        if(Account.getInstance().mUserInfo!=null){
            // The phone number is shown instead of the name when the name is null or empty.
            if(Account.getInstance().mUserInfo.name == null || Account.getInstance().mUserInfo.name.equals("")){
                nameView.setText(Account.getInstance().mUserInfo.phone);
            }else{
                nameView.setText(Account.getInstance().mUserInfo.name);
            }

            if(Account.getInstance().mUserInfo.logo != null)
                iconView.setImageURI(Uri.parse("file://"+Account.getInstance().mUserInfo.logo));
        }

        itemAdapter.updata();
    }

    @Override
    public int getContentResID() {
        return R.layout.fragment_my;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for the album request are handled, and a null SelectPhotoPath
        // leaves the avatar unchanged. Results for request code 10020, which are started through
        // getActivity(), never arrive here.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case Constant.REQUEST_CODE_ON_SCAN_LOCALALBUM:{
                    String result = data.getStringExtra("SelectPhotoPath");
                    if (result != null){
                        Account.getInstance().mUserInfo.logo = result;
                        Account.getInstance().updataUserInfo(null);
                        loadData();
                    }
                    break;
                }
            }
        }
    }
}
