/*
 * Static helpers that drive another installed reader package through intents. initialize checks
 * that the package can be launched and speaks a notice if not. Otherwise it makes sure the books
 * JSON file exists, calls initAssist, sets up a shared LiteHttp client and opens the package's
 * init activity. Each command helper wraps an integer order code and optional data in an
 * OrderBean, serializes it with Gson into the scan-order extra, and starts the package's service
 * or scan activity.
 */
package cc.xiaoxi.lib.read;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cc.xiaoxi.lib.assist.AssistCommon;
import cc.xiaoxi.lib.assist.util.FileUtil;
import cc.xiaoxi.lib.assist.util.LogUtil;
import cc.xiaoxi.lib.read.bean.BookBean;
import cc.xiaoxi.lib.read.bean.IsbnBook;
import cc.xiaoxi.lib.read.bean.OrderBean;
import cc.xiaoxi.lib.voice.VoiceUtil;

import com.google.gson.Gson;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;

import java.io.File;
import java.io.IOException;

/**
 * 工具
 */
public class ReadCommon extends AssistCommon {

    /**
     * Built once by initHttp and then shared; later initHttp calls only change its timeouts.
     */
    public static LiteHttp mLiteHttp = null;

    private static Activity activity = null;

    /**
     * Only this overload stores activity; initialize(Context) and startRead start the reader from
     * it, or from the context in a new task if it was never set.
     */
    public static void initialize(Context mContext, Activity mActivity) {
        activity = mActivity;
        initialize(mContext);
    }

    public static void initialize(Context mContext) {
        LogUtil.i(TAG,"initialize");
        // A null launch intent means the package is missing or cannot be launched, and then no
        // file, HTTP or activity setup happens.
        if (mContext.getPackageManager().getLaunchIntentForPackage("cc.xiaoxi.module.read")==null) {
            VoiceUtil.onUnisound(mContext, "阅读器不存在");
        } else {
            init();
            initAssist(mContext);
            initHttp();
            Intent in = new Intent();
            in.setClassName("cc.xiaoxi.module.read", "cc.xiaoxi.module.read.activity.InitActivity");
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only when no Activity was stored.
            if (activity == null) in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            (activity != null ? activity : mContext).startActivity(in);
        }
    }

    public static void initHttp() {
        LogUtil.i(TAG,"initHttp");
        if(mLiteHttp==null) {
            mLiteHttp = LiteHttp.build(context)
                    .setHttpClient(new HttpUrlClient())        // 使用HttpURLConnection请求数据, 默认使用HttpClient
                    .setJsonConvertor(new GsonImpl())        // 使用Gson解析json数据，默认使用FastJson
                    .setDebugged(true)                        // 打开debug开关, log到控制台
                    .setDoStatistics(true)                    // 开启统计， 记录并打印请求结果，配合setDebugged开关使用
                    .setDetectNetwork(true)                    // 检测网络，如果无网络，不进行请求
                    .setUserAgent("Mozilla/5.0 (...)")        // 设置UserAgent
                    .setSocketTimeout(10000)                // 设置超时
                    .setConnectTimeout(10000)
                    .create();
        }else{
            // Repeat calls lower both timeouts from 10000 to 5000 ms on the existing client
            // instead of rebuilding it.
            mLiteHttp.getConfig().setSocketTimeout(5000).setConnectTimeout(5000);
        }
    }

    private static void init(){
        try {
            // A failure to create the file is only logged, so initialize carries on without it.
            initFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void initService(Context mContext) {
        LogUtil.i(TAG,"initService");
        OrderBean order=new OrderBean();
        // Order codes fixed by these helpers: initService 1, startRead 2, deleteBook 3, both
        // downBook overloads 4, playBook 5.
        order.order=1;
        executeService(mContext, order);
    }

    public static void startRead(Context mContext){
        OrderBean order=new OrderBean();
        order.order=2;
        executeActivity(mContext,order);
    }

    /**
     * 启动服务
     * @param orderBean 指令
     */
    private static void executeService(Context mContext,OrderBean orderBean) {
        Intent mIntent = new Intent();
        mIntent.putExtra(ReadAssist.Extras.EXTRAS_XIREAD_SCAN_ORDER, new Gson().toJson(orderBean));
        ComponentName comp = new ComponentName("cc.xiaoxi.module.read", "cc.xiaoxi.module.read.service.LoadService");
        mIntent.setComponent(comp);
        mIntent.setPackage("cc.xiaoxi.module.read");
        if(mContext==null){
            LogUtil.i(TAG,"executeService=null");
            // Falls back to the inherited static context, which must already be set or
            // startService is called on null.
            mContext=context;
        }
        mContext.startService(mIntent);
    }

    /**
     * 启动扫描
     */
    private static void executeActivity(Context context,OrderBean orderBean) {
        Intent in = new Intent();
        in.setClassName("cc.xiaoxi.module.read", "cc.xiaoxi.module.read.activity.ScanActivity");
        in.putExtra(ReadAssist.Extras.EXTRAS_XIREAD_SCAN_ORDER, new Gson().toJson(orderBean));
        if (activity == null) in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        (activity != null ? activity : context).startActivity(in);
    }

    /**
     * 书籍数据
     * @param mContext 上下文
     * @return JSON格式
     */
    public static synchronized String packBooksJson(Context mContext) {
        // Returns the whole books file as text; initialize creates the file empty if it was
        // missing.
        return FileUtil.readFile(new File(FILE_BOOKS_JSON));
    }

    public static synchronized boolean deleteBook(Context mContext,String isbn,String name) {
        OrderBean order=new OrderBean();
        order.data=new Gson().toJson(new BookBean.BookBeanItem().setBookName(name).setISBN(isbn));
        order.order=3;
        executeService(mContext, order);
        // true is returned once the intent is passed to startService, without waiting for the
        // service to act.
        return true;
    }

    public static synchronized boolean downBook(Context mContext,String isbn) {
        OrderBean order=new OrderBean();
        order.data=new Gson().toJson(new IsbnBook().setIsbn(isbn));
        order.order=4;
        executeService(mContext, order);
        return true;
    }

    public static synchronized boolean downBook(Context mContext,String name,String isbn,String url,String coverUrl,long id) {
        OrderBean order=new OrderBean();
        // Same order code 4 as the ISBN-only overload, but the data also carries the name, URL,
        // cover URL and id.
        order.data=new Gson().toJson(new IsbnBook().setName(name).setIsbn(isbn).setUrl(url).setCoverUrl(coverUrl).setId(id));
        order.order=4;
        executeService(mContext, order);
        return true;
    }

    public static synchronized void playBook(Context mContext,String isbn) {
        OrderBean order=new OrderBean();
        // Unlike the other commands, data here is the raw ISBN string rather than JSON.
        order.data=isbn;
        order.order=5;
        executeService(mContext, order);
    }

    private static void initFile() throws IOException {
        File f=new File(FILE_BOOKS_JSON);
        if(!f.exists()){
            // createNewFile makes an empty file only if the parent directory exists; otherwise it
            // throws IOException, which init catches.
            f.createNewFile();
        }
    }
}
