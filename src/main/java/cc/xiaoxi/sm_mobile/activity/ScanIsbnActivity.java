/*
 * Scans a book's ISBN with the capture base class and asks the server about it through Account.
 * The base passes the decoded text to result, which checks that it is non-empty and starts
 * queryIsbn. The reply picks a message and shows a dialog: confirm either returns the ISBN to the
 * caller with RESULT_OK or opens CreateBookActivity, and cancel resumes decoding. A failed request
 * also resumes decoding. The back key, the create-book button and confirm all close this screen
 * through onBack.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.bean.IsbnBook;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.dialog.SimpleOnClickListener;
import cc.xiaoxi.sm_mobile.view.dialog.SingleInputDialog;
import cc.xiaoxi.sm_mobile.view.zxing.MipcaActivityCapture;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;

public class ScanIsbnActivity extends MipcaActivityCapture {

    private Button createBookBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which must already have set the content view for findViewById
        // to find the create-book button.
        initActivity();
    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    private void initActivity() {
        setTitle(R.string.tips_scan_isbn);
        createBookBtn = (Button) findViewById(R.id.scanisbn_activity_create_book_btn);
        createBookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens book creation and closes the scanner, so back does not return here.
                startActivity(new Intent(ScanIsbnActivity.this, CreateBookActivity.class));
                onBack(null);
            }
        });
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_scanisbn;
    }


    @Override
    public void result(final String isbn) {
        // Empty or null text shows a tip and sends no query.
        if (TextUtils.isEmpty(isbn)) {
            Toast.makeText(this, "请扫描二维码或者输入绑定码", Toast.LENGTH_SHORT).show();
        } else {
            queryIsbn(isbn);
        }
    }

    private void queryIsbn(final String isbn) {
        Account.getInstance().queryIsbnInfo(isbn, new HttpListener<BaseResponse<IsbnBook>>() {
            @Override
            public void onSuccess(final BaseResponse<IsbnBook> isbnBookBaseResponse, Response<BaseResponse<IsbnBook>> response) {
                super.onSuccess(isbnBookBaseResponse, response);
                LogUtil.i("queryIsbn=" + isbnBookBaseResponse.data);
                final String tips;
                // Message choice: data with an isbn and a name gives add_book plus ":" and the
                // name, data with an isbn but no name gives add_book alone, and no data or no isbn
                // gives tips_book_empty.
                if (isbnBookBaseResponse.data != null && isbnBookBaseResponse.data.isbn != null) {
                    if (isbnBookBaseResponse.data.name == null) {
                        tips = getString(R.string.add_book);
                    } else {
                        tips = getString(R.string.add_book) + ":" + isbnBookBaseResponse.data.name;
                    }
                } else {
                    tips = getString(R.string.tips_book_empty);
                }
                // No dialog is shown when data is null; the empty-book message is used only when
                // data exists but has no isbn.
                if (isbnBookBaseResponse.data != null)
                    new SingleInputDialog.Builder(ScanIsbnActivity.this)
                            .setTitleText("")
                            .setMessage(false, tips)
                            .setConfirmOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                                @Override
                                public void onClick(SingleInputDialog.Builder builder) {
                                    // A reply without an isbn leads to book creation; otherwise
                                    // the scanned code goes back to the caller under EXTRA_SIBN
                                    // with RESULT_OK.
                                    if (isbnBookBaseResponse.data.isbn == null) {
                                        startActivity(new Intent(ScanIsbnActivity.this, CreateBookActivity.class));
                                    } else {
                                        Intent resultIntent = new Intent();
                                        resultIntent.putExtra("EXTRA_SIBN", isbn);
                                        setResult(RESULT_OK, resultIntent);
                                    }

                                    // Both confirm paths finish this activity.
                                    onBack(null);
                                    builder.dialog.dismiss();
                                }
                            })
                            .setCancelOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                                @Override
                                public void onClick(SingleInputDialog.Builder builder) {
                                    // Cancel keeps the scanner open and restarts decoding for the
                                    // next code.
                                    handler.restartPreviewAndDecode();
                                    builder.dialog.dismiss();
                                }
                            }).create().show();
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponse<IsbnBook>> response) {
                super.onFailure(e, response);
                LogUtil.i("queryIsbn=" + e);
                // Decoding resumes so the user can scan again.
                ToastUtils.showShort(R.string.tips_request_err);
                handler.restartPreviewAndDecode();
            }
        });
    }


    /**
     * 按钮回退
     */
    public void onBack(View view) {
        // Shared exit for the back key, the create-book button and dialog confirm; it only calls
        // finish, so any result set before it goes back to the caller.
        finish();
    }

    /**
     * 按钮搜索
     */
    public void onSearch(View view) {
        // Opens SearchIsbnActivity on top, leaving the scanner in place.
        startActivity(new Intent(this, SearchIsbnActivity.class));
    }


    /**
     * 按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to onBack, which only finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checksum over all but the last digit, with weights 1 and 3 alternating from the first. For
     * 9780306406157, the sum 93 gives 10 - 3 = 7, which matches the last digit; a sum that is a
     * multiple of 10 expects 0. Non-digits throw, and an empty string fails on the last-index read.
     */
    private boolean checkResult(String rawResult) {
        boolean isValid = false;
        char[] digits = rawResult.toCharArray();
        int sum = 0;
        for (int i = 0; i < digits.length - 1; i++) {
            if (i % 2 == 0) {
                sum = (sum + this.char2int(digits[i]));
            } else {
                sum = (sum + 3 * this.char2int(digits[i]));
            }
        }

        if (this.char2int(digits[digits.length - 1]) == (10 - sum % 10) % 10) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Parses one character as a decimal digit; anything else throws NumberFormatException.
     */
    public int char2int(char c) {
        return Integer.parseInt(String.valueOf(c));
    }


}
