/*
 * Shows the device's audio categories as a fixed four-row list and opens MusicActivity for the
 * tapped category. When the device information changes, a line under the list is refreshed with
 * the last sync time and the total track count. loadData chooses between the bind prompt and the
 * content, and it runs on every onResume and on each matching broadcast. mReceiver is registered
 * in onActivityCreated and unregistered in onDestroy, so those two calls must stay paired. An
 * empty library starts a sync by itself; the sync button starts one by hand.
 */
package cc.xiaoxi.sm_mobile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.BindDevActivity;
import cc.xiaoxi.sm_mobile.activity.MusicActivity;
import cc.xiaoxi.sm_mobile.adapter.SimpleAdapter;
import cc.xiaoxi.sm_mobile.bean.MusicType;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.TimeUtil;
import cc.xiaoxi.sm_mobile.view.base.SyncFragment;
import cc.xiaoxi.sm_mobile.view.base.TitleLayout;

import java.util.ArrayList;

/**
 * 喜马拉雅音乐Fragment
 */
public class XimalayaFragment extends SyncFragment{
	private TitleLayout titleLayout;
	private ListView typeList;
	private Button addBtn, syncBtn, bindBtn;
	private RelativeLayout bindLayout;
	private TypeAdapter typeAdapter;
	private TextView syncText;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both actions are checked again in mReceiver.onReceive, so a new action must be added in
		// both places.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("ACTION_DATA_MUSICS_CHANGED");
		iFilter.addAction("ACTION_DATA_DEVINFO_CHANGED");
		getContext().registerReceiver(mReceiver, iFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This must match the registration in onActivityCreated; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		getContext().unregisterReceiver(mReceiver);
	}

	@Override
	public void initFragment() {
		// mView is set by SyncFragment before initFragment runs, because every lookup here depends
		// on it.
		titleLayout = (TitleLayout)mView.findViewById(R.id.view_title_layout);
		syncText = (TextView) mView.findViewById(R.id.ximalaya_fragment_sync_text);
		syncBtn = (Button) mView.findViewById(R.id.ximalaya_fragment_sync_btn);
		bindBtn = (Button) mView.findViewById(R.id.ximalaya_fragment_bind_btn);
		bindLayout = (RelativeLayout) mView.findViewById(R.id.ximalaya_fragment_bind_layout);
		bindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BindDevActivity.class));
			}
		});

		syncBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSync();
			}
		});
		typeList = (ListView) mView.findViewById(R.id.ximalaya_fragment_typelist);
		typeAdapter = new TypeAdapter(getContext());
		typeList.setAdapter(typeAdapter);
		typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into TypeAdapter.types, so rows 0 to 3 are music,
				// story, English and poetry, in the order the constructor adds them.
				MusicType type = typeAdapter.getItem(position);
				startActivity(new Intent(getActivity(), MusicActivity.class)
						.putExtra("EXTRA_TYPE", type));
			}
		});

		hideOptionLayout();
		setTitle(getString(R.string.music));
	}

	@Override
	public void onSync() {
		showLoadLayout();
		// The result is sent to syncRequestListener, which SyncFragment provides.
		Account.getInstance().requestSyncDevData(2, syncRequestListener, null);
	}

	@Override
	public int getContentResID() {
		return R.layout.fragment_ximalaya;
	}

	/**
	 * Both checks run one after the other. When the device is null but mDeviceInfo still exists,
	 * showContentLayout runs second and hides the bind layout again.
	 */
	public void loadData(){
		if(Account.getInstance().isDeviceNull()){
			showBindLayout();
		}
		if(Account.getInstance().mDeviceInfo != null){
			showContentLayout();
			// The four lists are added together. For example, 10 music, 5 story, 3 English and 2
			// poetry tracks give a size of 20. Any list that is null throws here.
			int size = Account.getInstance().mDeviceInfo.english.size()
					+Account.getInstance().mDeviceInfo.poetry.size()
					+Account.getInstance().mDeviceInfo.story.size()
					+Account.getInstance().mDeviceInfo.music.size();
			LogUtil.i("Music size="+size);
			// An empty library starts a sync, which swaps in the loading layout. The text below is
			// still set afterwards.
			if(size<=0){
				onSync();
			}
			// With a size of 20, the formatted tip ends in "（共:20首)". The time comes from
			// TimeUtil.formatTime with a null second argument.
			syncText.setText(String.format(getString(R.string.tips_sync_time),
					TimeUtil.formatTime(Account.getInstance().mDeviceInfo.syncMusicTime, null)+"（共:"+size+"首)"));
			// A sync time of zero or below means no sync has been recorded, so the line set just
			// above is cleared.
			if(Account.getInstance().mDeviceInfo.syncMusicTime<=0){
				syncText.setText("");
			}
		}
	}

	private void showBindLayout(){
		// hideLayout comes from SyncFragment. The bind layout is made visible only after that
		// call, so it is the one layout left showing.
		hideLayout();
		bindLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void showContentLayout() {
		super.showContentLayout();
		// The bind layout is separate from the layouts SyncFragment manages, so each show override
		// has to hide it by hand.
		bindLayout.setVisibility(View.GONE);
	}
	@Override
	public void showLoadLayout() {
		super.showLoadLayout();
		bindLayout.setVisibility(View.GONE);
	}

	/**
	 * A fixed adapter with four entries built once in the constructor. It does not read the device
	 * data, so the rows never change.
	 */
	class TypeAdapter extends SimpleAdapter{
		ArrayList<MusicType> types = new ArrayList<>();

		public TypeAdapter(Context context) {
			super(context);
			types.add(new MusicType(Constant.MUSIC_TYPE_MUSIC, R.mipmap.music_type_1_icon, getString(R.string.music_type_1), "儿歌大全"));
			types.add(new MusicType(Constant.MUSIC_TYPE_STORY, R.mipmap.music_type_2_icon, getString(R.string.music_type_2), "爱听故事"));
			types.add(new MusicType(Constant.MUSIC_TYPE_ENGLISH, R.mipmap.music_type_3_icon, getString(R.string.music_type_3), "英文磨耳朵"));
			types.add(new MusicType(Constant.MUSIC_TYPE_POETRY, R.mipmap.music_type_4_icon, getString(R.string.music_type_4), "国学启蒙"));
		}

		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public MusicType getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0. Clicks use the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHelper vHelper;
			// This is the view holder pattern: a new row is inflated once and its ViewHelper is
			// stored as the tag, and a recycled row reuses the tag instead of calling findViewById
			// again.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.view_ximalaya_type_item, parent, false);
				vHelper = new ViewHelper(convertView);
				convertView.setTag(vHelper);
			}else{
				vHelper = (ViewHelper)convertView.getTag();
			}
			vHelper.name.setText(types.get(position).name);
			// The icon is set as the background, not as the image source.
			vHelper.icon.setBackgroundResource(types.get(position).iconRes);

			return convertView;
		}
	}
	class ViewHelper{
		TextView name;
		ImageView icon;
		public ViewHelper(View view){
			name = (TextView)view.findViewById(R.id.view_ximalaya_type_item_name_view);
			icon = (ImageView) view.findViewById(R.id.view_ximalaya_type_item_icon_view);
		}
	}

	/**
	 * The receiver is created when the fragment object is built, so it already exists when
	 * onActivityCreated registers it.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("ACTION_DATA_MUSICS_CHANGED") || action.equals("ACTION_DATA_DEVINFO_CHANGED")) {
				loadData();
			}
		}
	};
}
