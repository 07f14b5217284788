/*
 * Security settings screen with one row, which opens ModifyPassActivity. The row is registered
 * with the activity's own onClick, which picks the action by view id.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;

public class UserSafetyActivity extends SimpleActivity {
	/********************控件类*********************/
	private RelativeLayout modifypassLayout;

	/********************系统类*********************/
	@Override
	public void initActivity() {

		modifypassLayout = (RelativeLayout) findViewById(R.id.usersafety_activity_modify_pass_layout);
		modifypassLayout.setOnClickListener(this);
	}

	@Override
	public int getContentResID() {
		return R.layout.activity_usersafety;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.usersafety_activity_modify_pass_layout:
				startActivity(new Intent(this, ModifyPassActivity.class));
				break;
		}
	}
}
