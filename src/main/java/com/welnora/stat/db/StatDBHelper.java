/*
 * SQLite helper for a single STAT table that buffers event rows until StatTimer drains them.
 * insertValue, deleteTable and findAllDatas each open the database, run one statement and close it
 * again. All three are synchronized on the helper, so one call cannot close the database while
 * another is using it. The schema is at version 1, and onUpgrade changes nothing.
 */
package com.welnora.stat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * description：统计模块的数据库，采用sqlite数据库
 */
public class StatDBHelper extends SQLiteOpenHelper {

    private final static String TAG = StatDBHelper.class.getSimpleName();
    private final static String DATABASE_NAME = "db.ot_stat";
    private final static int DB_VERSION = 1;
    private static final String TABLE_NAME = "STAT";
    /**
     * SQLite does not enforce VARCHAR lengths, so 8 and 800 are only declared types. ID is
     * assigned automatically and is never read back.
     */
    private final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "eventid VARCHAR(8) not null, " +
            "param VARCHAR(800));";

    public StatDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.d(TAG, "创建数据库");
        createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(TAG, "数据库升级");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
        Log.d(TAG, "数据库降级");
    }

    public void createTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    /**
     * Does nothing for null or for a database that is already closed.
     */
    public void closeTable(SQLiteDatabase sqLiteDatabase) {
        if (null != sqLiteDatabase && sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
    }

    public synchronized void insertValue(String eventid, String param) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Values go in as bind arguments, so quotes inside param need no escaping.
        String sql = "INSERT INTO " + TABLE_NAME + " (eventid, param) VALUES (?,?)";
        sqLiteDatabase.execSQL(sql, new Object[]{eventid, param});
        closeTable(sqLiteDatabase);
    }

    public synchronized void deleteTable() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Removes every row. With AUTOINCREMENT, SQLite still remembers the last ID, so new rows
        // keep counting up from it.
        String sql = "delete from " + TABLE_NAME;
        sqLiteDatabase.execSQL(sql);
        closeTable(sqLiteDatabase);
    }

    /**
     * Returns every row, or an empty list when the table is empty, and never null. synchronized
     * keeps it from closing the database under insertValue or deleteTable.
     */
    public synchronized List<StatData> findAllDatas() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        List<StatData> statDataList = new ArrayList<>();
        String sql = "select * from " + TABLE_NAME;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so the column order returned by select * does not
            // matter.
            String eventId = cursor.getString(cursor.getColumnIndex("eventid"));
            String param = cursor.getString(cursor.getColumnIndex("param"));
            StatData statData = new StatData(eventId, param);
            statDataList.add(statData);
        }
        cursor.close();
        closeTable(sqLiteDatabase);
        return statDataList;
    }

}
