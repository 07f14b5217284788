/*
 * Searches the music catalogue by name and pages through the results. The button in initActivity
 * hides the keyboard, stores the typed text as key and resets paging. search then posts a form
 * request through the shared LiteHttp client, and its callback stores totalPages and hands the
 * page's items to the adapter. Each pull-up on the list moves pageIndex one page forward and calls
 * search again. So key, pageIndex and totalPages are state shared by the button, the pull-up
 * handler and the response callbacks, each of which reads or changes them.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cc.xiaoxi.sm_mobile.Common.Api;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.MusicStoreAdapter;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.PageMusicInfo;
import cc.xiaoxi.sm_mobile.bean.response.PageMusicResponse;
import cc.xiaoxi.sm_mobile.utils.CheckUtil;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.SimpleActivity;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshBase;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicSearchActivity extends SimpleActivity {

    private EditText inputEdit;
    private Button searchBtn;
    private PullToRefreshListView musicListView;
    private MusicStoreAdapter musicAdapter;
    private ArrayList<MusicInfo> musics;
    private String key;
    /**
     * Zero-based page number sent to the server; it moves forward on pull-up and goes back to 0
     * for a new search.
     */
    private int pageIndex = 0;
    /**
     * Sent as typeId in every search; nothing shown here changes it from 0.
     */
    private int typeId = 0;
    /**
     * Taken from the last successful response and cleared by a new search; while it is 0, every
     * pull-up stays on the current page and shows the last-page tip.
     */
    private int totalPages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        musics = new ArrayList<>();

    }

    @Override
    public void initActivity() {
        musicListView = (PullToRefreshListView) findViewById(R.id.musicsearch_activity_content_listview);
        inputEdit = (EditText) findViewById(R.id.musicsearch_activity_title_editview);
        searchBtn = (Button) findViewById(R.id.musicsearch_activity_search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEdit(inputEdit);
                key = inputEdit.getText().toString();
                // Both counters are reset before search so the reply is treated as page 0 and
                // replaces the old rows. totalPages stays 0 until that reply arrives, so a pull-up
                // before then only shows the last-page tip.
                pageIndex = 0;
                totalPages = 0;
                search();
            }
        });
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showEdit(event, inputEdit);
                // Returning true consumes the touch, so the EditText's default touch handling does
                // not run and only showEdit reacts to it.
                return true;
            }
        });
        musicAdapter = new MusicStoreAdapter(this);
        musicListView.setAdapter(musicAdapter);
        musicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // The index is moved first and then checked against totalPages. With totalPages 3
                // and pageIndex 2, it becomes 3, which fails 3 < 3, so it goes back to 2 and the
                // tip shows. With pageIndex 1 it becomes 2 and page 2 is requested.
                pageIndex++;
                if (pageIndex >= totalPages) {
                    pageIndex--;
                    ToastUtils.showShort(getResources().getString(R.string.tips_page_max));
                } else {
                    search();
                }
                // The refresh indicator is closed one second after the pull in both branches,
                // whether or not the request has answered.
                musicListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        musicListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_musicsearch;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 搜索资源
     */
    private void search() {
        // key is read only when the button is pressed, so pull-ups keep searching the text of the
        // last button press; an empty key shows a tip and sends nothing.
        if (CheckUtil.isEmpty(key)) {
            ToastUtils.showShort(R.string.tips_bookname_cannot_empty);
        } else {
            // Form fields are all strings; the page size is fixed at 30 here, while the
            // server-reported totalPages alone bounds pull-up.
            HashMap<String, String> params = new HashMap<>();
            params.put("pageIndex", "" + pageIndex);
            params.put("typeId", "" + typeId);
            params.put("orderId", "1");
            params.put("pageSize", "30");
            params.put("musicName", "" + key);
            CommonUtil.getInstance().mLiteHttp.executeAsync(new JsonAbsRequest<PageMusicResponse>(Api.API_MUSIC_SEARCH) {
            }.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<PageMusicResponse>() {
                @Override
                public void onSuccess(PageMusicResponse musicResponse, Response<PageMusicResponse> response) {
                    super.onSuccess(musicResponse, response);
                    LogUtil.i("requestClassifyData=" + musicResponse.toString());
                    PageMusicInfo pageMusics = musicResponse.data;
                    LogUtil.i("pageMusics=" + pageMusics.toString());
                    // Storing totalPages here is what lets the next pull-up pass the check in the
                    // refresh listener.
                    totalPages = musicResponse.data.totalPages;
                    // The first page replaces the rows; later pages are appended.
                    musicAdapter.updata(pageMusics.content, pageIndex == 0);
                }

                @Override
                public void onFailure(HttpException e, Response<PageMusicResponse> response) {
                    super.onFailure(e, response);
                    LogUtil.i("requestClassifyData=" + e);
                    // A failed later page is asked for again on the next pull-up.
                    if (pageIndex > 0) pageIndex--;
                    ToastUtils.showShort(R.string.tips_request_err);
                }

                @Override
                public void onStart(AbstractRequest<PageMusicResponse> request) {
                    super.onStart(request);
                }

                @Override
                public void onEnd(Response<PageMusicResponse> response) {
                    super.onEnd(response);
                }
            }).setHttpBody(new UrlEncodedFormBody(params)));
        }
    }
}
