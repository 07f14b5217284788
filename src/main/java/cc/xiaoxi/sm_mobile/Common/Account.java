/*
 * Keeps the logged-in user, the paired device and the known host addresses in one shared instance,
 * and keeps them in step with a local LiteOrm database, a login endpoint and the device's HTTP
 * service. init must run first so the stored Context and preferences exist. Most changes edit the
 * in-memory objects and then call updataUserInfo, which writes the user graph back, reloads it
 * through syncAccount and sends a broadcast Intent naming what changed. Device commands first
 * check for a user, a device and a known device IP, then post form-encoded requests asynchronously
 * to that IP, and the results arrive on LiteHttp listeners. Device data, whether pulled by
 * requestSyncDevData or pushed as JSON, is parsed with Gson and merged into mDeviceInfo.
 */
package cc.xiaoxi.sm_mobile.Common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cc.xiaoxi.lib.messaging.bean.SocketHost;
import cc.xiaoxi.sm_mobile.R;
import cc.xiaoxi.sm_mobile.activity.LoginActivity;
import cc.xiaoxi.sm_mobile.bean.BabyInfo;
import cc.xiaoxi.sm_mobile.bean.BookInfo;
import cc.xiaoxi.sm_mobile.bean.BookListInfo;
import cc.xiaoxi.sm_mobile.bean.CustomBook;
import cc.xiaoxi.sm_mobile.bean.DeviceInfo;
import cc.xiaoxi.sm_mobile.bean.IsbnBook;
import cc.xiaoxi.sm_mobile.bean.JuHeIsbn;
import cc.xiaoxi.sm_mobile.bean.LocalHost;
import cc.xiaoxi.sm_mobile.bean.MusicInfo;
import cc.xiaoxi.sm_mobile.bean.NotifyInfo;
import cc.xiaoxi.sm_mobile.bean.UserInfo;
import cc.xiaoxi.sm_mobile.bean.push.BasePush;
import cc.xiaoxi.sm_mobile.bean.response.BaseResponse;
import cc.xiaoxi.sm_mobile.bean.response.PageBooksResponse;
import cc.xiaoxi.sm_mobile.bean.response.UserResponse;
import cc.xiaoxi.sm_mobile.listener.SyncRequestListener;
import cc.xiaoxi.sm_mobile.push.AliasUtils;
import cc.xiaoxi.sm_mobile.utils.CheckUtil;
import cc.xiaoxi.sm_mobile.utils.CommonUtil;
import cc.xiaoxi.sm_mobile.utils.LogUtil;
import cc.xiaoxi.sm_mobile.utils.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.litesuits.common.utils.FileUtil;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Callers normally reach the shared instance through getInstance, so its public fields are the
 * in-memory copy of the account that the other methods read and replace.
 */
public class Account {
    private static final String TAG = "Account:";

    /**
     * Created lazily by getInstance with a plain null check and no locking.
     */
    private static Account mAccount = null;
    /**
     * Set only by init; starting LoginActivity, broadcasts, toasts and the string lookups in the
     * device methods all dereference it, so init must run before any of them.
     */
    private static Context mContext = null;

    public UserInfo mUserInfo = null;//用户信息
    /**
     * Normally the same object as mUserInfo.deviceInfo: syncAccount re-points it after each
     * reload, and updataUserInfo copies it back before saving.
     */
    public DeviceInfo mDeviceInfo = null;//设备信息
    /**
     * Host addresses kept only in memory here; saveDevHost and saveUserHost fill it, and
     * isHostExist reads devHost.ip to decide whether device requests can be sent.
     */
    public LocalHost mLocalHost = null;//本地服务

    public static final String EXTRA_LOGIN_TIME = "LOGIN_TIME";
    /**
     * Counts consecutive failed saves in saveLogin; once it exceeds 3 the next call resets it to 0
     * and gives up with false.
     */
    private int insertCount = 0;

    /**
     * Private preferences file sm_device_config, opened by init and null until init has run.
     */
    public static SharedPreferences sp;

    public static Account getInstance() {
        if (mAccount == null) {
            mAccount = new Account();
        }
        return mAccount;
    }

    /**
     * Call once before the other members; the same Context is later used to start LoginActivity,
     * send broadcasts and read string resources.
     */
    public static void init(Context context) {
        mContext = context;
        sp = context.getSharedPreferences("sm_device_config", Context.MODE_PRIVATE);
    }

    /**
     * Sync type codes sent as the type parameter of requestSyncDevData and used by syncDevData to
     * pick books (1) or music (2).
     */
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_MUSIC = 2;


    /**
     * Reloads mUserInfo from the first stored UserInfo row and re-points mDeviceInfo at its
     * deviceInfo, so callers can iterate the device lists without null checks. If the table is
     * empty but a user is already in memory, that user is kept. If neither exists, the dereference
     * of mUserInfo throws NullPointerException, which is caught; mUserInfo is cleared and the
     * method returns false.
     */
    public boolean syncAccount() {
        /**
         * 同步本地数据库数据到账号信息
         */
        try {
            ArrayList<UserInfo> users = CommonUtil.getInstance().mLiteOrm.query(UserInfo.class);
            if (users != null && users.size() > 0) {
                mUserInfo = users.get(0);
            }
            // books is replaced only when null, while the four audio lists are checked with
            // CheckUtil.isEmpty, so an empty audio list is also swapped for a fresh one.
            if (mUserInfo.deviceInfo != null) {
                if (mUserInfo.deviceInfo.books == null) {
                    mUserInfo.deviceInfo.books = new ArrayList<>();
                }
                if (CheckUtil.isEmpty(mUserInfo.deviceInfo.story)) {
                    mUserInfo.deviceInfo.story = new ArrayList<>();
                }
                if (CheckUtil.isEmpty(mUserInfo.deviceInfo.poetry)) {
                    mUserInfo.deviceInfo.poetry = new ArrayList<>();
                }
                if (CheckUtil.isEmpty(mUserInfo.deviceInfo.music)) {
                    mUserInfo.deviceInfo.music = new ArrayList<>();
                }
                if (CheckUtil.isEmpty(mUserInfo.deviceInfo.english)) {
                    mUserInfo.deviceInfo.english = new ArrayList<>();
                }
            }

            // Runs even when deviceInfo is null, so a user with no paired device leaves
            // mDeviceInfo null.
            mDeviceInfo = mUserInfo.deviceInfo;
        } catch (NullPointerException e) {
            mUserInfo = null;
            LogUtil.i(TAG + "syncAccount err=" + e.toString());
            return false;
        } catch (IndexOutOfBoundsException e) {
            mUserInfo = null;
            LogUtil.i(TAG + "syncAccount err=" + e.toString());
            return false;
        }
        printUserInfo();
        return true;
    }

