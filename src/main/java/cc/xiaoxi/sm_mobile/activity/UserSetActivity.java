/*
 * Settings hub. initActivity registers three rows and a logout button with the activity's onClick,
 * which switches on the view id. The rows open the safety, feedback and about screens. Logout
 * first asks for confirmation in an AlertDialog.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;

public class UserSetActivity extends SimpleActivity {
	/********************控件类*********************/
	private Button logoutBtn;
	private RelativeLayout safetyLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutLayout;

	/********************系统类*********************/
	@Override
	public void initActivity() {

		logoutBtn = (Button) findViewById(R.id.userset_activity_logout_btn);
		safetyLayout = (RelativeLayout) findViewById(R.id.userset_activity_safety_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.userset_activity_feedback_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.userset_activity_about_layout);

		safetyLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
	}

	@Override
	public int getContentResID() {
		return R.layout.activity_userset;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.userset_activity_safety_layout:
				startActivity(new Intent(this, UserSafetyActivity.class));
				break;
			case R.id.userset_activity_feedback_layout:
				startActivity(new Intent(this, FeedbackActivity.class));
				break;
			case R.id.userset_activity_about_layout:
				startActivity(new Intent(this, AboutusActivity.class));
				break;
			case R.id.userset_activity_logout_btn:
				new AlertDialog.Builder(this)
						.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The login is cleared before onBack(null) leaves the screen, and the
						// dialog is dismissed in between. Cancel only closes the dialog.
						Account.getInstance().clearLogin();
						dialog.dismiss();
						onBack(null);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setTitle(getResources().getString(R.string.tips)).setMessage(getResources().getString(R.string.logout_confirmation)).create().show();
				break;
		}
	}
}
