/*
 * Hosts the steps of building a custom picture book as fragments in one container. It holds the
 * shared CustomBook that the steps read through getCustomBook and getBookid. initActivity picks
 * the first step: the camera for a new book or one with no pages, or the result page when pages
 * exist. Later steps are pushed with replaceMyFragment onto the back stack, and onBack pops them.
 * The ISBN and crop screens report back through onActivityResult, where an ISBN advances to the
 * book-name step.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.CustomBook;
import cc.xiaoxi.sm_mobile.crop.CropImageActivity;
import cc.xiaoxi.sm_mobile.fragment.BooknameFragment;
import cc.xiaoxi.sm_mobile.fragment.CustomBookCameraFragment;
import cc.xiaoxi.sm_mobile.fragment.ResultFragment;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.view.base.SimpleFragmentActivity;

/**
 * 自建绘本：拍照 -> 录音 -> 结果 -> ISBN -> 书名。
 * 不带参数时新建绘本（bookId 为当前时间），带 Constant.EXTRA_BOOK（CustomBook）时编辑该绘本。
 * 绘本文件放在 Constant.PATH_CUSTOM_BOOK + bookId 目录下。
 */
public class CreateBookActivity extends SimpleFragmentActivity {

    public static final int REQUEST_CREATE_ISBN = 100;
    public static final int REQUEST_CROP_IMAGE = 200;

    private CustomBook customBook;

    @Override
    public int getContentResID() {
        return R.layout.activity_createbook;
    }

    @Override
    public void initActivity() {
        customBook = (CustomBook) getIntent().getSerializableExtra(Constant.EXTRA_BOOK);
        Fragment first;
        if (customBook == null) {
            customBook = new CustomBook();
            // A new book's id is the current time in milliseconds as a decimal string, and that id
            // also names its folder.
            customBook.bookId = String.valueOf(System.currentTimeMillis());
            first = new CustomBookCameraFragment();
        } else if (customBook.items == null || customBook.items.isEmpty()) {
            first = new CustomBookCameraFragment();
        } else {
            first = new ResultFragment();
        }
        LogUtil.i("CreateBookActivity book=" + customBook);
        // The first step is added without going onto the back stack, so onBack finishes the
        // activity from it. commitAllowingStateLoss lets the commit run even after state has been
        // saved, at the cost of the change not being restored.
        fragmentManager.beginTransaction()
                .add(R.id.createbook_activity_content_layout, first)
                .commitAllowingStateLoss();
    }

    public String getBookid() {
        return customBook.bookId;
    }

    public CustomBook getCustomBook() {
        return customBook;
    }

    /**
     * 换成下一步的页面，返回键回到上一步
     */
    public void replaceMyFragment(Fragment fragment, String tag) {
        // Each step is pushed under its tag, so back undoes one step at a time; for example, after
        // two calls the stack holds two entries, and two back presses return to the first step.
        fragmentManager.beginTransaction()
                .replace(R.id.createbook_activity_content_layout, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * 返回上一步，第一步时退出
     */
    @Override
    public void onBack(View view) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("CreateBookActivity onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
        // A cancelled child activity, or one that returns no Intent, changes nothing, and the
        // current step stays shown.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CREATE_ISBN:
                // The returned ISBN is stored on the shared book before the book-name step is
                // pushed like any other step.
                customBook.ISBN = data.getStringExtra(Constant.EXTRA_BOOK_ISBN);
                replaceMyFragment(new BooknameFragment(), "bookname");
                break;
            case REQUEST_CROP_IMAGE:
                // 裁剪后的图片已覆盖原文件，页面路径不变
                LogUtil.i("CreateBookActivity crop=" + data.getStringExtra(CropImageActivity.EXTRA_SRC_PATH));
                break;
            default:
                break;
        }
    }
}
