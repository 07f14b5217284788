/*
 * Adds to a titled activity a load area that can be swapped with the content area. showLoadLayout
 * shows the load view, starts an animated image at once and, through the Handler, switches to an
 * error image 30 s later. showContentLayout hides the load area and shows the content. The three
 * views are looked up after the parent onCreate, so they exist only once onCreate has returned.
 */
package cc.xiaoxi.sm_mobile.view.base;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cc.xiaoxi.sm_mobile.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class SyncActivity extends TitleActivity {

    public    String loadRes      = "res://cc.xiaoxi.sm_mobile/2130903103";
    public    String loadErr      = "res://cc.xiaoxi.sm_mobile/2130903101";
    public final int    MSG_LOADING = 1;
    public final int    MSG_LOADERR = 2;
    public    SimpleDraweeView loadView;
    private Uri  loadUri;
    private View contentLayout;
    private View loadLayout;

    /**
     * Created with the activity on its thread, so both images are set on that Looper's thread even
     * though the error one arrives delayed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOADING:
                    setLoadingRes();
                    break;
                case MSG_LOADERR:
                    setLoadingErr();
                    break;
            }
        }
    };

    private void setLoadingRes() {
        loadUri = Uri.parse(loadRes);
        DraweeController loadController =
                Fresco.newDraweeControllerBuilder()
                        .setUri(loadUri)
                        .setAutoPlayAnimations(true) // 自动播放gif动画
                        .build();
        loadView.setController(loadController);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLoadLayout();
    }

    private void setLoadingErr() {
        loadUri = Uri.parse(loadErr);
        loadView.setImageURI(loadUri);
    }

    private void initLoadLayout() {
        contentLayout = findViewById(R.id.activity_content_layout);
        loadLayout = findViewById(R.id.activity_load_layout);
        loadView = (SimpleDraweeView) findViewById(R.id
                .activity_load_layout_view);
    }

    /**
     * This does not remove a queued MSG_LOADERR; if that message fires later, it only changes the
     * image in the now hidden load view.
     */
    public void showContentLayout(boolean isHide) {
        if (isHide) {
            hideLayout();
        }
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void showContentLayout() {
        showContentLayout(true);
    }

    public void hideLayout() {
        contentLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
    }

    public void showLoadLayout() {
        showLoadLayout(true);
    }

    public void showLoadLayout(boolean isHide) {
        if (isHide) {
            hideLayout();
        }
        loadLayout.setVisibility(View.VISIBLE);
        // The error image is queued 30000 ms (30 s) later; one still queued from an earlier load is
        // removed first, so only the newest load can show it.
        handler.removeMessages(MSG_LOADERR);
        handler.sendEmptyMessage(MSG_LOADING);
        handler.sendEmptyMessageDelayed(MSG_LOADERR,30000);
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages so the delayed error image is not set after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public abstract void onSync(View view);
}
