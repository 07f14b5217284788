/*
 * Lets the user name a custom book and set its ISBN, which an ISBN lookup can fill in, then
 * packages and uploads the book. On save, onSave checks the inputs, writes a target.json listing
 * each page's picture and recording into the book's folder, and zips that folder on a worker
 * thread. The worker sends message 2 to handler, which uploads the zip through OssUtil. The
 * upload's success callback stores the returned URL in isbnBook and sends message 1, which posts
 * isbnBook through Account.pushDown. The host activity's CustomBook and the isbnBook field are the
 * state these steps share and change.
 */
package cc.xiaoxi.sm_mobile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.RContent;
import cc.xiaoxi.sm_mobile.activity.CreateBookActivity;
import cc.xiaoxi.sm_mobile.bean.CustomBook;
import cc.xiaoxi.sm_mobile.bean.IsbnBook;
import cc.xiaoxi.sm_mobile.bean.JuHeIsbn;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.utils.FileUtils;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.OssUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.utils.ZipUtil;
import cc.xiaoxi.sm_mobile.view.base.TitleFragment;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class BooknameFragment extends TitleFragment implements View.OnClickListener {
    /**
     * Host activity, cast in onCreate, so this fragment must be attached to a CreateBookActivity;
     * its CustomBook is read and written by nearly every method here.
     */
    private CreateBookActivity ui;
    private EditText et_bookname;
    private EditText et_isbn;
    private TextView tv_get_name;
    private Button bt_save;
    /**
     * Book record sent by pushDown. It is created in onCreate, then filled by loadData, onSave and
     * the upload callback, which adds the url.
     */
    private IsbnBook isbnBook;


    /**
     * Handler() binds to the Looper of the thread that builds the fragment, so message 2 from the
     * zip thread is handled there. Message 2 starts the upload, and message 1 follows only after
     * that upload succeeds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    LogUtil.i("同步数据");

                    // By now isbnBook.url holds the uploaded zip's address, set just before
                    // message 1 was sent.
                    Account.getInstance().pushDown(isbnBook, new HttpListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                            super.onSuccess(baseResponse, response);
                            // The book is marked complete and stored again only when both the
                            // parsed reply and the response are present. The activity is finished
                            // after this check in either case.
                            if (baseResponse != null && response != null) {
                                ui.getCustomBook().isComplete = true;
                                Account.getInstance().addCustomBook(ui.getCustomBook());
                                ToastUtils.showShort(getResources().getString(R.string.upload_succeed));
                            }
                            LogUtil.i("pushDown onSuccess=" + response.toString());
                            getActivity().finish();
                        }

                        @Override
                        public void onEnd(Response<BaseResponse> response) {
                            super.onEnd(response);
                            closeLoadDialog();
                        }

                        @Override
                        public void onFailure(HttpException e, Response<BaseResponse> response) {
                            super.onFailure(e, response);
                            LogUtil.i("pushDown onFailure=" + e);
                            ToastUtils.showShort(getResources().getString(R.string.upload_failure));
                        }
                    });

                    break;
                case 2:

                    // The upload runs only if the zip exists at the path the zip thread recorded.
                    // Otherwise nothing happens and no dialog is opened.
                    if (new File(ui.getCustomBook().zipUrl).exists()) {

                        final OssUtil ossUtil = new OssUtil(ui, new File(ui.getCustomBook().zipUrl), ui.getCustomBook().ISBN);

                        ossUtil.OssPost();
                        // The dialog stays open until a callback closes it: on upload failure or a
                        // missing isbnBook directly, and on success through message 1's onEnd.
                        showLoadDialog();
                        ossUtil.addOssUtilCallBack(new OssUtil.OssUtilCallBack() {
                            @Override
                            public void OssClientBackSuccess(PutObjectResult result, String ossResultUrl) {
                                if (isbnBook == null) {
                                    Toast.makeText(ui, "书本信息错误，请重新扫描ISBN", Toast.LENGTH_SHORT).show();
                                    closeLoadDialog();
                                    return;
                                }
                                // The URL must be set before message 1 is sent, because pushDown
                                // sends isbnBook as it stands then.
                                isbnBook.url = ossResultUrl;
                                handler.sendEmptyMessage(1);
                                LogUtil.i("OssClientBackSuccess:" + ossResultUrl);
                            }

                            @Override
                            public void OssClientBackFailure(PutObjectRequest request) {
                                super.OssClientBackFailure(request);
                                closeLoadDialog();
                                LogUtil.i("OssClientBackFailure:" + request);
                                ToastUtils.showShort(getResources().getString(R.string.upload_failure));
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ui = (CreateBookActivity) getActivity();

        isbnBook = new IsbnBook();
        isbnBook.isExist = false;
        isbnBook.isbn = ui.getCustomBook().ISBN;
        // The CustomBook's ISBN must already be a string of digits, or parseLong throws. For
        // example, "9787020002207" gives id 9787020002207.
        isbnBook.id = Long.parseLong(ui.getCustomBook().ISBN);
        LogUtil.i("wku", "CustomBook=" + ui.getCustomBook().toString());
        LogUtil.i("wku", "IsbnBook=" + isbnBook.toString());
        isbnBook.coverUrl = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view lookups below search mView, so they must come after this super call.
        super.onCreateView(inflater, container, savedInstanceState);

        et_bookname = (EditText) mView.findViewById(R.id.et_bookname);//书籍名字
        et_isbn = (EditText) mView.findViewById(R.id.et_isbn);//ISBN
        tv_get_name = (TextView) mView.findViewById(R.id.tv_get_name);//获取书籍名字
        bt_save = (Button) mView.findViewById(R.id.bt_save);//保存

        bt_save.setOnClickListener(this);

        // Fills the inputs from the CustomBook as soon as the views exist.
        loadData();

        return mView;
    }

    @Override
    public void initFragment() {
        setTitle(getString(R.string.custom_book));
        hideRightLayout();
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    @Override
    public void onBack() {
        super.onBack();
        // Hands back navigation to the activity as a back key press with a null KeyEvent.
        getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stores the CustomBook each time the fragment stops, so name and ISBN changes are kept
        // even if the user never saves.
        Account.getInstance().addCustomBook(ui.getCustomBook());
    }

    @Override
    public int getContentResID() {
        return R.layout.fragment_bookname;
    }

    /**
     * Copies the CustomBook's ISBN and name into isbnBook and the inputs. The name is shown only
     * if non-empty. The ISBN is shown only at exactly 13 characters, so a 10-character one leaves
     * the field unchanged. It is also called again after a successful lookup.
     */
    private void loadData() {
        LogUtil.i("loadData=" + ui.getCustomBook().toString());
        isbnBook.isbn = ui.getCustomBook().ISBN;

        isbnBook.name = ui.getCustomBook().bookName;
        if (!TextUtils.isEmpty(isbnBook.name))
            et_bookname.setText(isbnBook.name);
        if (!TextUtils.isEmpty(isbnBook.isbn) && isbnBook.isbn.length() == 13) {
            et_isbn.setText(isbnBook.isbn);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_get_name.setOnClickListener(this);
    }

    /**
     * 保存数据到本地
     */
    public void onSave() {
        String bookname = et_bookname.getText().toString().trim();//获取输入框中的书籍名称
        String inputIsbn = et_isbn.getText().toString().trim();//isbn
        // An empty ISBN input keeps the CustomBook's current ISBN; anything else must pass
        // Account.checkIsbn. An empty name stops the save with a toast.
        if (inputIsbn.equals("") || Account.getInstance().checkIsbn(inputIsbn)) {
            if (TextUtils.isEmpty(bookname)) {
                Toast.makeText(ui, "名字不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!inputIsbn.equals("")) {
                isbnBook.isbn = inputIsbn;
                ui.getCustomBook().ISBN = inputIsbn;
            }
            isbnBook.name = bookname;
            // The id is parsed from the CustomBook's ISBN, which is the typed one if given and
            // otherwise the one set in onCreate or by a lookup.
            isbnBook.id = Long.parseLong(ui.getCustomBook().ISBN);
        } else {
            Toast.makeText(ui, "请输入正确的ISBN", Toast.LENGTH_SHORT).show();
            return;
        }
        RContent mRContent = new RContent();//save目标
        ui.getCustomBook().bookName = bookname;//设置bookname
        mRContent.bookName = bookname;//设置bookname
        // The manifest is fixed to one language, Chinese, with a cover file named cover.jpg and an
        // empty author and reader.
        mRContent.cover = "cover.jpg";
        mRContent.author = "";//作者
        mRContent.audioAuthor = "";//朗读者
        mRContent.isMultiLanguage = false;
        mRContent.Lang1 = "Chinese";
        mRContent.Lang2 = "";
        mRContent.ISBN = ui.getCustomBook().ISBN;
        ArrayList<RContent.ImageItem> images = new ArrayList<RContent.ImageItem>();
        // Each entry names the page's own files (marker/<n>.jpg, sound/<n>.mp3), which keep their
        // names when an earlier page is deleted.
        for (int i = 0; i < ui.getCustomBook().items.size(); i++) {
            CustomBook.Item item = ui.getCustomBook().items.get(i);
            RContent.ImageItem ri = new RContent.ImageItem();
            // Pages are named by their list position starting at 0, so the third page is "2". The
            // picture and audio paths keep only each file's own name, under the photo and
            // recording folders.
            ri.name = String.valueOf(i);
            ri.image = CustomBookCameraFragment.PIC_DIR_NAME + "/" + new File(item.coverPath).getName();
            ri.content1 = "";
            ri.content2 = "";
            ri.audio1 = RecordFragment.AUDIO_DIR_NAME + "/" + new File(item.voicePath).getName();
            ri.audio2 = "";
            images.add(ri);
        }
        mRContent.images = images;
        String json = new Gson().toJson(mRContent);
        Log.i("xqq", "ss----" + json);
        // The manifest goes into the book's folder, which is zipped below. The size check only
        // logs and does not stop the save.
        File f = FileUtils.saveStringFile(json, Constant.PATH_CUSTOM_BOOK + ui.getCustomBook().bookId + "/target.json");
        if (f.exists() && f.length() > 0) {
            Log.i("xqq", "file--save--ok");
        }
        final File srcfile = new File(Constant.PATH_CUSTOM_BOOK + ui.getCustomBook().bookId);
        // The archive is a sibling of the folder, named by bookId with .zip added.
        final File zipFile = new File(Constant.PATH_CUSTOM_BOOK + ui.getCustomBook().bookId + ".zip");
        // Stores the book with its new name and ISBN before zipping starts.
        Account.getInstance().addCustomBook(ui.getCustomBook());
        // Zipping runs off the thread that owns handler, and results return only through the
        // message.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ZipUtil.zipFiles(srcfile, zipFile);

                    // zipUrl is set only after zipping succeeds. An IOException leaves it
                    // unchanged and sends no message, so no upload starts; the user is told.
                    ui.getCustomBook().zipUrl = Constant.PATH_CUSTOM_BOOK + ui.getCustomBook().bookId + ".zip";

                    handler.sendEmptyMessage(2);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("xqq", "zip----IOException");
                    ToastUtils.showShort(R.string.upload_failure);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Only the lookup link and the save button are wired to this listener, in onViewCreated
        // and onCreateView.
        switch (v.getId()) {
            case R.id.tv_get_name:

                findBookByIsbn();

                break;
            case R.id.bt_save:
                // isbnBook is created in onCreate, so this check guards only against it being
                // unset.
                if (isbnBook == null) {
                    ToastUtils.showShort("请点击获取书名获取书籍信息");
                    return;
                }
                onSave();

                break;

            default:
                break;
        }
    }

    //根据isbn查找书籍
    private void findBookByIsbn() {
        // The input must be 13 characters starting with 977 or 978. "9781234567897" passes, a
        // 12-character code fails the length test, and one starting 979 fails the prefix test. No
        // check digit is verified.
        String isbn = et_isbn.getText().toString().trim();
        if (TextUtils.isEmpty(isbn)) {
            Toast.makeText(ui, "请输入ISBN码", Toast.LENGTH_SHORT).show();
        } else if (!(isbn.startsWith("977") || isbn.startsWith("978")) || isbn.length() != 13) {
            Toast.makeText(ui, "请输入正确的ISBN码", Toast.LENGTH_SHORT).show();
        } else {
            Account.getInstance().querIsbnJuHe(isbn, new HttpListener<BaseResponse<JuHeIsbn>>() {
                @Override
                public void onSuccess(BaseResponse<JuHeIsbn> juHeIsbnBaseResponse, Response<BaseResponse<JuHeIsbn>> response) {
                    super.onSuccess(juHeIsbnBaseResponse, response);
                    // A non-zero error, or a reply with no data, counts as not found. Otherwise data
                    // is read directly.
                    if (juHeIsbnBaseResponse.error != 0 || juHeIsbnBaseResponse.data == null) {
                        ToastUtils.showShort(getString(R.string.tips_book_empty_input_name));
                    } else {
                        // A found book replaces the CustomBook's ISBN and name, and loadData then
                        // shows them. The ISBN field changes only if isbn13 has 13 characters.
                        ui.getCustomBook().ISBN = juHeIsbnBaseResponse.data.isbn13;
                        ui.getCustomBook().bookName = juHeIsbnBaseResponse.data.title;
                        LogUtil.i("findBookByIsbn:" + ui.getCustomBook().toString());
                        loadData();
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<BaseResponse<JuHeIsbn>> response) {
                    super.onFailure(e, response);
                    // A failed request is only logged, and the user sees no message.
                    LogUtil.i("wku", "onFailure=" + response.toString());
                }
            });
        }
    }

    /**
     * Reads a JSON reply and, when its error field reads "0", shows data.bookName and takes the
     * ISBN from the input. Any other error value gives a not-found toast, and any exception,
     * including a missing key, gives a retry toast. Toasts are posted through runOnUiThread.
     */
    private void parseUserInfo(String result) {
        try {
            Log.i("xqq", "result--json==" + result);
            JSONObject jb = new JSONObject(result);
            if (jb.getString("error").equals("0")) {
                String title = jb.getJSONObject("data").getString("bookName");
                et_bookname.setText(title);
                ui.getCustomBook().ISBN = et_isbn.getText().toString().trim();
                ui.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ui, "获取信息成功", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                ui.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(ui, "找不到内容,请手动输入", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            ui.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(ui, "获取信息失败,请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
