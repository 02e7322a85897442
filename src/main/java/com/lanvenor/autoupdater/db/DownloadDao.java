/*
 * Keeps download progress rows in SQLite, one row per package and name pair. save inserts or
 * overwrites a row, so it can be called again each time progress changes. delete removes one row,
 * and the two query methods rebuild DownloadInfo objects from all rows or from one package's rows.
 */
package com.lanvenor.autoupdater.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvenor.autoupdater.db.model.DownloadInfo;

import java.util.ArrayList;

/**
 * The unfinished downloads, kept so that a download can resume where it stopped.
 */
public class DownloadDao extends SQLiteOpenHelper {
    private static final String TABLE = "download_info";

    public DownloadDao(Context context) {
        super(context, "autoupdater.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key makes each (package_name, name) pair unique, which save relies
        // on to replace a row instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + TABLE + " (package_name TEXT, name TEXT, file_name TEXT, url TEXT,"
                + " file_path TEXT, downloaded_size INTEGER, total_size INTEGER, PRIMARY KEY (package_name, name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("package_name", info.getPackageName());
        values.put("name", info.getName());
        values.put("file_name", info.getFileName());
        values.put("url", info.getUrl());
        values.put("file_path", info.getFilePath());
        values.put("downloaded_size", info.getDownloadedSize());
        values.put("total_size", info.getTotalSize());
        // CONFLICT_REPLACE removes the old row with the same key and inserts this one. Saving a
        // download at 40 and then at 80 leaves a single row holding 80.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String packageName, String name) {
        // Both key columns are bound as arguments; deleting a key that does not exist changes
        // nothing.
        getWritableDatabase().delete(TABLE, "package_name = ? AND name = ?", new String[]{packageName, name});
    }

    public ArrayList<DownloadInfo> queryAll() {
        // A null selection with null arguments returns every row, in no guaranteed order.
        return query(null, null);
    }

    public ArrayList<DownloadInfo> queryByPackage(String packageName) {
        return query("package_name = ?", new String[]{packageName});
    }

    private ArrayList<DownloadInfo> query(String selection, String[] args) {
        ArrayList<DownloadInfo> list = new ArrayList<>();
        // Null columns select all of them in CREATE TABLE order, which the index reads below
        // depend on.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, null);
        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo();
            info.setPackageName(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setFileName(cursor.getString(2));
            info.setUrl(cursor.getString(3));
            info.setFilePath(cursor.getString(4));
            info.setDownloadedSize(cursor.getLong(5));
            info.setTotalSize(cursor.getLong(6));
            list.add(info);
        }
        cursor.close();
        return list;
    }
}
