/*
 * Lists audio albums from the Ximalaya SDK for category "6", filtered by the MusicType that
 * initData reads from the launching intent. onCreate initializes the SDK, picks a tag label and
 * loads page 1. requestAlbumList sends the query, and its callback keeps the latest response in
 * mAlbumList and appends that page's albums to AlbumAdapter. Pulling up requests the next page
 * until the reported total is reached. Tapping a row opens XimalayaTracksActivity with that album,
 * and onNext opens XimalayaSearchActivity.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.SimpleAdapter;
import cc.xiaoxi.sm_mobile.bean.MusicType;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshBase;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaAlbumActivity extends TitleActivity {

    private MusicType musicType;

    private CommonRequest mXimalaya;
    private String mAppSecret = "YOUR_XIMALAYA_APP_SECRET";
    private final String categoryID = "6";

    private final String TAG_NAME_MUSIC = "儿歌大全";
    private final String TAG_NAME_STORY = "爱听故事";
    private final String TAG_NAME_ENGLISH = "英文磨耳朵";
    private final String TAG_NAME_POETRY = "国学启蒙";

    /**
     * 1-based page number of the most recent request. It is raised before a pull-up request and
     * lowered again if that request fails.
     */
    private int page = 1;

    private PullToRefreshListView albumListView;
    private AlbumAdapter albumAdapter;

    private AlbumList mAlbumList;

    private String tagName = "";

    /**
     * Controls the loading dialog: it shows for requests until the first success, then no more.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化喜马拉雅SDK
        mXimalaya = CommonRequest.getInstanse();
        mXimalaya.init(this, mAppSecret);
        // musicType.type 0 to 3 selects a tag label. Any other value leaves tagName empty.
        switch (musicType.type) {
            case Constant.MUSIC_TYPE_MUSIC:
                tagName = TAG_NAME_MUSIC;
                break;
            case Constant.MUSIC_TYPE_STORY:
                tagName = TAG_NAME_STORY;
                break;
            case Constant.MUSIC_TYPE_ENGLISH:
                tagName = TAG_NAME_ENGLISH;
                break;
            case Constant.MUSIC_TYPE_POETRY:
                tagName = TAG_NAME_POETRY;
                break;
            default:
                break;
        }
        // 请求专辑列表
        requestAlbumList();
    }

    @Override
    public void initData() {
        super.initData();
        musicType = (MusicType) getIntent().getSerializableExtra("EXTRA_TYPE");
    }

    @Override
    public void initActivity() {
        setTitle(musicType.name);
        showOptionLayout();
        setRightImage(R.drawable.search_btn_selector);

        albumListView = (PullToRefreshListView) findViewById(R.id.ximalaya_album_activity_listview);
        albumAdapter = new AlbumAdapter(this);
        albumListView.setAdapter(albumAdapter);
        // 上拉加载更多监听
        albumListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mAlbumList holds the last successful response, and pull-up loads nothing until
                // one has come. Loading stops at the last page it reports.
                if (mAlbumList != null) {
                    // With getTotalPage() of 3: at page 3 only the max-page toast shows; at page
                    // 2, page becomes 3 and a request goes out.
                    if (page >= mAlbumList.getTotalPage()) {
                        ToastUtils.showShort(getString(R.string.tips_page_max));
                    } else {
                        page++;
                        requestAlbumList();
                    }
                }
                // The refresh indicator closes after one second whether or not the request has
                // returned.
                albumListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        albumListView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
        // ListView点击监听
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one before indexing the adapter, so
                // position 1 gives album 0.
                LogUtil.i("onItemClick=" + albumAdapter.getItem(position - 1).toString());
                startActivity(new Intent(XimalayaAlbumActivity.this, XimalayaTracksActivity.class)
                        .putExtra("EXTRA_DATA", albumAdapter.getItem(position - 1))
                        .putExtra("EXTRA_TYPE", musicType));
            }
        });
    }

    @Override
    public void onNext() {
        super.onNext();
        // Search gets the same category id and music type as this list.
        startActivity(new Intent(this, XimalayaSearchActivity.class)
                .putExtra("EXTRA_DATA", categoryID)
                .putExtra("EXTRA_TYPE", musicType));
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_ximalaya_album;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Stored as the row's tag, so findViewById runs once per inflated row rather than on each
     * reuse.
     */
    class ViewHelper {
        SimpleDraweeView icon;
        TextView name;

        public ViewHelper(View view) {
            icon = (SimpleDraweeView) view.findViewById(R.id.xmlyalbum_view_item_icon);
            name = (TextView) view.findViewById(R.id.xmlyalbum_view_item_name);
        }
    }

    class AlbumAdapter extends SimpleAdapter {
        List<Album> albums = new ArrayList<>();

        public AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Album getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHelper vHelper;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_xmlyalbum_item, parent, false);
                vHelper = new ViewHelper(convertView);
                convertView.setTag(vHelper);
            } else {
                vHelper = (ViewHelper) convertView.getTag();
            }

            vHelper.name.setText(albums.get(position).getAlbumTitle());
            // The small cover URL is parsed and loaded by the Fresco drawee view.
            vHelper.icon.setImageURI(Uri.parse(albums.get(position).getCoverUrlSmall()));

            return convertView;
        }

        /**
         * Appends rather than replaces, so each loaded page adds rows below the earlier ones. A
         * null list is ignored and causes no refresh.
         */
        public void updata(List<Album> albums) {
            if (this.albums == null) {
                this.albums = new ArrayList<>();
            }
            if (albums != null) {
                this.albums.addAll(albums);
                notifyDataSetChanged();
            }
        }
    }

    public void requestAlbumList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", categoryID);
        map.put("calc_dimension", "1");
        // The tag sent comes from musicType.ximalayaName; tagName set in onCreate does not go into
        // the query.
        map.put("tag_name", musicType.ximalayaName);
        // The SDK takes every parameter as a string, so the page number is concatenated into one.
        map.put("page", page + "");
        if (isFirstLoad) {
            showLoadDialog();
        }
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {

            @Override
            public void onSuccess(AlbumList albumList) {
                for (int i = 0; i < albumList.getAlbums().size(); i++) {
                    LogUtil.i("requestAlbumList=" + albumList.getAlbums().get(i).toString());
                }
                mAlbumList = albumList;
                // Adds this page's albums to the rows already shown.
                albumAdapter.updata(albumList.getAlbums());
                if (isFirstLoad) {
                    isFirstLoad = false;
                    closeLoadDialog();
                }
            }

            @Override
            public void onError(int code, String message) {
                // isFirstLoad stays true after an error, so the next request shows the dialog
                // again. A later page that failed is asked for again on the next pull-up.
                closeLoadDialog();
                if (page > 1) page--;
                ToastUtils.showShort(getString(R.string.tips_request_err));
            }
        });
    }

}
