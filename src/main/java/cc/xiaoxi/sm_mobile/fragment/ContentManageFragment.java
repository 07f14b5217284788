/*
 * Shows the fragment_content_manage layout and does no setup of its own in initFragment.
 */
package cc.xiaoxi.sm_mobile.fragment;

import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.view.base.SimpleFragment;

public class ContentManageFragment extends SimpleFragment {

    @Override
    public void initFragment() {

    }

    @Override
    public int getContentResID() {
        return R.layout.fragment_content_manage;
    }
}
