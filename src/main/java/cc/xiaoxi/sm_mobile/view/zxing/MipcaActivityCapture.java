/*
 * Base scanning screen that owns the camera while it is resumed: onResume opens the camera once
 * the preview surface exists, and onPause and onDestroy close it. Frames arrive one at a time
 * through a one-shot preview callback, which onPreviewFrame renews after each failed decode, so
 * only one frame is ever being decoded. A success clears decoding, stops renewing the callback and
 * sends the text through CaptureActivityHandler to the main thread. requestDecode sets decoding
 * again and asks for the next frame.
 */
package cc.xiaoxi.sm_mobile.view.zxing;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.LogUtil;

/**
 * 条码扫描基类：在布局的 preview_view 上打开相机预览，逐帧解码（EAN-13），
 * 解到结果后调用 {@link #result(String)} 并暂停解码，直到 handler.restartPreviewAndDecode()。
 */
public abstract class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    protected CaptureActivityHandler handler;

    private SurfaceView surfaceView;
    /**
     * Tracks whether the surface is alive between surfaceCreated and surfaceDestroyed, because
     * initCamera needs a live surface and onResume can come before or after it exists.
     */
    private boolean hasSurface = false;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    /**
     * 为true时每一帧都会被解码
     */
    private boolean decoding = false;
    private MultiFormatReader reader;

    public abstract int getContentResID();

    /**
     * 扫描结果（主线程）
     */
    public abstract void result(String result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentResID());
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        handler = new CaptureActivityHandler(this);
        reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new HashMap<>();
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.EAN_13);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
        decoding = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = surfaceView.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it once the surface appears.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        // The callback is removed only while still waiting for a surface; once the surface exists
        // it stays registered so that surfaceDestroyed can clear hasSurface.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCamera();
    }

    private void initCamera(SurfaceHolder holder) {
        // Prevents a second open when both onResume and surfaceCreated reach this method.
        if (camera != null) {
            return;
        }
        try {
            // Without an argument, Camera.open opens the first back-facing camera and returns null
            // when there is none.
            camera = Camera.open();
            if (camera == null) {
                LogUtil.i("MipcaActivityCapture: no camera");
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                // In portrait the preview display is turned 90 degrees; this turns only what is
                // shown, not the frame bytes, which is why onPreviewFrame also tries a rotated
                // copy.
                camera.setDisplayOrientation(90);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read back after setParameters so the size matches the frames actually delivered;
            // decode and rotate both depend on it.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // decoding stays false after a success until requestDecode, so reopening the camera
            // after a pause does not restart scanning on its own.
            if (decoding) {
                camera.setOneShotPreviewCallback(this);
            }
        } catch (Exception e) {
            LogUtil.i("MipcaActivityCapture initCamera:" + e);
            // Any failure releases a half-opened camera and leaves camera null, so the next
            // onResume can try again.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame reaches onPreviewFrame for a camera
            // that has been released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 重新开始解码（由 handler.restartPreviewAndDecode() 调用）
     */
    void requestDecode() {
        decoding = true;
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames that arrive after a success or after closeCamera are dropped without asking for
        // another frame.
        if (!decoding || data == null || camera == null) {
            return;
        }
        String text = decode(data, previewWidth, previewHeight);
        // Example: a 640x480 frame is tried as it is, then rotated into a 480x640 buffer with
        // width and height swapped.
        if (text == null) {
            // 竖屏拿着手机时条码在原始帧里是竖的，转90度再试
            text = decode(rotate(data, previewWidth, previewHeight), previewHeight, previewWidth);
        }
        if (text != null) {
            LogUtil.i("MipcaActivityCapture decode=" + text);
            // Cleared before sending, so no other frame is decoded while the activity handles this
            // result.
            decoding = false;
            handler.obtainMessage(CaptureActivityHandler.DECODE_SUCCEEDED, text).sendToTarget();
        } else {
            // With no result, exactly one more frame is requested.
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 解码一帧的亮度数据（NV21 的前 width*height 个字节）
     */
    private String decode(byte[] data, int width, int height) {
        // The whole frame is the crop area, and only its first width*height luminance bytes are
        // read; the chroma bytes that follow are ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return rawResult.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Resetting after every attempt, whether it succeeded or not, makes each frame start
            // from a fresh reader state.
            reader.reset();
        }
    }

    /**
     * 亮度数据顺时针旋转90度
     */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source row y becomes target column height-1-y and source column x becomes target
                // row x, in a buffer that is height pixels wide. Example with width 4 and height
                // 3: source (0,0) lands at index 2, the top right corner.
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated create from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is closed in onPause.
        hasSurface = false;
    }
}
