/*
 * Process-wide entry point to the STAT table: it checks that init has run and forwards each call
 * to one StatDBHelper.
 */
package com.welnora.stat.db;

import android.content.Context;

import java.util.List;

public class StatDBManager {

    private final static String TAG = StatDBManager.class.getSimpleName();

    private StatDBHelper mDbHelper;
    private Context mContext;

    public static StatDBManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The JVM initializes this holder exactly once, on the first getInstance call, even when
     * several threads call it.
     */
    private static final class SingletonHolder {
        private static StatDBManager instance = new StatDBManager();
    }

    /**
     * Creates the helper only once; later calls just replace the stored context.
     */
    public void init(Context context) {
        mContext = context;
        if (mDbHelper == null) {
            mDbHelper = new StatDBHelper(mContext);
        }
    }

    public synchronized void insertValue(String eventId, String param) {
        if (mDbHelper == null) {
            // Each data method throws this until init has been called.
            throw new NullPointerException("DbHelper has not been create");
        }
        mDbHelper.insertValue(eventId, param);
    }

    public synchronized void deleteTable() {
        if (mDbHelper == null) {
            throw new NullPointerException("DbHelper has not been create");
        }
        mDbHelper.deleteTable();
    }

    /**
     * Not synchronized on the manager. StatTimer takes the manager's lock itself around this call
     * and the deleteTable that follows, and the helper's own lock guards the database.
     */
    public List<StatData> findAllDatas() {
        if (mDbHelper == null) {
            throw new NullPointerException("DbHelper has not been create");
        }
        return mDbHelper.findAllDatas();
    }

}
