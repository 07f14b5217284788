/*
 * Password change screen that binds the old, new and confirm password fields and a submit button
 * from activity_modifypass; the submit listener and onClick have empty bodies, so no input is read
 * or sent.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;

public class ModifyPassActivity extends SimpleActivity {


    private EditText oldEdit,newEdit,confirmEdit;
    private Button submitBtn;

    @Override
    public void initActivity() {
        oldEdit = (EditText)findViewById(R.id.modifypass_activity_oldpass_edit);
        newEdit = (EditText)findViewById(R.id.modifypass_activity_newpass_edit);
        confirmEdit = (EditText)findViewById(R.id.modifypass_activity_confirmpass_edit);
        submitBtn = (Button)findViewById(R.id.modifypass_activity_submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getContentResID() {
        // Layout that holds the three password fields and the submit button looked up in
        // initActivity.
        return R.layout.activity_modifypass;
    }

    @Override
    public void onClick(View v) {

    }
}
