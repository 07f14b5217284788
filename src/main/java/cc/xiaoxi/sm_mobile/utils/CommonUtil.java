/*
 * Holds one lazily created shared instance that owns a LiteOrm database handle and a LiteHttp
 * client. Both are built from a context that initialize must store before the first getInstance
 * call. The first getInstance call runs the constructor. The constructor opens the cascade ORM
 * with a fixed schema version and a listener that only logs upgrades. It also builds the HTTP
 * client with Gson JSON conversion and ten-second timeouts. resetDatabase later reuses the same
 * ORM handle.
 */
package cc.xiaoxi.sm_mobile.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.xiaoxi.sm_mobile.Common.Constant;

import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.SQLiteHelper;

public class CommonUtil {
    private static Context mContext = null;
    private static CommonUtil mCommonUtil = null;

    public LiteOrm mLiteOrm = null;
    public LiteHttp mLiteHttp = null;
    private CommonUtil() {

        // 数据库的新建和升级
        if (mLiteOrm == null) {
            DataBaseConfig config = new DataBaseConfig(mContext, Constant.DB_NAME);
            config.debugged = true;
            // When the stored version differs from this one, the update listener receives the old
            // and new versions on open.
            config.dbVersion = 2017011716;
            config.onUpdateListener = new SQLiteHelper.OnUpdateListener() {
                @Override
                public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
                    LogUtil.i("onUpdateListener:i=" + oldVersion + ",i1=" + newVersion);
                }
            };
            mLiteOrm = LiteOrm.newCascadeInstance(config);
        }

        if (mLiteHttp == null) {
            mLiteHttp = LiteHttp.build(mContext)              // building
                    .setHttpClient(new HttpUrlClient())  // 设置请求引擎
                    .setJsonConvertor(new GsonImpl())    // 设置json解析器
                    .setDebugged(true)                   // 设置打开调试
                    .setDoStatistics(true)               // 设置统计
                    .setDetectNetwork(true)              // 设置可检测网络
                    .setUserAgent("Mozilla/5.0 (...)")   // 设置UA
                    .setSocketTimeout(10000)             // 设置超时
                    .setConnectTimeout(10000)            // 设置连接超时
                    .create();
        } else {
            mLiteHttp.getConfig().setSocketTimeout(5000).setConnectTimeout(5000);
        }
    }

    /**
     * init data: context
     * @param context
     */
    public static void initialize( Context context) {
        // Must run before the first getInstance call, because the constructor reads mContext; a
        // later call does not affect an instance already built.
        mContext = context;
    }


    public static CommonUtil getInstance() {
        if (mCommonUtil == null) {
            mCommonUtil = new CommonUtil();
        }
        return mCommonUtil;
    }

    public void resetDatabase(){
        // Deleting and then reopening leaves an empty database open on the same mLiteOrm handle.
        mLiteOrm.deleteDatabase();
        mLiteOrm.openOrCreateDatabase();
    }

}
