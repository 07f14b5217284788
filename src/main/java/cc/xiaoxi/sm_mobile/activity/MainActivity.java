/*
 * Main screen with three footer tabs (books, music and "my"), each backed by one fragment shown in
 * the content container. showFragment first resets every tab to its unselected look with
 * initNavView, then replaces the container content with the chosen fragment and highlights that
 * tab; footer clicks and the device-info broadcast both lead there. onCreate opens the books tab,
 * registers the broadcast receiver and starts the XiMessage recipients task on this phone's IP and
 * MessageAssist.PORT, and onDestroy undoes both. The footer's laid-out size is written to
 * Constant, and activity results are passed on to every fragment created so far.
 */
package cc.xiaoxi.sm_mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.xiaoxi.lib.messaging.MessageAssist;
import cc.xiaoxi.lib.messaging.XiMessage;
import cc.xiaoxi.lib.messaging.bean.SocketHost;
import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.Common.Constant;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.fragment.DeviceBooksFragment;
import cc.xiaoxi.sm_mobile.fragment.DeviceMusicFragment;
import cc.xiaoxi.sm_mobile.fragment.MyFragment;
import cc.xiaoxi.sm_mobile.fragment.XimalayaFragment;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.PhoneUtil;
import cc.xiaoxi.sm_mobile.view.base.SimpleFragmentActivity;
import cc.xiaoxi.sm_mobile.view.dialog.SimpleOnClickListener;
import cc.xiaoxi.sm_mobile.view.dialog.SingleInputDialog;

