/*
 * Base screen for pages that can take a photo with the system camera. onCreate runs init, which
 * prepares mediaStorageDir, then the subclass's initActivity, then restores filePath and
 * imageFileUri saved before a recreation. startCameraActivity builds a timestamped file path,
 * hands its URI to the camera as EXTRA_OUTPUT and keeps it in imageFileUri, which onActivityResult
 * uses to request a media scan. The load dialog methods post to the UI thread, so worker threads
 * may call them.
 */
package cc.xiaoxi.sm_mobile.scanalbum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class SimpleCameraActivity extends TitleActivity {

    /**
     * Type codes accepted by createFilePath; any other value yields no path.
     */
    public static final int TYPE_FILE_IMAGE = 11;
    public static final int TYPE_FILE_VIDEO = 22;

    /**
     * Evaluated per instance, so each subclass logs under its own simple class name.
     */
    public String TAG = this.getClass().getSimpleName();


    public String filePath = "";
    public String fileName = "";
    public File mediaStorageDir = null;
    public File mediaStorageFile = null;

    /**
     * Set just before the camera starts and read when it returns; kept across recreation through
     * SAVE_URI.
     */
    public Uri imageFileUri = null;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initActivity();
        // After a recreation, for example while the camera app was in front, the target file path
        // and URI come back here so the camera result can still be matched to its file.
        if (null != savedInstanceState) {
            filePath = savedInstanceState.getString(SAVE_FILE);
            imageFileUri = savedInstanceState.getParcelable(SAVE_URI);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    public static final String SAVE_FILE = "SAVE_FILE";
    public static final String SAVE_URI = "SAVE_URI";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVE_FILE, filePath);
        outState.putParcelable(SAVE_URI, imageFileUri);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        saveData();
    }

    private void saveData() {

    }


    private void init() {
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Constant.LOCAL_MEDIA_DIR);
        // Only MEDIA_REMOVED stops here; other non-mounted states still reach mkdirs below.
        if (Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState())) {// 若存储设备不存在
            ToastUtils.showShort(R.string.scanalbum_storage_not_exist);
            return;
        }

        // 若图片文件夹路径不存在则创建文件夹
        if (!mediaStorageDir.exists()) {
            // A failed mkdirs is only logged; mediaStorageDir is still used later to build file
            // paths.
            if (!mediaStorageDir.mkdirs()) {
                LogUtil.i("创建图片存储路径目录失败");
                LogUtil.i("mediaStorageDir : " + mediaStorageDir.getPath());
                return;
            }
        }
    }

    public void startCameraActivity() {

        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建一个保存拍摄图片的File
        imageFileUri = createOutFileUri(TYPE_FILE_IMAGE);
        if (imageFileUri == null) return;// 存储设备不可用，不启动相机
        // 把这个File对象变成一个URI并传递给相机的应用程序
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(intent, Constant.REQUEST_CODE_ON_CAMERA);

    }

    /**
     * Returns null when storage is not mounted; startCameraActivity then does not start the camera.
     */
    public Uri createOutFileUri(int cameraType) {
        // The File is also kept in mediaStorageFile, which is null when storage is not mounted.
        mediaStorageFile = createOutFile(cameraType);
        return mediaStorageFile == null ? null : Uri.fromFile(mediaStorageFile);
    }

    private File createOutFile(int cameraType) {
        if (!isStorageExist()) {
            return null;
        } else {
            // Expects TYPE_FILE_IMAGE or TYPE_FILE_VIDEO: for any other type createFilePath
            // returns null and the File constructor throws NullPointerException.
            return new File(createFilePath(cameraType));
        }
    }

    public String createFilePath(int cameraType) {
        // Create a media file name
        fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // filePath is a field as well as the return value, so this is the path that
        // onSaveInstanceState saves.
        filePath = mediaStorageDir.getPath() + File.separator;
        if (cameraType == TYPE_FILE_IMAGE) {
            filePath = filePath + "IMG_" + fileName + ".jpg";
        } else if (cameraType == TYPE_FILE_VIDEO) {
            filePath = filePath + "VIDEO_" + fileName + ".mp4";
        } else {
            return null;
        }
        return filePath;
    }

    /**
     * Shows a toast as a side effect whenever it returns false.
     */
    public boolean isStorageExist() {
        // 是否存在sd卡
        String state = Environment.getExternalStorageState();
        // Only mounted, writable storage counts as present.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            ToastUtils.showShort(R.string.scanalbum_storage_not_exist);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, including a cancelled capture, shows this toast and returns.
        if (resultCode != RESULT_OK) {
            ToastUtils.showShort("ActivityResult resultCode error");
            return;
        }

        switch (requestCode) {

            case Constant.REQUEST_CODE_ON_CAMERA:
                // A successful camera result is broadcast so the media scanner indexes imageFileUri.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri));
                break;
            default:
                break;
        }
    }

    /**
     * 显示进度对话框
     */
    @Override
    public void showLoadDialog() {
        // The dialog is created lazily and cannot be dismissed by touching outside it or by the
        // back key; the check keeps it from being shown twice.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SimpleCameraActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.loading));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * 取消进度对话框
     */
    @Override
    public void closeLoadDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Nulling the reference makes the next showLoadDialog build a fresh dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the activity.
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The back key is consumed and routed to onBack(null) instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


}
