/*
 * Activity base that finds an optional TitleLayout in initView. It connects the layout's left
 * button to onBack, its right button to onNext and its edit field's submit to onEditor. Every
 * title helper first checks that the layout was found, so screens without a title bar can call
 * them and nothing happens; getEditText returns null in that case.
 */
package cc.xiaoxi.sm_mobile.view.base;

import cc.xiaoxi.sm_mobile.R;

public abstract class TitleActivity extends SimpleActivity {

    public TitleLayout titleLayout;

    /**
     * Created with the activity and handed to the title layout in initView; its callbacks route to
     * methods that subclasses override.
     */
    private TitleLayout.OptionsListener optionsListener  = new TitleLayout
    .OptionsListener() {
        @Override
        public void onLeftListener() {
            onBack();
        }

        @Override
        public void onRightListener() {
            onNext();
        }

        @Override
        public void onEditorActionListener(String key) {
            super.onEditorActionListener(key);
            onEditor(key);
        }
    };

    /**
     * Receives the edit field's text when the user submits; empty by default.
     */
    public void onEditor(String key){
    }

    @Override
    public void initView() {
        super.initView();
        // initView runs after setContentView in onCreate, so the lookup sees the inflated layout;
        // the result is null when the layout has no title bar.
        titleLayout = (TitleLayout) findViewById(R.id
                .view_title_layout);
        if (titleLayout != null) {
            titleLayout.setOnOptionsListener(optionsListener);
        }
    }

    /**
     * Overrides Activity.setTitle(int) so that a string resource goes to the custom title bar
     * through setTitle(String).
     */
    @Override
    public void setTitle(int resID) {
        setTitle(getResources().getString(resID));
    }

    public void setTitle(String title) {
        if (!isViewEmpty(titleLayout)){
            titleLayout.setTitle(title);
        }
    }

    public void setLeftImage(int resID) {
        if (!isViewEmpty(titleLayout)){
            titleLayout.setLeftImage(resID);
        }
    }

    public void setRightImage(int resID) {
        if (!isViewEmpty(titleLayout)){
            titleLayout.setRightImage(resID);
        }
    }

    public void setRightText(int resID) {
        if (!isViewEmpty(titleLayout)){
            titleLayout.setRightText(getResources().getString(resID));
        }
    }

    public void showLeftLayout() {
        if (!isViewEmpty(titleLayout)){
            titleLayout.showLeftLayout();
        }
    }

    public void showRightLayout() {
        if (!isViewEmpty(titleLayout)){
            titleLayout.showRightLayout();
        }
    }

    public void showOptionLayout() {
        if (!isViewEmpty(titleLayout)){
            titleLayout.showOptionLayout();
        }
    }

    public void hideOptionLayout() {
        if (!isViewEmpty(titleLayout)){
            titleLayout.hideOptionLayout();
        }
    }

    public void hideRightLayout() {
        if (!isViewEmpty(titleLayout)) {
            titleLayout.hideRightLayout();
        }
    }

    public void hideLeftLayout() {
        if (!isViewEmpty(titleLayout)) {
            titleLayout.hideLeftLayout();
        }
    }

    /**
     * Sets the hint, then swaps the title text for the edit field: the field is shown and the
     * title is hidden.
     */
    public void showTitleEdit(String hintText) {
        if (!isViewEmpty(titleLayout)) {
            titleLayout.editView.setHint(hintText);
            showTitleEdit();
        }
    }

    public void showTitleEdit(){
        if (!isViewEmpty(titleLayout)) {
            titleLayout.showEditView();
            titleLayout.hideTitleView();
        }
    }

    /**
     * Reverse of showTitleEdit: the title is shown and the edit field is gone.
     */
    public void showTitleView() {
        if (!isViewEmpty(titleLayout)) {
            titleLayout.showTitleView();
            titleLayout.hideEditView();
        }
    }

    public String getEditText() {
        return isViewEmpty(titleLayout)?null:titleLayout.editView.getText().toString();
    }

    public void clearEditText() {
        if (!isViewEmpty(titleLayout)) {
            titleLayout.editView.setText("");
        }
    }
}
