/*
 * Main-looper Handler that carries decoded text from the camera frame callback to the activity's
 * result method, and forwards restart requests to requestDecode.
 */
package cc.xiaoxi.sm_mobile.view.zxing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 扫描界面的主线程Handler：把解码结果交给界面，并在需要时重新开始解码
 */
public final class CaptureActivityHandler extends Handler {

    static final int DECODE_SUCCEEDED = 1;

    private final MipcaActivityCapture activity;

    CaptureActivityHandler(MipcaActivityCapture activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DECODE_SUCCEEDED) {
            // msg.obj is the decoded text sent together with DECODE_SUCCEEDED.
            activity.result((String) msg.obj);
        }
    }

    /**
     * 继续预览并解码下一帧
     */
    public void restartPreviewAndDecode() {
        activity.requestDecode();
    }
}
