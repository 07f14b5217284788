/*
 * Stand-in for the litesuits lite-orm library (com.litesuits.orm), written from this app's calls
 * (utils/CommonUtil, lib/assist/AssistCommon). Only the members the app uses.
 */
package com.litesuits.orm.db;

import android.content.Context;

import com.litesuits.orm.db.assit.SQLiteHelper;

/**
 * Where the database lives and how it is versioned. dbName may be a full path.
 */
public class DataBaseConfig {
    public Context context;
    public String dbName;
    public boolean debugged;
    public int dbVersion = 1;
    public SQLiteHelper.OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }
}
