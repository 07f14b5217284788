/*
 * Stand-in for the litesuits lite-orm library (com.litesuits.orm), written from this app's calls
 * (utils/CommonUtil, lib/assist/AssistCommon). Only the members the app uses.
 */
package com.litesuits.orm.db.assit;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteHelper {

    /**
     * Called when an existing database is opened with a different DataBaseConfig.dbVersion.
     */
    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
