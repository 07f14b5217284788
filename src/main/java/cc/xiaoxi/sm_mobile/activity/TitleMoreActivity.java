/*
 * Shows the "more" screen: a fixed list of information rows and a logout button. initActivity
 * binds the list to ItemAdapter and calls updata(true), which appends the rows after the base
 * adapter's own update. Rows flagged clickable open WebActivity, passing the row's subtext as the
 * URL. The logout button calls Account.clearLogin.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.xiaoxi.lib.assist.util.PhoneUtil;
import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;

public class TitleMoreActivity extends TitleActivity {
	/********************控件类*********************/
	ListView itemView;
	ItemAdapter itemAdapter;
	Button logoutBtn;
	/********************自定义类*********************/
	class ViewHelper{
		TextView titleView;
		TextView valueView;
		ImageView nextView;

		public ViewHelper(View view) {
			this.titleView = (TextView)view.findViewById(R.id.view_item_title_text);
			this.valueView = (TextView)view.findViewById(R.id.view_item_value_text);
			this.nextView = (ImageView)view.findViewById(R.id.view_item_next_btn);
		}
	}

	/**
	 * Extends the shared base adapter of the same name. This subclass supplies the row layout, the
	 * click routing and the fixed row contents.
	 */
	class ItemAdapter extends cc.xiaoxi.sm_mobile.adapter.ItemAdapter{

		public ItemAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return itemsData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHelper vHelper;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_items, parent, false);
				vHelper = new ViewHelper(convertView);
				convertView.setTag(vHelper);
			} else {
				vHelper = (ViewHelper) convertView.getTag();
			}

			vHelper.titleView.setText(itemsData.get(position).titleText);
			vHelper.valueView.setText(itemsData.get(position).subText);

			// isNext shows or hides the arrow, and isSubView shows or hides the value text. Both
			// branches set visibility because recycled rows keep whatever state they had before.
			if(itemsData.get(position).isNext)
				vHelper.nextView.setVisibility(View.VISIBLE);
			else
				vHelper.nextView.setVisibility(View.GONE);

			if(itemsData.get(position).isSubView)
				vHelper.valueView.setVisibility(View.VISIBLE);
			else
				vHelper.valueView.setVisibility(View.GONE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows with isClick open WebActivity and other taps are ignored. The row's
					// subText becomes EXTRA_URL.
					if(itemsData.get(position).isClick){
						Intent intent = new Intent(TitleMoreActivity.this, WebActivity.class);
						if(itemsData.get(position).titleText.equals(getString(R.string.tips_copyright)))
							intent.putExtra("EXTRA_DATA", getString(R.string.tips_copyright));
						else if(itemsData.get(position).titleText.equals(getString(R.string.tips_use_help)))
							intent.putExtra("EXTRA_DATA", getString(R.string.tips_use_help));
						intent.putExtra("EXTRA_URL", itemsData.get(position).subText);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		@Override
		public void updata(boolean isClear){
			// The base class runs first with the same isClear flag, and the four rows below are
			// then appended.
			super.updata(isClear);

			itemsData.add(new cc.xiaoxi.sm_mobile.adapter.ItemAdapter.Item(true, false, true, getString(R.string.tips_copyright), "http://app.vendor.example/copyright.html"));
			itemsData.add(new cc.xiaoxi.sm_mobile.adapter.ItemAdapter.Item(true, false, true, getString(R.string.tips_use_help), "http://app.vendor.example/help.html"));
			itemsData.add(new cc.xiaoxi.sm_mobile.adapter.ItemAdapter.Item(false, true, false, getString(R.string.user_qq_group), "100000000"));
			// The version row shows the installed version name from PhoneUtil.
			itemsData.add(new cc.xiaoxi.sm_mobile.adapter.ItemAdapter.Item(false, true, false, getString(R.string.version), PhoneUtil.getVersionName(TitleMoreActivity.this)));
			notifyDataSetChanged();
		}

	}
	/********************系统类*********************/

	@Override
	public void initActivity() {

		hideRightLayout();
		setTitle(R.string.more);

		logoutBtn = (Button) findViewById(R.id.titlemore_activity_logout_btn);
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears the login through Account. This screen itself stays open.
				Account.getInstance().clearLogin();
			}
		});

		itemAdapter = new ItemAdapter(this);
		itemView = (ListView) findViewById(R.id.titlemore_activity_items_view);
		itemView.setAdapter(itemAdapter);
		itemAdapter.updata(true);
	}

	@Override
	public int getContentResID() {
		return R.layout.activity_titlemore;
	}

	@Override
	public void onClick(View v) {

	}

}
