/*
 * Picks the ISBN for a custom book. When Account holds a device with a MAC, it computes a
 * generated number up front and shows it in the tips; otherwise it shows the no-device tip. On
 * confirm, an empty field takes the generated number, while typed input must be all digits and
 * pass Account.checkIsbn. A valid ISBN returns with RESULT_OK under Constant.EXTRA_BOOK_ISBN;
 * anything else shows an error toast and keeps the screen open.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;

/**
 * 自建绘本的ISBN：可输入书上的ISBN，不输入则用 Account.createBookIsbn() 生成的编号。
 * 结果以 Constant.EXTRA_BOOK_ISBN 返回（RESULT_OK）
 */
public class CreateIsbnActivity extends TitleActivity {

    private EditText isbnEdit;
    private TextView tipsText;
    /**
     * 自动生成的编号，没有设备（MAC）时为null
     */
    private String createdIsbn;

    @Override
    public int getContentResID() {
        return R.layout.activity_createisbn;
    }

    @Override
    public void initActivity() {
        setTitle(R.string.createisbn_title);
        hideRightLayout();
        isbnEdit = (EditText) findViewById(R.id.createisbn_activity_isbn_edit);
        tipsText = (TextView) findViewById(R.id.createisbn_activity_tips_text);
        findViewById(R.id.createisbn_activity_confirm_btn).setOnClickListener(this);

        Account account = Account.getInstance();
        // Short-circuit order matters: mDeviceInfo.mac is read only after isDeviceNull() returns
        // false.
        if (!account.isDeviceNull() && account.mDeviceInfo.mac != null) {
            createdIsbn = account.createBookIsbn();
            tipsText.setText(getString(R.string.createisbn_tips, createdIsbn));
        } else {
            tipsText.setText(R.string.createisbn_tips_no_device);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createisbn_activity_confirm_btn:
                onConfirm();
                break;
            default:
                break;
        }
    }

    private void onConfirm() {
        // Input is trimmed, so a field of only spaces counts as empty and takes the generated
        // number; with no device that number is null, and the error toast shows.
        String input = isbnEdit.getText().toString().trim();
        String isbn;
        if (input.equals("")) {
            isbn = createdIsbn;
        } else if (TextUtils.isDigitsOnly(input) && Account.getInstance().checkIsbn(input)) {
            isbn = input;
        } else {
            isbn = null;
        }
        if (isbn == null) {
            ToastUtils.showShort(R.string.createisbn_isbn_error);
            return;
        }
        LogUtil.i("CreateIsbnActivity isbn=" + isbn);
        setResult(RESULT_OK, new Intent().putExtra(Constant.EXTRA_BOOK_ISBN, isbn));
        finish();
    }
}