    /**
     * Makes the device at position in mUserInfo.devices current; position must be a valid index,
     * such as one from queryDevLocation, or get throws. Nothing is saved until a later
     * updataUserInfo.
     */
    public void syncDevPosition(int position) {
        mUserInfo.devPosition = position;
        mDeviceInfo = mUserInfo.devices.get(position);
    }

    /**
     * Logged in only means a user object is loaded; no time check is made here (see isTimeOut).
     */
    public boolean isLogin() {
        boolean isLogin = true;
        if (mUserInfo == null) {
            isLogin = false;
        }
        LogUtil.i("isLogin=" + isLogin);
        return isLogin;
    }

    public boolean isTimeOut() {
        boolean timeOut = false;
        try {
            long loginTime = mUserInfo.loginTime;
            // 86400000 ms is 24 hours: a loginTime 25 hours ago gives true, 23 hours ago false.
            // With no user loaded, the NullPointerException is caught and the session counts as
            // not timed out.
            timeOut = (System.currentTimeMillis() - loginTime) > 86400000l;
        } catch (NullPointerException e) {
            timeOut = false;
        }
        return timeOut;
    }

    public boolean isUserNull() {
        return mUserInfo == null;
    }

    public boolean isDeviceNull() {
        return mDeviceInfo == null;
    }


