/*
 * Lists the device's items of one music type, given as the Serializable "EXTRA_TYPE" extra.
 * loadData picks the matching list from Account.mDeviceInfo, sets the title for that type and
 * hands the list to the adapter, and the list is reloaded whenever "ACTION_DATA_MUSICS_CHANGED" is
 * broadcast. The adapter is attached to the list only after the ad view has been laid out, because
 * it needs that view's height, and the right option opens XimalayaAlbumActivity for the same type.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.adapter.MusicAdapter;
import cc.xiaoxi.sm_mobile.bean.MusicType;
import cc.xiaoxi.sm_mobile.view.base.TitleActivity;
import cc.xiaoxi.sm_mobile.view.pulltorefresh.PullToRefreshListView;

public class MusicActivity extends TitleActivity {

    private ImageView adView;
    private PullToRefreshListView musicListView;
    private MusicAdapter musicAdapter;
    private MusicType musicType;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ACTION_DATA_MUSICS_CHANGED")){
                loadData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so musicType is set ahead of any work the base class does
        // there; initActivity and loadData dereference it, so a missing extra makes them fail.
        musicType = (MusicType)getIntent().getSerializableExtra("EXTRA_TYPE");
        super.onCreate(savedInstanceState);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("ACTION_DATA_MUSICS_CHANGED");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mReceiver, iFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void initActivity() {
        adView = (ImageView) findViewById(R.id.music_activity_content_xmyl);
        musicListView = (PullToRefreshListView) findViewById(R.id.music_activity_content_listview);
        // The adapter is created with the type's code, so it knows which kind of list it holds.
        musicAdapter = new MusicAdapter(musicType.type, this);

        ViewTreeObserver vto = adView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The adapter needs the ad view height, so attach it after layout
                adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                musicAdapter.setAdViewHeight(adView.getHeight());
                musicListView.setAdapter(musicAdapter);
            }
        });

        setTitle(getString(R.string.music));
        showOptionLayout();
        setRightImage(R.drawable.add_btn_selector);
        // Fills the adapter before it is attached; the rows appear once the layout callback sets
        // the adapter on the list.
        loadData();
    }

    @Override
    public void onNext() {
        super.onNext();
        // The album screen gets the same type, so anything added there belongs to this list.
        startActivity(new Intent(this, XimalayaAlbumActivity.class).putExtra("EXTRA_TYPE",musicType));
    }

    private void loadData() {
        // Needs Account.mDeviceInfo to be non-null; a type outside these four constants leaves
        // both the title and the adapter unchanged.
        switch (musicType.type) {
            case Constant.MUSIC_TYPE_MUSIC:
                // The type-specific title replaces the general music title set in initActivity.
                setTitle(getString(R.string.music_type_1));
                musicAdapter.updata(Account.getInstance().mDeviceInfo.music);
                break;
            case Constant.MUSIC_TYPE_STORY:
                setTitle(getString(R.string.music_type_2));
                musicAdapter.updata(Account.getInstance().mDeviceInfo.story);
                break;
            case Constant.MUSIC_TYPE_ENGLISH:
                setTitle(getString(R.string.music_type_3));
                musicAdapter.updata(Account.getInstance().mDeviceInfo.english);
                break;
            case Constant.MUSIC_TYPE_POETRY:
                setTitle(getString(R.string.music_type_4));
                musicAdapter.updata(Account.getInstance().mDeviceInfo.poetry);
                break;
        }
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_music;
    }

    @Override
    public void onClick(View v) {

    }
}
