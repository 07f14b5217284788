/*
 * An activity on the shared base with no setup, no click handling and a layout resource id of 0.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.view.View;

import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;

public class QRScanActivity extends SimpleActivity{
    @Override
    public void initActivity() {

    }

    @Override
    public int getContentResID() {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }
}
