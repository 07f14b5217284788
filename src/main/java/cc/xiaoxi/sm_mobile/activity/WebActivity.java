/*
 * Shows a web page in a WebView with JavaScript enabled. initData reads the URL and the title from
 * the launching Intent's EXTRA_URL and EXTRA_DATA extras, and initActivity then uses those fields
 * to set the title and load the page. A back action also finishes the activity.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.view.View;
import android.webkit.WebView;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;

public class WebActivity extends TitleActivity {
	/********************数据类*********************/
	private String webURL;
	private String titleText;
	/********************控件类*********************/
	private WebView webView;

	/********************系统类*********************/
	@Override
	public void initData() {
		super.initData();
		webURL = getIntent().getStringExtra("EXTRA_URL");
		// EXTRA_DATA is optional. Callers such as TitleMoreActivity set it only for some rows,
		// leaving the title null otherwise.
		titleText = getIntent().getStringExtra("EXTRA_DATA");
	}

	@Override
	public void initActivity() {

		setTitle(titleText);
		hideRightLayout();
		webView = (WebView) findViewById(R.id.web_activity_content_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(webURL);
	}

	@Override
	public void onBack() {
		super.onBack();
		// After the base back handling, finish closes this screen.
		finish();
	}

	@Override
	public int getContentResID() {
		return R.layout.activity_web;
	}

	@Override
	public void onClick(View v) {

	}

}
