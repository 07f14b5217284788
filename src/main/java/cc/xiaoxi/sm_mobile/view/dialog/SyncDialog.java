/*
 * Shows a small wrap-content dialog playing an animated image loaded through Fresco, switching
 * between a loading image and an error image. create() builds the dialog, finds the image view,
 * then posts message 1 to the Builder's Handler. Handling 1 makes the dialog non-cancelable and
 * loads the loading image, while 2 makes it cancelable again and loads the error image. Each image
 * is set through a fresh controller that autoplays its animation.
 */
package cc.xiaoxi.sm_mobile.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.xiaoxi.sm_mobile.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class SyncDialog extends Dialog {

    public SyncDialog(Context context) {
        super(context);
    }

    public SyncDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SyncDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private DraweeController draweeController;
        /**
         * Fresco resource URIs for the two images; public, so callers may swap them before the
         * matching load runs.
         */
        public String loadRes = "res://cc.xiaoxi.sm_mobile/2130903103";
        public String loadErr = "res://cc.xiaoxi.sm_mobile/2130903101";
        private int errTime = 10000;


        public Context context;
        public SyncDialog syncDialog;
        public View contentView;
        public SimpleDraweeView loadImage;

        /**
         * Created with no Looper argument, so it binds to the Looper of the thread that constructs
         * the Builder; that thread needs one, normally the main thread.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any other what code is ignored.
                switch (msg.what) {
                    case 1: {
                        if (syncDialog != null) {
                            syncDialog.setCancelable(false);
                        }
                        syncLoadRes();
                        break;
                    }
                    case 2: {
                        if (syncDialog != null) {
                            syncDialog.setCancelable(true);
                        }
                        syncLoadErr();
                        break;
                    }
                }
            }
        };

        public Builder(Context context) {
            this.context = context;
        }

        public SyncDialog create() {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.syncDialog = new SyncDialog(context, R.style.Dialog);
            this.contentView = inflater.inflate(R.layout.dialog_sync, null);
            this.syncDialog.addContentView(this.contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.loadImage = (SimpleDraweeView) contentView.findViewById(R.id.sync_dialog_progress_view);

            // Posted rather than called directly, so the image loads on a later pass of the
            // Looper, after create() returns and loadImage is set.
            handler.sendEmptyMessage(1);

            return this.syncDialog;
        }

        public void setErrTime(int errTime) {
            this.errTime = errTime;
        }

        /**
         * Requires create() first, since loadImage is set there; call it on the thread that owns
         * the view.
         */
        public void syncLoadErr() {
            Uri uri = Uri.parse(this.loadErr);

            this.draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            this.loadImage.setController(draweeController);
        }

        public void syncLoadRes() {
            Uri uri = Uri.parse(this.loadRes);

            // Auto-play starts the animation as soon as it loads, without a manual start.
            this.draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            this.loadImage.setController(draweeController);
        }

    }
}
