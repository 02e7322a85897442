/*
 * Stores calculation records in one SQLite table with an autoincrement id, the expression and the
 * result. Records are appended one at a time, read back in insertion order and cleared all at
 * once. hasHistory counts rows without loading them.
 */
package com.cytedex.elementcalculators.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cytedex.elementcalculators.bean.CalculationRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算记录的 SQLite 存储
 */
public class CalculationDao extends SQLiteOpenHelper {
    private static final String TABLE = "calculation_record";
    // 当前的计算模式，由 presenter 设置
    private boolean calculationMode;

    public CalculationDao(Context context) {
        super(context, "calculation.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order id, expression, result is relied on by loadRecords, which reads columns
        // by index.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, expression TEXT, result TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean addRecord(CalculationRecord record) {
        ContentValues values = new ContentValues();
        values.put("expression", record.getExpression());
        values.put("result", record.getResult());
        // insert returns −1 on failure, so this returns false only when no row was written; the
        // record's own id is not stored.
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    /**
     * 按保存顺序返回，最新的记录在最后
     */
    public List<CalculationRecord> loadRecords() {
        List<CalculationRecord> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id ASC");
        while (cursor.moveToNext()) {
            // With a null column list the query returns every column in table order, so indexes 0,
            // 1 and 2 are id, expression and result.
            list.add(new CalculationRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
        }
        // Closed after the loop; an empty table simply returns an empty list.
        cursor.close();
        return list;
    }

    public boolean hasHistory() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE) > 0;
    }

    public void clearHistory() {
        // A null where clause deletes every row. Because of AUTOINCREMENT, new ids continue above
        // the deleted ones.
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void setCalculationMode(boolean mode) {
        calculationMode = mode;
    }
}