public class MainActivity extends SimpleFragmentActivity implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private int drawableW = 60;
    private int drawableH = 60;
    private ImageView bookBtn, musicBtn, myBtn;
    private LinearLayout bookLayout, musicLayout, myLayout, footerLayout;
    private TextView bookText, musicText, myText;
    /**
     * Starts as the books layout id, which onCreate passes to showFragment to open the books tab
     * first.
     */
    private int currentView = R.id.main_activity_bookstore_layout;
    /**
     * Fragments are created lazily and kept in these fields, so switching back to a tab reuses the
     * same instance.
     */
    private DeviceBooksFragment bookFragment;
    private DeviceMusicFragment musicFragment;
    private XimalayaFragment ximalayaFragment;
    private MyFragment myFragment;
    /**
     * When device info changes, the screen goes back to the books tab. On a device's first
     * connection it also shows a one-time notice, and confirming it clears the first-connection
     * flag in the stored account.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for this action only; the check keeps other intents from
            // switching tabs.
            if (intent.getAction().equals("ACTION_DATA_DEVINFO_CHANGED")) {
                MainActivity.this.showFragment(R.id.main_activity_bookstore_layout);
                if(Account.getInstance().mDeviceInfo!=null&&Account.getInstance().mDeviceInfo.isFirst) {
                    new SingleInputDialog.Builder(MainActivity.this)
                            .setMessage("绘本精灵联网成功，已将默认书单和音乐列表推送至设备")
                            .setConfirmOnClickListener(new SimpleOnClickListener<SingleInputDialog.Builder>() {
                                @Override
                                public void onClick(SingleInputDialog.Builder dialog) {
                                    // The flag is cleared and saved locally with
                                    // updataUserInfo, so the notice does not appear again.
                                    Account.getInstance().mDeviceInfo.isFirst = false;
                                    Account.getInstance().updataUserInfo(null);
                                    dialog.dialog.dismiss();
                                }
                            }).setTitleText(R.string.tips).create().show();
                }
                LogUtil.i("Constant.ACTION_ACCOUNT_DATA_CHANGED");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showFragment dereferences the nav views that initActivity looks up, so it needs
        // initActivity to have run already.
        showFragment(currentView);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("ACTION_DATA_DEVINFO_CHANGED");
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or the unregister throws.
        registerReceiver(mReceiver, iFilter);
        // The recipients task is opened here on the phone's own host IP and the shared port, and
        // closed in onDestroy.
        XiMessage.getInstance().keepRecipientsTask(this,new SocketHost()
                        .setIp(PhoneUtil.getHostIP())
                        .setPort(MessageAssist.PORT)
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        XiMessage.getInstance().closeRecipientsTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onBack(View view) {
        // Back from the main screen finishes the activity instead of going to another screen.
        finish();
    }

    @Override
    public void initActivity() {
        footerLayout = (LinearLayout)findViewById(R.id.main_activity_footer_layout);
        myLayout = (LinearLayout) findViewById(R.id.main_activity_mymanage_layout);
        musicLayout = (LinearLayout) findViewById(R.id.main_activity_musicstore_layout);
        bookLayout = (LinearLayout) findViewById(R.id.main_activity_bookstore_layout);
        bookBtn = (ImageView) findViewById(R.id.main_activity_bookstore_layout_btn);
        musicBtn = (ImageView) findViewById(R.id.main_activity_musicstore_layout_btn);
        myBtn = (ImageView) findViewById(R.id.main_activity_mymanage_layout_btn);
        bookText = (TextView) findViewById(R.id.main_activity_bookstore_layout_text);
        musicText = (TextView) findViewById(R.id.main_activity_musicstore_layout_text);
        myText = (TextView) findViewById(R.id.main_activity_mymanage_layout_text);
        myLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        bookLayout.setOnClickListener(this);
        // Width and height read before the first layout pass are 0, so the footer size is read
        // from a global layout callback.
        ViewTreeObserver vto = footerLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Record the footer size once it has been laid out
                footerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Constant.MAIN_FOOTER_WIDTH = footerLayout.getWidth();
                Constant.MAIN_FOOTER_HEIGHT = footerLayout.getHeight();
            }
        });
    }

    @Override
    public int getContentResID() {
        return R.layout.activity_main;
    }


    /**
     * Ids other than the three footer layouts fall to the default branch, leaving every tab
     * unselected and no transaction committed.
     */
    private void showFragment(int id) {
        initNavView();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        switch (id) {
            case R.id.main_activity_bookstore_layout:
                // currentView now holds the tab's button id rather than the layout id it started
                // with.
                currentView = R.id.main_activity_bookstore_layout_btn;
                if (bookFragment == null) {
                    bookFragment = new DeviceBooksFragment();
                }
                // replace removes whatever fragment the container held and adds this one, so only
                // one tab's content is attached at a time.
                trans.replace(R.id.main_activity_content_layout, bookFragment);
                bookBtn.setBackground(getResources().getDrawable(R.mipmap.book_press));
                bookText.setTextColor(getResources().getColor(R.color.NavOnselect));
                // commitAllowingStateLoss does not throw when state has already been saved, as can
                // happen when the broadcast arrives while the screen is in the background; the
                // change may then be lost if the activity is restored.
                trans.commitAllowingStateLoss();
                break;
            case R.id.main_activity_musicstore_layout:
                currentView = R.id.main_activity_musicstore_layout_btn;
                if (ximalayaFragment == null) {
                    ximalayaFragment = new XimalayaFragment();
                }
                trans.replace(R.id.main_activity_content_layout, ximalayaFragment);
                musicBtn.setBackground(getResources().getDrawable(R.mipmap.vioce_press));
                musicText.setTextColor(getResources().getColor(R.color.NavOnselect));
                trans.commitAllowingStateLoss();
                break;
            case R.id.main_activity_mymanage_layout:
                currentView = R.id.main_activity_mymanage_layout_btn;
                if (myFragment == null) {
                    myFragment = new MyFragment();
                }
                trans.replace(R.id.main_activity_content_layout, myFragment);
                myBtn.setBackground(getResources().getDrawable(R.mipmap.people_press));
                myText.setTextColor(getResources().getColor(R.color.NavOnselect));
                trans.commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    /**
     * Hides every fragment created so far in a single transaction; null fields are skipped because
     * their tab was never opened.
     */
    private void hideFragment() {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (bookFragment != null) {
            trans.hide(bookFragment);
        }
        if (musicFragment != null) {
            trans.hide(musicFragment);
        }
        if (myFragment != null) {
            trans.hide(myFragment);
        }
        if (ximalayaFragment != null) {
            trans.hide(ximalayaFragment);
        }
        trans.commitAllowingStateLoss();
    }

    /**
     * Sets every tab to its normal icon and unselected colour, so that after showFragment only the
     * chosen tab looks selected.
     */
    private void initNavView() {
        bookBtn.setBackground(getResources().getDrawable(R.mipmap.book_normal));
        bookText.setTextColor(getResources().getColor(R.color.NavUnselect));
        musicBtn.setBackground(getResources().getDrawable(R.mipmap.vioce_normal));
        musicText.setTextColor(getResources().getColor(R.color.NavUnselect));
        myBtn.setBackground(getResources().getDrawable(R.mipmap.people_normal));
        myText.setTextColor(getResources().getColor(R.color.NavUnselect));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult:resultCode=" + resultCode + ",requestCode=" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to each created fragment whatever the requestCode, so each fragment must
        // ignore codes it did not start.
        if (bookFragment != null) {
            bookFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (musicFragment != null) {
            musicFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (myFragment != null) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (ximalayaFragment != null) {
            ximalayaFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // All three footer layouts share this listener and map directly onto showFragment;
            // other views are ignored.
            case R.id.main_activity_bookstore_layout:
            case R.id.main_activity_musicstore_layout:
            case R.id.main_activity_mymanage_layout:
                showFragment(v.getId());
                break;
            default:
                break;
        }
    }
}