    /**
     * Posts the phone number, verification code, push alias and auto-login flag to the login
     * endpoint; the response goes only to httpListener and nothing here stores it.
     */
    public void syncLogin(String isAuto, String phoneNum, String phoneCode, HttpListener httpListener) {
        String rID = AliasUtils.getAlias(mContext);
        // An rID already set is kept here; updataRID is the path that replaces a changed one.
        if (mUserInfo != null && mUserInfo.rID == null) {
            mUserInfo.rID = rID;
        }

        LogUtil.i("syncLogin", "rID=" + rID);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phoneNum);
        params.put("rId", rID);
        params.put("isAutoLogin", isAuto);
        params.put("deviceName", "Android");
        params.put("checknum", phoneCode);
        CommonUtil.getInstance().mLiteHttp.executeAsync(new JsonAbsRequest<UserResponse>(Api.API_LOGIN) {
        }.setMethod(HttpMethods.Post)
                .setHttpListener(httpListener)
                .setHttpBody(new UrlEncodedFormBody(params)));
        // executeAsync returns before the response arrives, so the online flag is set and the
        // current user is re-saved whether or not the login later succeeds.
        Constant.isOnline = true;//强制设置为在线状态
        updataUserInfo(null);
    }

    /**
     * Cascade-saves mUserInfo and returns the result of reloading it through syncAccount. A save
     * that does not report 1 resets the database, increments insertCount and calls itself again;
     * the nested result is discarded, so the outer call still returns syncAccount(). After four
     * failed attempts (counts 0 to 3), the fifth nested call sees insertCount 4, resets it and
     * returns false without saving.
     */
    public boolean saveLogin() {
        if (mUserInfo == null) {
            return false;
        } else {
            if (insertCount > 3) {
                insertCount = 0;
            } else {
                long state = CommonUtil.getInstance().mLiteOrm.cascade().save(mUserInfo);
                LogUtil.i("saveLogin state=" + state + ",insertCount=" + insertCount);
                if (state != 1) {
                    CommonUtil.getInstance().resetDatabase();
                    insertCount++;
                    saveLogin();
                }
                return syncAccount();
            }
        }
        return false;
    }

    /**
     * Stores the new push alias only when it differs, but persists the user on every call; nothing
     * happens without a loaded user.
     */
    public void updataRID(String rID) {
        if (mUserInfo != null) {
            LogUtil.i("updataRID:UserInfo.rID=" + mUserInfo.rID + ",rID" + rID);

            if (mUserInfo.rID == null || !(mUserInfo.rID.equals(rID))) {
                mUserInfo.rID = rID;
            }
            updataUserInfo(null);
        }
    }

    /**
     * Central write path: it copies the current device into the user, cascade-updates the whole
     * user graph, and then reloads through syncAccount. After that, mUserInfo, mDeviceInfo and
     * their lists are what syncAccount reads back, not the objects that existed before the call.
     */
    public void updataUserInfo(Intent broadcast) {
        if (mUserInfo != null) {
            // Without this copy, changes made by assigning mDeviceInfo, as addDevice, unDevice and
            // updataDevInfo(DeviceInfo) do, would not reach the database.
            mUserInfo.deviceInfo = mDeviceInfo;
            long state = CommonUtil.getInstance().mLiteOrm.cascade().update(mUserInfo);
            LogUtil.i("updataUserInfo state=" + state);
            // The reload runs before the broadcast, so receivers that read getInstance() see the
            // stored state.
            syncAccount();
            if (broadcast != null) {
                mContext.sendBroadcast(broadcast);
            }
        }
    }


    /**
     * Persists the user graph without the reload or broadcast that updataUserInfo performs; its
     * only caller here is deleteCustomBook, so custom-book removals are saved without notice.
     */
    private void updataCustomBooks() {
        if (mUserInfo != null) {
            long state = CommonUtil.getInstance().mLiteOrm.cascade().update(mUserInfo);
        }
    }


    /**
     * Logs out by deleting every stored UserInfo row and the local books and music folders. The
     * following syncAccount finds no rows and no user in memory, so both fields stay null, and
     * then the login screen opens. A failed folder delete is only printed and does not stop the
     * logout.
     */
    public void clearLogin() {
        if (mUserInfo == null) {
            return;
        } else {
            CommonUtil.getInstance().mLiteOrm.deleteAll(UserInfo.class);
            mUserInfo = null;
            mDeviceInfo = null;
            try {
                FileUtil.deleteFile(new File(Constant.PATH_BOOKS));
                FileUtil.deleteFile(new File(Constant.PATH_MUSIC));
            } catch (IOException e) {
                e.printStackTrace();
            }
            syncAccount();
            startLoginActivity();
        }
    }

    public void startLoginActivity() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // Context, such as the one stored by init.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    public void printUserInfo() {
        if (mUserInfo == null) {
            LogUtil.i(TAG, "printfUserInfo=NULL");
        } else {
            LogUtil.i(TAG, "printfUserInfo=" + mUserInfo.toString());
        }
    }

    public void printDeviceInfo() {
        if (mDeviceInfo == null) {
            LogUtil.i(TAG, "printDeviceInfo=NULL");
        } else {
            LogUtil.i(TAG, "printDeviceInfo=" + mDeviceInfo.toString());
        }
    }

    /**
     * Forgets the current device and deletes the local book and music folders; nothing happens
     * when there is no user or no current device. With isBro false, the change stays in memory
     * only, and saving and broadcasting are left to the caller, as addDevice does.
     */
    public void unDevice(boolean isBro) {
        if (mUserInfo == null) {
            return;
        } else {
            if (mDeviceInfo != null) {
                LogUtil.i(TAG, "unDevice");
                try {
                    FileUtil.deleteFile(new File(Constant.PATH_BOOKS));
                    FileUtil.deleteFile(new File(Constant.PATH_MUSIC));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mDeviceInfo = null;
                mUserInfo.deviceInfo = null;
            } else {
                return;
            }
            if (isBro) {
                updataUserInfo(new Intent("ACTION_DATA_DEVINFO_CHANGED"));
            }

        }
    }


    /**
     * Replaces the current device with one parsed from devJson. unDevice(false) first clears the
     * old device and its files without a separate save, then the new device is stored and a single
     * ACTION_DATA_DEVINFO_CHANGED broadcast goes out. Null or empty JSON, or no user, returns
     * before anything is cleared.
     */
    public void addDevice(String devJson) {
        if (mUserInfo == null || devJson == null || devJson.equals("")) {
            return;
        }
        unDevice(false);
        LogUtil.i(TAG, "addDevice devJson=" + devJson);
        DeviceInfo dev = new Gson().fromJson(devJson, DeviceInfo.class);
        if (dev != null) {
            // A missing babyInfo gets an empty BabyInfo, so later readers of babyInfo need not
            // check for null.
            if (dev.babyInfo == null) {
                dev.babyInfo = new BabyInfo();
            }
            mDeviceInfo = dev;
            mUserInfo.deviceInfo = dev;
            updataUserInfo(new Intent("ACTION_DATA_DEVINFO_CHANGED"));
        }
    }

    /**
     * @return 本地是否存在Host
     */
    public boolean isHostExist() {
        // True only when a device IP is known. When it is missing, a short toast is shown as a
        // side effect, so guarded device commands tell the user why nothing happened.
        boolean exist = false;
        if (mLocalHost == null || mLocalHost.devHost == null || mLocalHost.devHost.ip == null) {
            exist = false;
            ToastUtils.showShort(mContext.getString(R.string.device_is_null));
        } else {
            if (mLocalHost.devHost.ip != null) {
                exist = true;
            }
        }
        return exist;
    }


    /**
     * @param dev 设备
     * @return 是否是已经绑定的设备
     */
    public boolean isDevExist(DeviceInfo dev) {
        // Matches by customerId against mUserInfo.devices, not by object identity; a user must be
        // loaded, since mUserInfo is dereferenced first.
        if (mUserInfo.devices == null || dev == null) {
            LogUtil.i("isDevExist=" + false);
            return false;
        }
        for (int i = 0; i < mUserInfo.devices.size(); i++) {
            if (mUserInfo.devices.get(i).customerId.equals(dev.customerId)) {
                LogUtil.i("isDevExist=" + true);
                return true;
            }
        }
        LogUtil.i("isDevExist=" + false);
        return false;
    }

    public int queryDevLocation(DeviceInfo dev) {
        // Returns the index of the device with the same customerId, or -1 when it is absent, the
        // list is null or dev is null; the index suits syncDevPosition.
        if (mUserInfo.devices == null || dev == null) {
            return -1;
        }
        for (int i = 0; i < mUserInfo.devices.size(); i++) {
            if (mUserInfo.devices.get(i).customerId.equals(dev.customerId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 向设备请求同步数据
     *
     * @param type 类型
     */
    public void requestSyncDevData(final int type, final SyncRequestListener syncRequestListener, Context context) {
        // The first two checks return without a toast when no host object exists at all; only a
        // host with a missing IP reaches the toast in isHostExist.
        if (mLocalHost == null || mLocalHost.devHost == null || !isHostExist()) {
            return;
        }
        LogUtil.i(TAG, "requestSyncDevData=" + Api.XiApi.spliceHost(mLocalHost.devHost.ip, Api.XiApi.API_REQUEST_SYNC_DATA));
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", mUserInfo.customerId);
        // type carries TYPE_BOOK or TYPE_MUSIC, and the listener captures the same value to route
        // the reply through syncDevData.
        params.put("type", type + "");
        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(mLocalHost.devHost.ip,
                        Api.XiApi.API_REQUEST_SYNC_DATA)) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(new HttpListener<BaseResponse>() {
                            @Override
                            public void onStart(AbstractRequest<BaseResponse> request) {
                                // onStart and onEnd are passed on to the optional
                                // syncRequestListener; onSuccess is not passed on, and the reply
                                // is applied here instead.
                                super.onStart(request);
                                if (syncRequestListener != null) {
                                    syncRequestListener.onStart(request);
                                }
                            }

                            @Override
                            public void onEnd(Response<BaseResponse> response) {
                                super.onEnd(response);
                                if (syncRequestListener != null) {
                                    syncRequestListener.onEnd(response);
                                }
                            }

                            @Override
                            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                                super.onSuccess(baseResponse, response);
                                LogUtil.i(TAG + "requestSyncDevData onSuccess=" + response.toString());
                                // Only replies whose error field is 0 are merged; other codes
                                // produce just the log line above.
                                if (baseResponse != null && baseResponse.error == 0) {
                                    LogUtil.i(TAG + "requestSyncDevData onSuccess=" + baseResponse.toString());
                                    syncDevData(baseResponse, type);
                                }
                            }


                            @Override
                            public void onFailure(HttpException e, Response<BaseResponse> response) {
                                super.onFailure(e, response);
                                LogUtil.i(TAG + "requestSyncDevData onFailure=" + e + ",type=" + type);
                            }
                        })
                        .setHttpBody(new UrlEncodedFormBody(params)));
    }


    /**
     * 根据同步类型，分辨对什么数据部分进行同步
     *
     * @param response 同步返回的数据
     * @param type     同步类型：1书，2音频
     */
    public void syncDevData(BaseResponse response, int type) {
        // data must hold a JSON string, because it is cast to String for the book or music parser.
        // Types other than TYPE_BOOK and TYPE_MUSIC are ignored.
        if (response == null || response.data.equals("")) {
            return;
        }
        switch (type) {
            case TYPE_BOOK:
                syncBooksData((String) response.data);
                break;
            case TYPE_MUSIC:
                syncMusicData((String) response.data);
                break;
        }
    }


    /**
     * 推送的设备数据：书单带 content（BookListInfo），音频带四个列表（DeviceInfo）
     */
    public void syncDevData(String json) {
        if (json == null || json.equals("")) {
            return;
        }
        // The kind of data is inferred from the JSON shape: a top-level content key means a book
        // list, and anything else is read as DeviceInfo audio lists. The text must be a JSON
        // object, since getAsJsonObject throws for arrays or primitives.
        if (new JsonParser().parse(json).getAsJsonObject().has("content")) {
            syncBooksData(json);
        } else {
            syncMusicData(json);
        }
    }


    /**
     * 删除自定义书籍
     *
     * @param book
     */
    public boolean deleteCustomBook(CustomBook book) {
        // Returns false only for a null book; a book that is not found, or a null list, still
        // returns true. A found book is removed by bookId and saved through updataCustomBooks,
        // which sends no broadcast. A user must be loaded.
        boolean isDelete = true;
        if (book == null) {
            isDelete = false;
        } else {
            if (mUserInfo.customBooks != null) {
                int location = queryCustomBookLocation(book);
                if (location != -1) {
                    LogUtil.i(TAG + "deleteCustomBook location=" + location);
                    mUserInfo.customBooks.remove(location);
                    updataCustomBooks();
                }
            }
        }
        return isDelete;
    }


    /**
     * 添加自定义书籍,已存在的将被覆盖，并送广播，不存在的将被添加
     *
     * @param book
     */

    public void addCustomBook(CustomBook book) {
        // Inserts or replaces by bookId. When queryCustomBookLocation returns -1, the book is
        // appended; otherwise it replaces the entry at that index. Either way the user is saved
        // and reloaded, and ACTION_DATA_BOOKS_CHANGED is sent.
        if (book != null) {
            if (mUserInfo.customBooks == null) {
                mUserInfo.customBooks = new ArrayList<>();
            }
            int location = queryCustomBookLocation(book);
            if (location == -1) {
                mUserInfo.customBooks.add(book);
            } else {
                mUserInfo.customBooks.set(location, book);
            }
            updataUserInfo(new Intent("ACTION_DATA_BOOKS_CHANGED"));
        }
    }

    /**
     * 查询自定义书籍的位置
     *
     * @param book
     * @return
     */
    public int queryCustomBookLocation(CustomBook book) {
        // Matching calls equals on the stored bookId, so ids are compared by value and the first
        // match wins; for ids [a, b, a], searching for a gives 0.
        if (book == null || mUserInfo.customBooks == null || mUserInfo.customBooks.size() <= 0) {
            return -1;
        } else {
            for (int i = 0; i < mUserInfo.customBooks.size(); i++) {
                if (mUserInfo.customBooks.get(i).bookId.equals(book.bookId)) {
                    return i;
                }
            }
            return -1;
        }
    }

    public boolean isCustomBookExist(CustomBook book) {
        // Unlike queryCustomBookLocation, a match is also accepted when both ids are the same
        // reference, which includes both being null.
        if (book == null || mUserInfo.customBooks == null) {
            return false;
        } else {
            boolean exist = false;
            for (int i = 0; i < mUserInfo.customBooks.size(); i++) {
                if (mUserInfo.customBooks.get(i).bookId == book.bookId
                        || (book.bookId != null && book.bookId.equals(mUserInfo.customBooks.get(i).bookId))) {
                    exist = true;
                    return exist;
                }
            }
            return exist;
        }
    }


    /**
     * Replaces the current device's four audio lists with those in json and turns missing lists
     * into empty ones. It then drops entries whose Mp3Name contains the filter text and derives
     * musicName for the kept ones. Finally it stamps syncMusicTime, saves and broadcasts
     * ACTION_DATA_MUSICS_CHANGED. Without a current device, json is parsed but nothing changes.
     */
    public void syncMusicData(String json) {
        LogUtil.i(TAG, "json=" + json);
        DeviceInfo devInfo = new Gson().fromJson(json, new TypeToken<DeviceInfo>() {
        }.getType());
        if (mDeviceInfo != null) {
            mDeviceInfo.english = devInfo.english;
            mDeviceInfo.music = devInfo.music;
            mDeviceInfo.poetry = devInfo.poetry;
            mDeviceInfo.story = devInfo.story;
            // 回复里缺少的分类为空列表
            if (mDeviceInfo.english == null) {
                mDeviceInfo.english = new ArrayList<>();
            }
            if (mDeviceInfo.music == null) {
                mDeviceInfo.music = new ArrayList<>();
            }
            if (mDeviceInfo.poetry == null) {
                mDeviceInfo.poetry = new ArrayList<>();
            }
            if (mDeviceInfo.story == null) {
                mDeviceInfo.story = new ArrayList<>();
            }

            // Entries whose Mp3Name contains this text are removed from all four categories.
            String filter = "小学英语";

            // After remove(i), the next entry shifts into slot i, so i-- makes the loop look at
            // that slot again. With [x, drop, drop, y], both drop entries are removed and y is
            // still visited and renamed.
            for (int i = 0; i < mDeviceInfo.english.size(); i++) {
                if (mDeviceInfo.english.get(i).Mp3Name.contains(filter)) {
                    mDeviceInfo.english.remove(i);
                    i--;
                } else {
                    mDeviceInfo.english.get(i).musicName = splitName(mDeviceInfo.english.get(i).Mp3Name);
                }
            }
            // Same filter-and-rename pass for each of the remaining categories.
            for (int i = 0; i < mDeviceInfo.music.size(); i++) {
                if (mDeviceInfo.music.get(i).Mp3Name.contains(filter)) {
                    mDeviceInfo.music.remove(i);
                    i--;
                } else {
                    mDeviceInfo.music.get(i).musicName = splitName(mDeviceInfo.music.get(i).Mp3Name);
                }
            }
            for (int i = 0; i < mDeviceInfo.poetry.size(); i++) {
                if (mDeviceInfo.poetry.get(i).Mp3Name.contains(filter)) {
                    mDeviceInfo.poetry.remove(i);
                    i--;
                } else {
                    mDeviceInfo.poetry.get(i).musicName = splitName(mDeviceInfo.poetry.get(i).Mp3Name);
                }
            }
            for (int i = 0; i < mDeviceInfo.story.size(); i++) {
                if (mDeviceInfo.story.get(i).Mp3Name.contains(filter)) {
                    mDeviceInfo.story.remove(i);
                    i--;
                } else {
                    mDeviceInfo.story.get(i).musicName = splitName(mDeviceInfo.story.get(i).Mp3Name);
                }
            }
            mDeviceInfo.syncMusicTime = System.currentTimeMillis();
            updataUserInfo(new Intent("ACTION_DATA_MUSICS_CHANGED"));
        }
    }

    /**
     * Keeps the part before the first .MP3 or .mp3, checking uppercase first: "song.mp3" gives
     * "song". Null and names without either extension come back unchanged. A name that is only the
     * extension, such as ".mp3", splits into no pieces and yields null.
     */
    private String splitName(String musicName) {
        if (musicName == null || !((musicName.contains(".MP3") || musicName.contains(".mp3")))) {
            return musicName;
        } else {
            String[] names = null;
            String key = null;
            if (musicName.contains(".MP3")) {
                key = ".MP3";
            } else if (musicName.contains(".mp3")) {
                key = ".mp3";
            }
            names = musicName.split(key);
            if (names != null && names.length > 0) {
                musicName = names[0];
            } else {
                musicName = null;
            }
        }
        return musicName;
    }


    /**
     * Sets the current device's books to the content list of the parsed BookListInfo, stamps
     * syncBooksTime, and then saves, reloads and broadcasts ACTION_DATA_BOOKS_CHANGED. A current
     * device must exist, since mDeviceInfo is used without a check.
     */
    public void syncBooksData(String json) {
        BookListInfo bookListInfo = new Gson().fromJson(json, new TypeToken<BookListInfo>() {
        }.getType());
        if (mDeviceInfo.books == null) {
            mDeviceInfo.books = new ArrayList<>();
        }
        // A reply without content sets books to null here; the reload in updataUserInfo then gives
        // the reloaded device an empty list through syncAccount.
        mDeviceInfo.books = bookListInfo.content;
        mDeviceInfo.syncBooksTime = System.currentTimeMillis();
        updataUserInfo(new Intent("ACTION_DATA_BOOKS_CHANGED"));
    }

    private void downJsonFile() {

    }

    public void addNotifyData(String notifyJson) {

        // Appends one NotifyInfo parsed from notifyJson to the user's notifications, then saves
        // and sends ACTION_DATA_NOTIFY_CHANGEN; receivers must register that exact action string.
        // A user must be loaded.
        if (notifyJson == null || notifyJson.equals("")) {
            return;
        }
        LogUtil.i(TAG, "syncBooksData notifyJson=" + notifyJson);

        if (mUserInfo.notifys == null) {
            mUserInfo.notifys = new ArrayList<>();
        }
        mUserInfo.notifys.add(new Gson().fromJson(notifyJson, NotifyInfo.class));
        updataUserInfo(new Intent("ACTION_DATA_NOTIFY_CHANGEN"));
    }

    public void clearNotifyData() {
        if (mUserInfo != null) {
            // Empties the list in place and broadcasts; with a null list there is nothing to
            // clear, so no save or broadcast happens.
            if (mUserInfo.notifys != null) {
                mUserInfo.notifys.clear();
                updataUserInfo(new Intent("ACTION_DATA_NOTIFY_CHANGEN"));
            }
        }
    }

    /**
     * @param params       推送给服务器的参数
     * @param httpListener
     */
    public void pushDown(BasePush basePush, String API, HashMap<String, String> params, HttpListener<BaseResponse> httpListener) {
        // Shared sender for the pushDown overloads: it posts params as a form body once a user, a
        // device and a device IP are present. API is used as given, not joined with the device
        // host.
        if (mUserInfo == null || mDeviceInfo == null || !isHostExist()) {
            LogUtil.i(mContext.getString(R.string.device_is_null));
            return;
        } else {
            CommonUtil.getInstance().mLiteHttp
                    .executeAsync(new JsonAbsRequest<BaseResponse>(API) {
                    }
                            .setMethod(HttpMethods.Post)
                            .setHttpListener(httpListener)
                            .setHttpBody(new UrlEncodedFormBody(params)));
        }

    }


    public void pushDown(BookInfo book, HttpListener<BaseResponse> httpListener) {
        // Unlike most device commands, a missing user or device here also shows a toast.
        if (mUserInfo == null || mDeviceInfo == null) {
            LogUtil.i(mContext.getString(R.string.device_is_null));
            ToastUtils.showShort(R.string.device_is_null);
            return;
        } else {
            // Wraps the book as an add command (type 1, CODE_ADD) whose JSON becomes the content
            // field, addressed from the user's customerId to the device's. It is handed to the
            // generic overload, which also requires a known device IP.
            BasePush<BookInfo> basePush = new BasePush<>();
            basePush.type = 1;
            basePush.content = book;
            basePush.pushCode = PushCode.CODE_ADD;
            LogUtil.i("pushDown=" + new Gson().toJson(basePush));
            HashMap<String, String> params = new HashMap<>();
            params.put("sender", getInstance().mUserInfo.customerId);
            params.put("recipients", getInstance().mDeviceInfo.customerId);
            params.put("content", new Gson().toJson(basePush));
            pushDown(basePush, Api.API_ADD, params, httpListener);
        }
    }

    public void pushDown(IsbnBook book, HttpListener<BaseResponse> httpListener) {
        if (mUserInfo == null || mDeviceInfo == null || !isHostExist()) {
            LogUtil.i(mContext.getString(R.string.device_is_null));
            return;
        } else {

            // Sends the scanned book's fields straight to the add endpoint at the device IP; id is
            // sent as text, so 42 becomes "42".
            HashMap<String, String> params = new HashMap<>();
            params.put("customerId", getInstance().mUserInfo.customerId);
            params.put("type", "1");
            params.put("bookName", book.name);
            params.put("isbn", book.isbn);
            params.put("url", book.url);
            params.put("id", "" + book.id);
            params.put("coverUrl", book.coverUrl);
            CommonUtil.getInstance().mLiteHttp
                    .executeAsync(new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(mLocalHost.devHost.ip, Api.XiApi.API_ADD)) {
                    }
                            .setMethod(HttpMethods.Post)
                            .setHttpListener(httpListener)
                            .setHttpBody(new UrlEncodedFormBody(params)));
        }
    }


    public void stop() {

        // Posts the user's customerId with type 3 to the device's play endpoint; the body carries
        // only these two fields, and the listener only logs.
        if (mUserInfo == null || mDeviceInfo == null || !isHostExist()) {
            LogUtil.i(mContext.getString(R.string.device_is_null));
            return;
        }
        BasePush<String> push = new BasePush<>();
        push.pushCode = PushCode.CODE_PLAY;
        push.type = 3;
        push.content = "";

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", mUserInfo.customerId);
        params.put("type", "3");

        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(mLocalHost.devHost.ip, Api.XiApi.API_PLAY)) {
                }
                        .setMethod(HttpMethods.Post)

                        .setHttpListener(new HttpListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                                super.onSuccess(baseResponse, response);
                                LogUtil.i(TAG + "stop onSuccess=" + response.toString());
                            }

                            @Override
                            public void onFailure(HttpException e, Response<BaseResponse> response) {
                                super.onFailure(e, response);
                                LogUtil.i(TAG + "stop onSuccess=" + e);
                            }
                        }).setHttpBody(new UrlEncodedFormBody(params)));

    }

    public void playBook(BookInfo book) {
        // Asks the device to play a book given by ISBN, name, id and local path, with type 1
        // marking a book; the results are only logged.
        if (mUserInfo == null || mDeviceInfo == null || !isHostExist()) {
            LogUtil.i(mContext.getString(R.string.device_is_null));
            return;
        }

        LogUtil.i(TAG, "playBook=" + book.toString());
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", mUserInfo.customerId);
        params.put("type", "1");
        params.put("isbn", book.ISBN);
        params.put("bookName", book.bookName);
        params.put("id", "" + book.bookId);
        params.put("path", book.localpath);

        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(mLocalHost.devHost.ip, Api.XiApi.API_PLAY)) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(new HttpListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                                super.onSuccess(baseResponse, response);
                                LogUtil.i(TAG + "playBook onSuccess=" + response.toString());
                            }

                            @Override
                            public void onFailure(HttpException e, Response<BaseResponse> response) {
                                super.onFailure(e, response);
                                LogUtil.i(TAG + "playBook onSuccess=" + e);
                            }
                        }).setHttpBody(new UrlEncodedFormBody(params)));
    }

    /**
     * 删除书籍
     */

    public void deleteBook(BookInfo book) {
        // Asks the device to delete a book identified by ISBN and name; the local list changes
        // only after the device replies with error 0.
        if (mUserInfo == null || mDeviceInfo == null || !isHostExist()) {
            LogUtil.i(mContext.getString(R.string.device_is_null));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", mUserInfo.customerId);
        params.put("type", "1");
        params.put("isbn", book.ISBN);
        params.put("bookName", book.bookName);
        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(mLocalHost.devHost.ip, Api.XiApi.API_DELETE)) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(new HttpListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                                super.onSuccess(baseResponse, response);
                                LogUtil.i(TAG + "deleteBook onSuccess=" + response.toString());
                                if (baseResponse.error == 0) {
                                    if (mDeviceInfo != null) {
                                        // 按ISBN删除：保存账号后列表里是新读出的对象
                                        for (int i = 0; i < mDeviceInfo.books.size(); i++) {
                                            // Only the first entry with an equal non-null ISBN is
                                            // removed; the list is then saved and reloaded, and
                                            // ACTION_DATA_BOOKS_CHANGED is broadcast.
                                            if (book.ISBN != null && book.ISBN.equals(mDeviceInfo.books.get(i).ISBN)) {
                                                mDeviceInfo.books.remove(i);
                                                break;
                                            }
                                        }
                                        updataUserInfo(new Intent("ACTION_DATA_BOOKS_CHANGED"));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, Response<BaseResponse> response) {
                                super.onFailure(e, response);
                                LogUtil.i(TAG + "deleteBook onSuccess=" + e);
                            }
                        }).setHttpBody(new UrlEncodedFormBody(params)));
    }

    /**
     * 删除音频
     *
     * @param musicType 音频类型
     * @param music     音频
     */

    public void deleteMusic(final int musicType, final MusicInfo music) {
        // Asks the device to delete one audio file by name and path; musicType sets both the
        // request field and, on success, which local list loses the entry.
        if (mUserInfo == null || mDeviceInfo == null || !isHostExist()) {
            LogUtil.i(mContext.getString(R.string.device_is_null));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", mUserInfo.customerId);
        params.put("type", "2");
        params.put("musicName", music.Mp3Name);
        params.put("musicPath", music.Mp3Path);
        params.put("musicType", musicType + "");
        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(mLocalHost.devHost.ip, Api.XiApi.API_DELETE)) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(new HttpListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                                super.onSuccess(baseResponse, response);
                                if (baseResponse == null || baseResponse.error != 0) {
                                    return;
                                }
                                LogUtil.i(TAG + "deleteMusic onSuccess=" + baseResponse.toString());

                                // List.remove(Object) matches through MusicInfo.equals. A
                                // musicType outside the four constants leaves every list
                                // untouched, but the user is still saved and the broadcast still
                                // sent.
                                switch (musicType) {
                                    case Constant.MUSIC_TYPE_MUSIC:
                                        mDeviceInfo.music.remove(music);
                                        break;
                                    case Constant.MUSIC_TYPE_STORY:
                                        mDeviceInfo.story.remove(music);
                                        break;
                                    case Constant.MUSIC_TYPE_ENGLISH:
                                        mDeviceInfo.english.remove(music);
                                        break;
                                    case Constant.MUSIC_TYPE_POETRY:
                                        mDeviceInfo.poetry.remove(music);
                                        break;
                                }
                                updataUserInfo(new Intent("ACTION_DATA_MUSICS_CHANGED"));
                            }

                            @Override
                            public void onFailure(HttpException e, Response<BaseResponse> response) {
                                super.onFailure(e, response);
                                LogUtil.i(TAG + "deleteMusic onSuccess=" + e);
                            }
                        }).setHttpBody(new UrlEncodedFormBody(params)));
    }

    public void playMusic(MusicInfo music) {
        if (mUserInfo == null || mDeviceInfo == null || !isHostExist()) {
            LogUtil.i(mContext.getString(R.string.device_is_null));
            return;
        }

        LogUtil.i("playMusic=" + music);
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", mUserInfo.customerId);
        params.put("type", "2");
        params.put("musicName", music.Mp3Name);
        params.put("musicPath", music.Mp3Path);
        // Unlike deleteMusic, the category sent is read from music.musicType rather than passed
        // in; type 2 marks audio.
        params.put("musicType", music.musicType + "");
        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(mLocalHost.devHost.ip, Api.XiApi.API_PLAY)) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(new HttpListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse baseResponse, Response<BaseResponse> response) {
                                super.onSuccess(baseResponse, response);
                                LogUtil.i(TAG, "playMusic=" + response.toString());
                            }

                            @Override
                            public void onFailure(HttpException e, Response<BaseResponse> response) {
                                super.onFailure(e, response);
                            }
                        }).setHttpBody(new UrlEncodedFormBody(params)));
    }


    public void saveCustomBook(CustomBook customBook) {
        // Writes the book as its own record, apart from mUserInfo.customBooks, with no reload or
        // broadcast.
        CommonUtil.getInstance().mLiteOrm.save(customBook);
    }

    public void queryBookInfo(String name, int pageIndex, HttpListener<PageBooksResponse> httpListener) {
        // Searches books by name on a fixed Api endpoint rather than the device host, with 20
        // results per page and orderId 1; pageIndex is sent as text.
        HashMap<String, String> params = new HashMap<>();
        params.put("bookName", name);
        params.put("pageIndex", pageIndex + "");
        params.put("orderId", "1");
        params.put("pageSize", "20");
        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<PageBooksResponse>(Api.API_SEARCH_BOOK) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(httpListener)
                        .setHttpBody(new UrlEncodedFormBody(params)));
    }

    public void querIsbnJuHe(String isbn, HttpListener<BaseResponse<JuHeIsbn>> httpListener) {
        // ISBN lookup whose reply is typed as BaseResponse wrapping JuHeIsbn and goes only to
        // httpListener.
        HashMap<String, String> params = new HashMap<>();
        params.put("isbn", isbn);
        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<BaseResponse<JuHeIsbn>>(Api.API_SEARCH_ISBN_JUHE) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(httpListener)
                        .setHttpBody(new UrlEncodedFormBody(params)));
    }

    public void queryIsbnInfo(String isbn, HttpListener<BaseResponse<IsbnBook>> httpListener) {
        // Same kind of lookup on API_SEARCH_ISBN, with the reply typed as BaseResponse wrapping
        // IsbnBook.
        HashMap<String, String> params = new HashMap<>();
        params.put("isbn", isbn);
        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<BaseResponse<IsbnBook>>(Api.API_SEARCH_ISBN) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(httpListener)
                        .setHttpBody(new UrlEncodedFormBody(params)));
    }

    public boolean isBooksEmpty() {
        // True when there is no device, no list or an empty list.
        if (mDeviceInfo == null || mDeviceInfo.books == null || mDeviceInfo.books.size() <= 0) {
            return true;
        }
        return false;
    }


    public boolean isMusicEmpty() {

        // Audio counts as empty when there is no device or when all four categories are empty.
        if (mDeviceInfo == null || ((CheckUtil.isEmpty(mDeviceInfo.english)) &&
                CheckUtil.isEmpty(mDeviceInfo.music) && CheckUtil.isEmpty(mDeviceInfo.poetry) &&CheckUtil.isEmpty(mDeviceInfo.story))) {
            return true;
        }
        return false;
    }


    /**
     * 儿童信息同步
     *
     * @param babyInfo     新的儿童信息
     * @param httpListener 同步结果
     */
    public void syncBabyInfo(BabyInfo babyInfo, final HttpListener httpListener) {
        // Sends the child's profile to the device's sync endpoint with type 2; the local babyInfo
        // is not changed here, and the result goes only to httpListener.
        if (mUserInfo == null || mDeviceInfo == null || !isHostExist()) {
            LogUtil.i(mContext.getString(R.string.device_is_null));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", mUserInfo.customerId);
        params.put("nickname", babyInfo.nickname);
        params.put("age", babyInfo.age + "");
        params.put("sex", babyInfo.sex + "");
        params.put("type", "2");
        CommonUtil.getInstance().mLiteHttp.executeAsync(new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(mLocalHost.devHost.ip, Api.XiApi.API_SYNC_DEVINFO)) {
        }
                .setMethod(HttpMethods.Post)
                .setHttpListener(httpListener)
                .setHttpBody(new UrlEncodedFormBody(params)));


    }

    /**
     * 保存奶嘴节点
     *
     * @param host 奶嘴节点
     */
    public void saveDevHost(final SocketHost host) {
        // Replaces devHost only when the IP differs from the stored one, so repeated announcements
        // from the same IP cause no toast or ACTION_DEV_HOST_CHANGER broadcast.
        // mLocalHost.devHost.ip is read directly, so the LocalHost must hold a non-null devHost.
        if (mLocalHost == null) {
            mLocalHost = new LocalHost();
        }
        if (mLocalHost.devHost.ip == null || !(mLocalHost.devHost.ip.equals(host.ip))) {
            // 替换不相同的Host
            mLocalHost.devHost = host;
            printLocalHost();
            ToastUtils.showShort("上线成功");
            mContext.sendBroadcast(new Intent("ACTION_DEV_HOST_CHANGER"));
        }

    }


    /**
     * 保存云端服务节点
     *
     * @param userJson 云端节点
     */
    public void saveUserHost(String userJson) {
        // Overwrites userHost with the parsed SocketHost on every call; nothing is persisted or
        // broadcast.
        if (mLocalHost == null) {
            mLocalHost = new LocalHost();
        }
        mLocalHost.userHost = new Gson().fromJson(userJson, SocketHost.class);
        printLocalHost();
    }

    /**
     * 打印本地节点信息
     */
    private void printLocalHost() {
        LogUtil.i(TAG, "printfLocalHost=" + mLocalHost.toString());
    }


    public boolean isRecipients(cc.xiaoxi.lib.messaging.bean.Response response) {
        // True when the message is addressed to the current user's customerId; response.recipients
        // must be non-null whenever a user is loaded and response is given.
        return mUserInfo != null && response != null && mUserInfo.customerId.equals(response.recipients.customerId);
    }

    /**
     * response的sender和recipients,是否与当前的mDevInfo.customerId,和mUSerInfo。customerId
     *
     * @param response
     * @return
     */
    public boolean isBindDev(cc.xiaoxi.lib.messaging.bean.Response response) {
        // True only when the message came from the current device's customerId to the current
        // user's customerId. The log line runs even when the guard failed, so a null response,
        // sender or device throws there; the catch leaves bind at false in that case.
        boolean bind = false;
        try {
            if (mDeviceInfo != null && mUserInfo != null && response != null && response.sender.customerId != null && response.recipients.customerId != null) {
                if (response.sender.customerId.equals(mDeviceInfo.customerId) && response.recipients.customerId.equals(mUserInfo.customerId)) {
                    bind = true;
                }
            } else {
                bind = false;
            }
            LogUtil.i(TAG, "isBindDev:response.sender.customerId=" + response.sender.customerId + ",mDeviceInfo.customerId=" + mDeviceInfo.customerId + ",response.recipients.customerId=" + response.recipients.customerId + ",mUserInfo.customerId=" + mUserInfo.customerId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return bind;
    }


    public void syncDevInfo(HttpListener httpListener) {
        // Requests device status with type 1 on the endpoint that syncBabyInfo uses with type 2,
        // and the reply goes only to httpListener. isHostExist is the only guard, so a user must
        // already be loaded.
        if (!isHostExist()) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", mUserInfo.customerId);
        params.put("type", "1");

        CommonUtil.getInstance().mLiteHttp
                .executeAsync(new JsonAbsRequest<BaseResponse>(Api.XiApi.spliceHost(mLocalHost.devHost.ip, Api.XiApi.API_SYNC_DEVINFO)) {
                }
                        .setMethod(HttpMethods.Post)
                        .setHttpListener(httpListener)
                        .setHttpBody(new UrlEncodedFormBody(params)));
    }


    public void updataDevInfo(DeviceInfo dev) {
        // Replaces the current device object as a whole, then saves, reloads and broadcasts
        // ACTION_DATA_DEVINFO_CHANGED through the private overload.
        mDeviceInfo = dev;
        updataDevInfo();

    }


    private void updataDevInfo() {
        updataUserInfo(new Intent("ACTION_DATA_DEVINFO_CHANGED"));
    }


    public void updataDevInfo(BaseResponse baseResponse) {
        // data is cast to String and passed to the JSON overload; without a current device there
        // is nothing to update.
        if (mDeviceInfo == null || baseResponse == null || baseResponse.data == null) {
            return;
        }
        updataDevInfo((String) baseResponse.data);
    }

    /**
     * 推送的设备信息（DeviceInfo JSON）
     */
    public void updataDevInfo(String devJson) {
        // Merges only status fields into the current device and keeps its book and audio lists and
        // their sync times, then stamps syncDevTime and saves.
        if (mDeviceInfo == null || devJson == null) {
            return;
        }
        DeviceInfo dev = new Gson().fromJson(devJson, new TypeToken<DeviceInfo>() {
        }.getType());

        if (dev != null) {
            mDeviceInfo.versionCode = dev.versionCode;
            mDeviceInfo.versions = dev.versions;
            mDeviceInfo.realtime = dev.realtime;
            mDeviceInfo.battery = dev.battery;
            mDeviceInfo.localIP = dev.localIP;
            // babyInfo is copied as received, so a reply without it leaves the device's babyInfo
            // null.
            mDeviceInfo.babyInfo = dev.babyInfo;
            mDeviceInfo.syncDevTime = System.currentTimeMillis();
            LogUtil.i(TAG + "updataDevInfo:mDeviceInfo=" + mDeviceInfo.toString());
            updataDevInfo();
        }
    }

    public String createBookIsbn(){
        // Builds a numeric id from the last two MAC octets and the current day and time. For MAC
        // AA:BB:CC:DD:1A:2B, hex 1A2B is 6699, and on day 05 at 14:30:07 the result is
        // 669905143007. The MAC needs at least six colon-separated hex parts. Leading zeros are
        // lost, since 00:0F gives 15, so the length varies.
        SimpleDateFormat   sdf   =   new   SimpleDateFormat("ddHHmmss");
        String[] macs=mDeviceInfo.mac.split(":");
        String mac_str=macs[4]+macs[5];
        Integer mac_int=Integer.valueOf(mac_str,16);
        String isbn=String.valueOf(mac_int);
        isbn = isbn +sdf.format(new Date());
        LogUtil.i("jdoe","isbn"+isbn);
        return isbn.trim();
    }

    /**
     *
     * @param result 扫描字符段
     * @return
     */
    public boolean checkIsbn(String result){
        // Checks an EAN-13 style check digit: the digits before the last are weighted 1, 3, 1, 3
        // from the left, and the last digit must equal (10 - sum % 10) % 10. For 9780306406157 the
        // weighted sum is 93, giving 7, which matches. Only ASCII digits pass and length is not
        // checked, so the single digit 0 is accepted because its sum is 0.
        boolean valid=false;
        if (result==null||result.equals("")||result.length()<=0||!result.matches("[0-9]+")){
            return valid;
        }else {
            char[] resultChars=result.toCharArray();
            int i=0;
            int sum=0;
            while (i<resultChars.length-1){
                if (i%2==0){
                    sum+=char2int(resultChars[i]);
                }else {
                    sum+=char2int(resultChars[i])*3;
                }

                ++i;
            }
            if (char2int(resultChars[resultChars.length-1])==(10-sum%10)%10){
                valid=true;
            }else {
                valid=false;
            }
        }

        return valid;
    }


    public int char2int(char c){
        // checkIsbn passes only characters already matched by [0-9]; any other character would
        // make parseInt throw NumberFormatException.
        return Integer.parseInt(String.valueOf(c));
    }

}
