/*
 * Custom title bar that inflates its own child views into itself and exposes them as public
 * fields. Taps on the left and right areas, and submitting the edit field, are forwarded to one
 * OptionsListener; when none is set they are ignored. Helper methods switch the left, right, title
 * and edit views between visible and hidden. Side areas become INVISIBLE and keep their space,
 * while the title and edit views become GONE.
 */
package cc.xiaoxi.sm_mobile.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.R;

public class TitleLayout extends RelativeLayout {

    public EditText         editView;
    public LinearLayout     leftLayout;
    public RelativeLayout   rightLayout;
    public TextView         rightText;
    public TextView         titleView;
    public ImageView        leftImage;
    public ImageView        rightImage;
    public OptionsListener  optionsListener;
    public LayoutInflater   inflater;
    private Context         context;

    public TitleLayout(Context context) {
        super(context);
        init(context);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Every constructor ends here, so the children exist whether the view is created from code or
     * from XML.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Attaching to this makes the view_title children direct content of this RelativeLayout,
        // so the findViewById calls below find them.
        inflater.inflate(R.layout.view_title, this);
        rightText = (TextView) findViewById(R.id.title_view_right_point_text);
        editView = (EditText) findViewById(R.id.title_view_editview);
        leftLayout = (LinearLayout) findViewById(R.id
                .title_view_left_layout);
        rightLayout = (RelativeLayout) findViewById(R.id
                .title_view_right_layout);
        titleView = (TextView) findViewById(R.id.title_view_text);
        leftImage = (ImageView) findViewById(R.id.title_view_left_point_image);
        rightImage = (ImageView) findViewById(R.id
                .title_view_right_point_image);

        // The listener is read at click time, so setOnOptionsListener can be called after
        // construction and still takes effect.
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsListener != null) {
                    optionsListener.onLeftListener();
                }
            }
        });

        rightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsListener != null) {
                    optionsListener.onRightListener();
                }
            }
        });

        editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME send action or a hardware Enter (its key down only); event is null
                // for plain IME actions.
                if (actionId == EditorInfo.IME_ACTION_SEND|| (event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN)) {
                    if (optionsListener!=null){
                        optionsListener.onEditorActionListener(editView.getText().toString());
                    }
                }

                // Returning false leaves the event unconsumed, so the editor's default handling of
                // the action still runs after the callback.
                return false;
            }
        });
    }

    public void setRightText(String text){
        if (!isViewEmpty(rightText)){
            rightText.setText(text);
        }
    }

    /**
     * Sets the image as the view's background, not as its source drawable.
     */
    void setLeftImage(int resID) {
        leftImage.setBackgroundResource(resID);
    }

    /**
     * Set Right Image
     * @param resID if resID<=0 ,will setBackgroundColor transparent
     */
    void setRightImage(int resID) {
        if (resID <= 0) {
            rightImage.setBackgroundColor(getResources().getColor(R
                    .color.transparent));
        } else {

            rightImage.setBackgroundResource(resID);
        }
    }

    void showLeftLayout() {
        leftLayout.setVisibility(VISIBLE);
    }

    void showRightLayout() {
        rightLayout.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the area's space in the bar, unlike the GONE used for the title and edit
     * views.
     */
    public void hideRightLayout() {
        rightLayout.setVisibility(INVISIBLE);
    }

    void hideLeftLayout() {
        leftLayout.setVisibility(INVISIBLE);
    }

    void showOptionLayout() {
        leftLayout.setVisibility(VISIBLE);
        rightLayout.setVisibility(VISIBLE);
    }

    public void hideOptionLayout() {
        leftLayout.setVisibility(INVISIBLE);
        rightLayout.setVisibility(INVISIBLE);
    }

    /**
     * Replaces any earlier listener; passing null turns all three callbacks into no-ops.
     */
    public void setOnOptionsListener(final OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    void showEditView() {
        if (!isViewEmpty(editView)) {
            editView.setVisibility(VISIBLE);
        }
    }

    void hideEditView() {
        if (!isViewEmpty(editView)) {
            editView.setVisibility(GONE);
        }
    }

    void showTitleView() {
        if (!isViewEmpty(titleView)) {
            titleView.setVisibility(VISIBLE);
        }
    }

    void hideTitleView() {
        if (!isViewEmpty(titleView)) {
            titleView.setVisibility(GONE);
        }
    }

    boolean isViewEmpty(View view) {
        return view == null;
    }

    /**
     * Subclasses must implement the two button callbacks. onEditorActionListener has an empty
     * default, so overriding it is optional; it receives the edit field's full text.
     */
    public abstract static class OptionsListener {
        public abstract void onLeftListener();

        public abstract void onRightListener();
        public void onEditorActionListener(String key){}
    }
}
