/*
 * Feedback screen: getContentResID supplies the activity_feedback layout, and initActivity looks
 * up the contact field, the content field and the submit button.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;

/**
 * @Description: 反馈
 */

public class FeedbackActivity extends SimpleActivity {

    private EditText contactEdit;
    private EditText contentEdit;
    private Button submitBtn;

    @Override
    public void initActivity() {
        contactEdit = (EditText) findViewById(R.id.feedback_activity_contact_edit);
        contentEdit = (EditText) findViewById(R.id.feedback_activity_content_edit);
        submitBtn = (Button) findViewById(R.id.feedback_activity_submit_btn);
        // The submit button gets its own listener, so its taps go there and not to the activity's
        // onClick.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public int getContentResID() {
        return R.layout.activity_feedback;
    }
}
