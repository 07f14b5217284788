/*
 * Fragment version of the load/content swap. After the parent onCreateView inflates mView and runs
 * initView and initFragment, the three load views are looked up in mView. showLoadLayout shows the
 * load area, starts an animated image at once and switches to an error image 30 s later;
 * showContentLayout shows the content instead. The public syncRequestListener shows the load area
 * whenever a request starts. Its onEnd only defers to the parent listener and does not hide the
 * load area.
 */
package cc.xiaoxi.sm_mobile.view.base;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.listener.SyncRequestListener;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

public abstract class SyncFragment extends TitleFragment {

    public    String             loadRes              = "res://cc.xiaoxi" +
                                                               ".sm_mobile/2130903103";
    public    String             loadErr              = "res://cc.xiaoxi" +
                                                               ".sm_mobile/2130903101";
    public final int   MSG_LOADING                                          = 1;
    public final int   MSG_LOADERR                                          = 2;
    public    SimpleDraweeView   loadView;
    private   Uri                loadUri;
    private   View               contentLayout;
    private   View               loadLayout;

    /**
     * Created with the fragment, so it is bound to that thread's Looper, and the delayed message
     * is handled there.
     */
    private   Handler handler = new Handler() {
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The parent's return value is ignored because the parent stores the same view in mView.
        // The lookups below need that view, so initView and initFragment run before the load views
        // are found and must not call showLoadLayout or showContentLayout.
        super.onCreateView(inflater, container, savedInstanceState);
        initLoadLayout();
        return mView;
    }

    private void setLoadingErr() {
        loadUri = Uri.parse(loadErr);
        loadView.setImageURI(loadUri);
    }

    private void initLoadLayout() {
        contentLayout = mView.findViewById(R.id.fragment_content_layout);
        loadLayout = mView.findViewById(R.id.fragment_load_layout);
        loadView = (SimpleDraweeView) mView.findViewById(R.id
                .fragment_load_layout_view);
    }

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
        // Every call queues the error message for 30000 ms later, removing one still queued from an
        // earlier request first.
        loadLayout.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_LOADERR);
        handler.sendEmptyMessage(MSG_LOADING);
        handler.sendEmptyMessageDelayed(MSG_LOADERR, 30000);
    }

    @Override
    public void onDestroy() {
        // Removes the pending timeout so setLoadingErr does not run against the views of a
        // destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public abstract void onSync();

    /**
     * onStart calls showLoadLayout, so a request using this listener must start after onCreateView
     * has looked up the load views.
     */
    public SyncRequestListener syncRequestListener = new SyncRequestListener() {
        @Override
        public void onStart(AbstractRequest request) {
            super.onStart(request);
            showLoadLayout();
        }

        @Override
        public void onEnd(Response response) {
            super.onEnd(response);
        }
    };
}
