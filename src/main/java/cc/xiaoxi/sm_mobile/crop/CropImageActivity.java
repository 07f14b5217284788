/*
 * Crops an image file to its centred square. onCreate decodes the file named by EXTRA_SRC_PATH,
 * cuts the largest square from the middle and shows it. Confirm writes the square back over the
 * same file as JPEG and returns RESULT_OK with the path. Cancel, a save error or an unreadable
 * file returns RESULT_CANCELED.
 */
package cc.xiaoxi.sm_mobile.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.FileUtils;
import cc.xiaoxi.sm_mobile.utils.LogUtil;

/**
 * 裁剪图片：把 srcPath 的图片取中间的正方形，确认后覆盖保存原文件并返回 RESULT_OK（extra srcPath）
 */
public class CropImageActivity extends NoSearchActivity implements View.OnClickListener {

    public static final String EXTRA_SRC_PATH = "srcPath";

    private String srcPath;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);
        srcPath = getIntent().getStringExtra(EXTRA_SRC_PATH);
        // A null path is caught before decoding, and decodeFile returns null for a missing or
        // undecodable file; both end the screen at once.
        Bitmap src = srcPath == null ? null : BitmapFactory.decodeFile(srcPath);
        if (src == null) {
            LogUtil.i("CropImageActivity: cannot load " + srcPath);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // For a 4000x3000 image, size is 3000 and the offsets are (500, 0), so the crop keeps
        // columns 500 to 3499 of every row; the source is decoded at full size.
        int size = Math.min(src.getWidth(), src.getHeight());
        cropped = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
        ((ImageView) findViewById(R.id.cropimage_activity_image_view)).setImageBitmap(cropped);
        findViewById(R.id.cropimage_activity_confirm_btn).setOnClickListener(this);
        findViewById(R.id.cropimage_activity_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cropimage_activity_confirm_btn:
                File file = new File(srcPath);
                try {
                    // Writing to the source's own folder and name replaces the original, so the
                    // caller keeps the same path; the data is always JPEG-encoded, whatever the
                    // file extension.
                    FileUtils.saveFile(file.getParent(), file.getName(), cropped);
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_SRC_PATH, srcPath));
                } catch (IOException e) {
                    LogUtil.i("CropImageActivity save:" + e);
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
            case R.id.cropimage_activity_cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
}
