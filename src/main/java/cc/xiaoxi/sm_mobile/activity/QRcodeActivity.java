/*
 * Displays a QR code for the string passed in the QRCODE extra, drawn by QRUtil as a 500 by 500
 * bitmap into a SimpleDraweeView.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.os.Bundle;
import android.view.View;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;
import cc.xiaoxi.sm_mobile.view.zxing.utils.QRUtil;

import com.facebook.drawee.view.SimpleDraweeView;

public class QRcodeActivity extends SimpleActivity {

    private SimpleDraweeView qrcodeView;
    private String codeData;
    /**
     * Pixel size asked of QRUtil for the generated image.
     */
    private int width = 500;
    private int height = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeData = getIntent().getStringExtra("QRCODE");
        LogUtil.i("codeData=" + codeData);
        // qrcodeView is set in initActivity, which super.onCreate runs, so it exists here; without
        // the extra the view stays empty.
        if (codeData != null) {
            qrcodeView.setImageBitmap(QRUtil.createQRImage(codeData, width, height));
        }
    }

    @Override
    public void initActivity() {
        qrcodeView = (SimpleDraweeView) findViewById(R.id.qrcode_activity_imageview);
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_qrcode;
    }

    @Override
    public void onClick(View v) {

    }
}
