/*
 * Shows a full-width dialog with a title bar and an image of a QR code generated from the string
 * given to the Builder. create() inflates the layout, sets the title from a string resource and
 * hides the title bar's right side. It routes both the title bar's left action and the back button
 * to the same OnBackListener, which receives the builder.
 */
package cc.xiaoxi.sm_mobile.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.base.TitleLayout;
import cc.xiaoxi.sm_mobile.view.zxing.utils.QRUtil;

import com.facebook.drawee.view.SimpleDraweeView;

public class QRcodeDialog extends Dialog {
    public QRcodeDialog(Context context) {
        super(context);
    }

    public QRcodeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected QRcodeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Fixes the generic target to Builder, so back callbacks get the builder and can reach its
     * public dialog.
     */
    public static abstract class OnBackListener extends SimpleOnClickListener<Builder> {
    }

    public static class Builder {
        public QRcodeDialog dialog;
        public Button backBtn;
        private SimpleDraweeView qrcodeView;
        private View contentView;
        private int width = 500;
        private int height = 500;
        private OnBackListener onBackListener = null;
        private String codeData;
        private Context context;

        /**
         * Only stores the inputs; nothing is inflated until create().
         */
        public Builder(Context context, String codeData) {
            this.context = context;
            this.codeData = codeData;
        }

        /**
         * Makes a new dialog and view on every call and stores the dialog in the public field.
         */
        public QRcodeDialog create() {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dialog = new QRcodeDialog(context, R.style.NoTitleDialog);
            View layout = inflater.inflate(R.layout.dialog_qrcode, null);
            // Full display width and parent height, so the dialog spans the screen's width.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(Constant.DISPLAY_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
            TitleLayout titleLayout = (TitleLayout) layout.findViewById(R.id.view_title_layout);
            titleLayout.setTitle(this.context.getResources().getString(R.string.bind_qrcode));
            titleLayout.hideRightLayout();
            titleLayout.setOnOptionsListener(new TitleLayout.OptionsListener() {
                @Override
                public void onLeftListener() {
                    // The listener is read at click time, so setOnBackListener works before or
                    // after create(); with none set, back does nothing.
                    if (onBackListener != null) {
                        onBackListener.onClick(Builder.this);
                    }
                }

                @Override
                public void onRightListener() {
                }
            });
            qrcodeView = (SimpleDraweeView) layout.findViewById(R.id.qrcode_dialog_imageview);

            backBtn = (Button) layout.findViewById(R.id.qrcode_dialog_back_btn);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBackListener != null) {
                        onBackListener.onClick(Builder.this);
                    }
                }
            });

            // The bitmap is built on the calling thread, sized to display width by display height.
            qrcodeView.setImageBitmap(QRUtil.createQRImage(codeData, Constant.DISPLAY_WIDTH, Constant.DISPLAY_HEIGHT));

            return this.dialog;
        }

        public void setOnBackListener(OnBackListener onBackListener) {
            this.onBackListener = onBackListener;
        }
    }
}
