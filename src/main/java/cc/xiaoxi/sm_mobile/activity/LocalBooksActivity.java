/*
 * Searches the books cached on the bound device by name. The title bar becomes a text field with a
 * search label on the right. onNext, which reads getEditText, and onEditor both pass the key to
 * onSearch. onSearch refills dataBooks with the matching books and passes that list to the
 * BookAdapter.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.BookAdapter;
import cc.xiaoxi.sm_mobile.bean.BookInfo;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;

import java.util.ArrayList;

public class LocalBooksActivity extends TitleActivity {

    private ListView contentView;
    private BookAdapter dataAdapter;
    /**
     * Reused across searches: onSearch clears and refills this same list and passes it to the
     * adapter each time.
     */
    private ArrayList<BookInfo> dataBooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataBooks = new ArrayList<>();
    }

    @Override
    public void onNext() {
        super.onNext();
        onSearch(getEditText());
    }

    @Override
    public void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void onEditor(String key) {
        super.onEditor(key);
        onSearch(key);
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_localbooks;
    }

    @Override
    public void initActivity() {
        showTitleEdit(getResources().getString(R.string.tips_input_bookname));
        setRightText(R.string.search);
        setRightImage(0);

        contentView = (ListView) findViewById(R.id.localbooks_activity_content_view);
        dataAdapter = new BookAdapter(LocalBooksActivity.this,0);
        contentView.setAdapter(dataAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    private void onSearch(String key) {
        LogUtil.i("onSearch=" + key);
        if (key == null) {
            ToastUtils.showShort(R.string.tips_bookname_cannot_empty);
        } else {
            // With no device info or no book list the search does nothing, and the list keeps its
            // previous results.
            if (Account.getInstance().mDeviceInfo == null || Account.getInstance().mDeviceInfo.books == null) {
            } else {
                dataBooks.clear();
                for (int index = 0; index < Account.getInstance().mDeviceInfo.books.size(); index++) {
                    // Matching is a case-sensitive substring test on bookName, so a key of "Tom"
                    // finds "Tom Sawyer" but not "tom sawyer".
                    if (Account.getInstance().mDeviceInfo.books.get(index).bookName.contains(key)) {
                        dataBooks.add(Account.getInstance().mDeviceInfo.books.get(index));
                    }
                }
                // With no match a toast says the book was not found. The adapter still receives
                // the empty list, which clears the old results.
                if (dataBooks.size() <= 0) ToastUtils.showShort("找不到这本书");
                dataAdapter.updata(dataBooks);
            }
        }
    }

}
