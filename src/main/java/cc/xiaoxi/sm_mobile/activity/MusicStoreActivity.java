/*
 * Lists one catalogue type of audio page by page and marks the items the device already holds. The
 * type comes from the launching intent, picks the title and is sent as typeId; initActivity wires
 * the views and makes the first request for page 0. requestData posts a form through the shared
 * LiteHttp client. On success, when the account has device info, isDown checks the page against
 * the matching device list; then totalPages is stored and the items go to the adapter. Pull-up
 * advances pageIndex within totalPages and requests again, and the search button opens
 * MusicSearchActivity.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Api;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.MusicStoreAdapter;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.PageMusicInfo;
import cc.xiaoxi.sm_mobile.bean.response.PageMusicResponse;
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

public class MusicStoreActivity extends SimpleActivity {

    private TextView titleView;
    private Button searchBtn;
    private PullToRefreshListView contentListView;
    private MusicStoreAdapter musicAdapter;
    /**
     * Catalogue type from the EXTRA_TYPE extra, 0 when absent; it sets the title and typeId and
     * chooses the device list used in onSuccess.
     */
    private int type;
    private int pageIndex = 0;
    /**
     * Sent unchanged as pageSize with every request; only pageIndex moves.
     */
    private int pageSize = 30;
    /**
     * Taken from the last successful reply and 0 until the first one arrives, so a pull-up before
     * then stays on page 0 and shows the last-page tip.
     */
    private int totalPages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The type is read before super.onCreate, which runs initActivity, so the title switch
        // and the first request there already see it.
        type = getIntent().getIntExtra("EXTRA_TYPE", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initActivity() {
        contentListView = (PullToRefreshListView) findViewById(R.id
                .musicstore_activity_content_listview);
        titleView = (TextView) findViewById(R.id.musicstore_activity_title_textview);
        searchBtn = (Button) findViewById(R.id.musicstore_activity_search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicStoreActivity.this, MusicSearchActivity.class));
            }
        });
        contentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Advance, then check. With totalPages 2 and pageIndex 1, the index becomes 2,
                // fails 2 < 2 and returns to 1 with the tip; from 0 it becomes 1 and that page is
                // requested.
                pageIndex++;
                if (pageIndex >= totalPages) {
                    pageIndex--;
                    ToastUtils.showShort(getResources().getString(R.string.tips_page_max));
                } else {
                    requestData();
                }
                // Closes the refresh indicator after one second in both branches, whatever happens
                // to the request.
                contentListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        // A type outside the four constants leaves the title untouched but still loads data with
        // that typeId.
        switch (type) {
            case Constant.MUSIC_TYPE_MUSIC:
                titleView.setText(getString(R.string.music_type_1));
                break;
            case Constant.MUSIC_TYPE_STORY:
                titleView.setText(getString(R.string.music_type_2));
                break;
            case Constant.MUSIC_TYPE_ENGLISH:
                titleView.setText(getString(R.string.music_type_3));
                break;
            case Constant.MUSIC_TYPE_POETRY:
                titleView.setText(getString(R.string.music_type_4));
                break;
            default:
                break;
        }
        musicAdapter = new MusicStoreAdapter(this);
        contentListView.setAdapter(musicAdapter);
        // The first load uses pageIndex 0; the refresh listener is already set, so pull-ups are
        // accepted even before this request answers.
        requestData();
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_musicstore;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 按当前类型(0-音乐,1-故事,2-英语,3-诗词)分页请求列表
     */
    private void requestData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", "" + pageIndex);
        params.put("typeId", "" + type);
        params.put("orderId", "1");
        params.put("pageSize", "" + pageSize);
        CommonUtil.getInstance().mLiteHttp.executeAsync(new JsonAbsRequest<PageMusicResponse>(
                Api.API_MUSIC) {
        }.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<PageMusicResponse>() {
            @Override
            public void onSuccess(PageMusicResponse musicResponse, Response<PageMusicResponse>
                    response) {
                super.onSuccess(musicResponse, response);
                LogUtil.i("requestClassifyData=" + musicResponse.toString());
                PageMusicInfo pageMusics = musicResponse.data;
                LogUtil.i("pageMusics=" + pageMusics.toString());
                // Each known type is matched against its own device list; a story page, for
                // example, is checked only against mDeviceInfo.story.
                if (Account.getInstance().mDeviceInfo != null) {
                    switch (type) {
                        case Constant.MUSIC_TYPE_MUSIC:
                            pageMusics.content = isDown(Account.getInstance().mDeviceInfo.music,
                                    pageMusics.content);
                            break;
                        case Constant.MUSIC_TYPE_STORY:
                            pageMusics.content = isDown(Account.getInstance().mDeviceInfo.story,
                                    pageMusics.content);
                            break;
                        case Constant.MUSIC_TYPE_ENGLISH:
                            pageMusics.content = isDown(Account.getInstance().mDeviceInfo.english,
                                    pageMusics.content);
                            break;
                        case Constant.MUSIC_TYPE_POETRY:
                            pageMusics.content = isDown(Account.getInstance().mDeviceInfo.poetry,
                                    pageMusics.content);
                            break;
                        default:
                            break;
                    }
                }
                // With no device info the page is shown unmarked.
                totalPages = musicResponse.data.totalPages;
                // Content passes through isDown only for the four known types when device info
                // exists; otherwise it reaches the adapter as received, null included.
                musicAdapter.updata(pageMusics.content);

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

    /**
     * Marks each item in content whose Mp3Name matches a local item as downloaded. With no local
     * list, content is returned unmarked; a null content becomes an empty list.
     */
    private ArrayList<MusicInfo> isDown(ArrayList<MusicInfo> local, ArrayList<MusicInfo> content) {
        // Both lists must be present to mark anything. Every local name is compared with every
        // content item, so the cost is local size times content size, and a name present twice in
        // content marks both copies.
        if (content != null && local != null) {
            for (int i = 0; i < local.size(); i++) {
                for (int j = 0; j < content.size(); j++) {
                    // equals is called on the local item's Mp3Name, so local names must be
                    // non-null. A match only ever sets isDown to true and never clears a flag the
                    // item already carries. With local [A, B] and content [B, C], only B is
                    // marked.
                    if (local.get(i).Mp3Name.equals(content.get(j).Mp3Name)) {
                        content.get(j).isDown = true;
                    }
                }
            }
        } else if (content == null) {
            content = new ArrayList<>();
        }

        return content;
    }
}
