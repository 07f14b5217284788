/*
 * Shows an about screen by converting five contact string resources from HTML and joining them
 * into one TextView.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;

public class AboutusActivity extends SimpleActivity {

    private TextView aboutView;


    @Override
    public void initActivity() {
        aboutView = (TextView) findViewById(R.id.aboutus_activity_textview);
        // Appending a Spanned to the buffer keeps only its plain text, so links and styling are
        // lost. Nothing separates the pieces, so each resource must carry its own line break, such
        // as a br tag.
        StringBuffer aboutStr = new StringBuffer();

        aboutStr.append(Html.fromHtml(getResources().getString(R.string.public_website)));
        aboutStr.append(Html.fromHtml(getResources().getString(R.string.public_weibo)));
        aboutStr.append(Html.fromHtml(getResources().getString(R.string.public_weixin)));
        aboutStr.append(Html.fromHtml(getResources().getString(R.string.public_phone)));
        aboutStr.append(Html.fromHtml(getResources().getString(R.string.public_email)));

        aboutView.setText(aboutStr.toString());
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_aboutus;
    }

    @Override
    public void onClick(View v) {

    }
}
