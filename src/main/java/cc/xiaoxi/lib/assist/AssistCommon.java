/*
 * Holds static storage paths under external storage, the shared Context, and one LiteOrm instance.
 * initAssist must run before initDB so that the database config gets a non-null Context. initDB
 * creates the data directory, then builds a cascade LiteOrm only while mLiteOrm is still null, so
 * later calls reuse it. sendBroadcast passes an intent to the given Context.
 */
package cc.xiaoxi.lib.assist;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import cc.xiaoxi.lib.assist.util.LogUtil;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.SQLiteHelper;

import java.io.File;

public class AssistCommon {
    public final static String TAG= AssistCommon.class.getSimpleName();

    /**
     * PATH_ROOT 根目录<br/>
     * PATH_PLUGIN_RES 插件数据目录<br/>
     * ->FILE_BOOKS_JSON books file path<br/>
     * ->FILE_BOOKS_RES book resource path<br/>
     * DB_PATH 数据库存放路径<br/>
     * ->DB_NAME 数据库<br/>
     */
    public static String PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()+"/XiaoXi";
    /**
     * This field is not final, but FILE_BOOKS_JSON below is computed from it once at class
     * initialization, so changing it later does not move that path.
     */
    public static  String PATH_PLUGIN_RES = PATH_ROOT + "/plugin";
    public static final  String FILE_BOOKS_JSON=PATH_PLUGIN_RES+"/books.txt";
    public static final  String FILE_BOOKS_RES=PATH_ROOT+"/vr/books/";

    public static final String DB_PATH=PATH_ROOT+"/data";
    public static final String DB_NAME=DB_PATH+"/sm.db";

    public static Context context=null;
    public static LiteOrm mLiteOrm=null;

    /**
     * 保存 context 并初始化数据库
     * @param context
     */
    public static void initAssist(Context context){
        AssistCommon.context=context;
        initDB();
    }

    public static void initDB() {
        LogUtil.i(TAG,"Create DB");

        // mkdirs also creates a missing XiaoXi root, so DB_NAME has a parent directory before
        // LiteOrm opens the file.
        File dir=new File(DB_PATH);
        if(!dir.exists()){
            dir.mkdirs();
        }

        try {
            // This guard keeps one LiteOrm per process; a second initAssist call with another
            // Context reuses the first instance.
            if (mLiteOrm == null) {
                DataBaseConfig config = new DataBaseConfig(context, DB_NAME);
                config.debugged = true;
                config.dbVersion = 2017011716;
                // On a version change this listener only logs the old and new versions.
                config.onUpdateListener = new SQLiteHelper.OnUpdateListener() {
                    @Override
                    public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
                        LogUtil.i("onUpdateListener:i="+oldVersion+",i1="+newVersion);
                    }
                };
                mLiteOrm = LiteOrm.newCascadeInstance(config);
            }
        }catch (NoClassDefFoundError ex){
            ex.printStackTrace();
        }
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
