package cc.xiaoxi.sm_mobile.crop;

import android.app.Activity;

/**
 * Base activity whose onSearchRequested always returns false, so the search key opens no search
 * UI.
 */
public class NoSearchActivity extends Activity {

	/**
	 * When {@link #onSearchRequested()} is called, this method return false.
	 */
	public boolean onSearchRequested() {
		return false;
	}
}
