// Stand-in for the phone's media provider (android.provider.MediaStore, authority "media"), which
// Robolectric does not have: the images table over the picture files (.jpg, .jpeg, .png) found on
// the phone's external storage (its root, DCIM and Pictures), with the columns ScanLocalAlbumActivity
// reads (_data, mime_type, date_modified). Each query scans the storage again, as the phone's media
// scanner keeps the table up to date (a file keeps its row and id), and runs the caller's selection
// and order in SQLite. MediaStore.scanFile gets a picture's content URI (its row's _id).
// Registered by the host and the tests (Robolectric.setupContentProvider(MediaStoreProvider.class,
// "media")); not in the manifest.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
                + " mime_type TEXT, date_modified INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        rescan();
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void rescan() {
        try (Cursor c = db.query("images", new String[]{"_data"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (!new File(c.getString(0)).exists()) {
                    db.delete("images", "_data = ?", new String[]{c.getString(0)});
                }
            }
        }
        // On a phone DCIM and Pictures lie in the storage root; Robolectric keeps them apart.
        scan(db, Environment.getExternalStorageDirectory());
        scan(db, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        scan(db, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /** MediaStore.scanFile: the scanned picture's content URI as EXTRA_STREAM (none for other files). */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        rescan();
        try (Cursor c = db.query("images", new String[]{"_id"}, "_data = ?", new String[]{arg}, null, null, null)) {
            if (c.moveToFirst()) {
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)));
            }
        }
        return out;
    }

    private static void scan(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                scan(db, f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                ContentValues v = new ContentValues();
                v.put("_data", f.getAbsolutePath());
                v.put("_display_name", f.getName());
                v.put("mime_type", name.endsWith(".png") ? "image/png" : "image/jpeg");
                v.put("date_modified", f.lastModified() / 1000);
                if (db.update("images", v, "_data = ?", new String[]{f.getAbsolutePath()}) == 0) {
                    db.insert("images", null, v);
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
