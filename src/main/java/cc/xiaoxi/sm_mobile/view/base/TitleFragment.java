/*
 * Fragment base that finds an optional TitleLayout in mView during initView and routes its left
 * and right buttons to onBack and onNext. Its title helpers do nothing when the layout is absent.
 * Unlike TitleActivity, it does not handle the edit field's submit action, so that callback keeps
 * the listener's empty default.
 */
package cc.xiaoxi.sm_mobile.view.base;

import android.view.View;

import cc.xiaoxi.sm_mobile.R;

public abstract class TitleFragment extends SimpleFragment {

    public TitleLayout titleLayout;

    @Override
    public void initView() {
        super.initView();
        // mView is already inflated here, since SimpleFragment's onCreateView calls initView after
        // inflating.
        titleLayout = (TitleLayout) mView.findViewById(R.id.view_title_layout);
        if (titleLayout != null) {
            titleLayout.setOnOptionsListener(new TitleLayout.OptionsListener() {
                @Override
                public void onLeftListener() {
                    onBack();
                }

                @Override
                public void onRightListener() {
                    onNext();
                }
            });
        }
    }

    public void onNext() {

    }

    /**
     * Both overloads end in onBack(), which is empty until a subclass overrides it.
     */
    public void onBack(View view) {
        onBack();
    }

    public void onBack(){

    }

    public void setTitle(String title) {
        if (!isTitleLayoutEmpty()){
            titleLayout.setTitle(title);
        }
    }

    public void hideOptionLayout() {
        if (!isTitleLayoutEmpty()){
            titleLayout.hideOptionLayout();
        }
    }

    public void showRightLayout(){
        if (!isTitleLayoutEmpty()){
            titleLayout.showRightLayout();
        }
    }

    /**
     * Hide Title's Right Layout
     */
    public void hideRightLayout(){
        if (!isTitleLayoutEmpty()){
            titleLayout.hideRightLayout();
        }
    }

    /**
     * Hide Title's Left Layout
     */
    public void hideLeftLayout(){
        if (!isTitleLayoutEmpty()){
            titleLayout.hideLeftLayout();
        }
    }

    /**
     * Show Title's Left Layout
     */
    public void showLeftLayout(){
        if (!isTitleLayoutEmpty()){
            titleLayout.showLeftLayout();
        }
    }

    /**
     * Set Title's Right Image
     */
    public void setRightImage(int resID){
        if (!isTitleLayoutEmpty()){
            titleLayout.setRightImage(resID);
        }
    }

    /**
     * Set Title's Right TextView's content
     */
    public void setRightText(int resID){
        // The string resource is resolved here because the layout's setter takes text.
        if (!isTitleLayoutEmpty()){
            titleLayout.setRightText(getResources().getString(resID));
        }
    }

    /**
     * Set Title's Right TextView's content
     */
    public void setRightText(String text){
        if (!isTitleLayoutEmpty()){
            titleLayout.setRightText(text);
        }
    }

    /**
     * Package-private null check shared by every helper above.
     */
    boolean isTitleLayoutEmpty(){
        return titleLayout == null;
    }

}
