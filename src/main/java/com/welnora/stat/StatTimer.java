/*
 * Periodically moves buffered statistic rows from the SQLite table into text files and uploads
 * every pending file. init stores the context, creates a Handler on the calling thread and
 * schedules one TimerTask; statImmediate runs that same task on a new thread. Each run drains the
 * table and writes the rows as newline-separated lines into stat_*.txt files under the app's files
 * directory, each kept under about 60 KiB. Unless Wi-Fi-only reporting blocks it, each run then
 * uploads every such file and deletes a file only when the server returns the success code.
 * Results reach the optional CallBack through the Handler.
 */
package com.welnora.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.lzy.okgo.callback.StringCallback;
import com.welnora.stat.db.StatDBManager;
import com.welnora.stat.db.StatData;
import com.welnora.stat.util.StatFileUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class StatTimer {

    /**
     * The first run waits 10 seconds after init.
     */
    private static final long STAT_DELAY = 10 * 1000;
    /**
     * 61440 bytes: the buffered file is written out before any row that would bring it to this
     * size or past it.
     */
    private static final int LIMIT_FILE_SIZE = 1024 * 60;
    private static final String CHARSET = "UTF-8";

    private static StatTimer instance;

    private Context mContext;
    private Handler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private CallBack mCallBack;

    private StatTimer() {
    }

    /**
     * Lazily creates the one shared instance on its first call.
     */
    static StatTimer getInstance() {
        if (instance == null) {
            instance = new StatTimer();
        }
        return instance;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, and every callback is delivered there. statPeriod is the fixed delay in ms between
     * runs, and Timer.schedule throws if it is not positive.
     */
    void init(Context context, long statPeriod) {
        mContext = context;
        mHandler = new Handler();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // this is the TimerTask, so a scheduled run and a statImmediate run never execute
                // this body at the same time.
                synchronized (this) {
                    List<String> list = new ArrayList<>();
                    // The manager's lock holds back inserts until the rows read here are cleared.
                    synchronized (StatDBManager.getInstance()) {
                        List<StatData> statDatas = StatDBManager.getInstance().findAllDatas();
                        if (statDatas != null && statDatas.size() > 0) {
                            for (StatData data : statDatas) {
                                list.add(data.getParam());
                            }
                            // The table is cleared only when rows were read, and only while the
                            // manager's lock is still held.
                            StatDBManager.getInstance().deleteTable();
                        }
                    }
                    if (list.size() > 0) {
                        int count = 0; // 当前文件中的日志记录条数
                        StringBuilder sb = new StringBuilder();
                        int fileSize = 0;
                        for (String data : list) {
                            // 每写入一行添加一个换行符，因此预留一个字节
                            int length = data.getBytes().length + 1;
                            // Example: with fileSize at 61000 and a 500-byte row, 61000 + 501 =
                            // 61501 >= 61440, so the current buffer is saved as one file and this
                            // row starts the next one.
                            if (fileSize + length >= LIMIT_FILE_SIZE) {
                                if (StatManager.isShowLog) {
                                    Log.d(StatManager.TAG, "日志内容超出文件大小限制，文件将拆分上报~~~文件大小=" + fileSize + "~~~数据条数=" + count);
                                }
                                saveDataToFile(sb.toString(), count);

                                sb = new StringBuilder();
                                fileSize = 0;
                                count = 0;
                                try {
                                    // File names carry a millisecond timestamp, so this pause
                                    // gives the next split file a later name.
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            sb.append(data).append("\n");
                            fileSize += length;
                            count++;
                        }
                        // Writes the remainder; after the loop the buffer holds at least the last
                        // row.
                        saveDataToFile(sb.toString(), count);
                    } else {
                        // Nothing was drained, so a successful save with count 0 is reported and
                        // no file is written.
                        doCallBack(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onSaveToFile(mContext, true, 0, System.currentTimeMillis());
                            }
                        });
                    }

                    // 上传时判断网络连接状态
                    if (StatManager.isAutoReportOnlyWifi && !isWifiConnect(mContext)) {
                        return;
                    }
                    // Lists every pending file, including ones whose earlier upload failed, so
                    // those are retried on each run.
                    File directory = new File(mContext.getFilesDir(), "stat");
                    if (directory.exists() && directory.isDirectory()) {
                        File[] files = directory.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.startsWith("stat_") && name.endsWith(".txt");
                            }
                        });
                        if (files != null && files.length > 0) {
                            for (File file : files) {
                                // Uploads are asynchronous; the task does not wait for their
                                // results.
                                uploadFile(file);
                            }
                        }
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, STAT_DELAY, statPeriod);
    }

    /**
     * Reports one chunk's save result and its row count through the callback.
     */
    private void saveDataToFile(String fileContent, final int count) {
        if (StatManager.isShowLog) {
            Log.v(StatManager.TAG, "日志文件内容：\n" + fileContent);
        }
        if (saveToFile(fileContent)) {
            doCallBack(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onSaveToFile(mContext, true, count, System.currentTimeMillis());
                }
            });
        } else {
            doCallBack(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onSaveToFile(mContext, false, count, System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * 是否能连上WiFi，连上返回true，否则false
     */
    private boolean isWifiConnect(Context context) {
        boolean isConnect;
        // getActiveNetworkInfo returns null when no network is active; the resulting exception is
        // caught and counts as not on Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            isConnect = cm != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            e.printStackTrace();
            isConnect = false;
        }
        return isConnect;
    }

    /**
     * 立即执行一次统计任务：写入日志文件并上传
     */
    void statImmediate() {
        // Runs the same task body once, outside the timer schedule. Before init, mTimerTask is
        // null and the thread does no work.
        new Thread(mTimerTask).start();
    }

    private void uploadFile(final File f) {
        // The name and size are captured before the upload. On success the file is deleted before
        // the posted callback runs, and length() would then read 0.
        final String fileName = f.getName();
        final long fileSize = f.length();
        StatHttpUtil.upFileData(f, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt throws if the key is missing or not numeric. That is caught below and
                    // reported as a failure, and the file is kept.
                    int iRet = jsonObject.getInt("iRet");
                    if (iRet == StatHttpUtil.CODE_SUCCESS) {
                        doCallBack(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onUploadFile(mContext, true, fileName, fileSize, System.currentTimeMillis());
                            }
                        });
                        // This is the only place a stat file is removed.
                        StatFileUtil.deleteFile(f);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                doCallBack(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onUploadFile(mContext, false, fileName, fileSize, System.currentTimeMillis());
                    }
                });
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                doCallBack(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onUploadFile(mContext, false, f.getName(), f.length(), System.currentTimeMillis());
                    }
                });
            }
        });
    }

    private boolean saveToFile(String fileContent) {
        boolean result;
        try {
            // Produces a name such as stat_ followed by a 17-digit timestamp and .txt, inside
            // filesDir/stat.
            File statFile = StatFileUtil.createRealTimeFile(new File(mContext.getFilesDir(), "stat"), "stat_", "", "txt");
            StatFileUtil.saveStringToFile(statFile, fileContent, CHARSET);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * When no callback is set, the runnable is dropped instead of being posted.
     */
    private void doCallBack(Runnable runnable) {
        if (mCallBack != null) {
            mHandler.post(runnable);
        }
    }

    /**
     * Runs that finish before a callback is set post nothing.
     */
    void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    interface CallBack {
        /**
         * 写入文件时的回调
         *
         * @param context   上下文对象
         * @param isSuccess 是否写入成功
         * @param count     写入数据的条数
         * @param timeMs    写入时间
         */
        void onSaveToFile(Context context, boolean isSuccess, int count, long timeMs);

        /**
         * 上传文件时的回调
         *
         * @param context   上下文对象
         * @param isSuccess 是否上传成功
         * @param fileName  上传的文件名
         * @param fileSize  上传文件的大小
         * @param timeMs    上传时间
         */
        void onUploadFile(Context context, boolean isSuccess, String fileName, long fileSize, long timeMs);
    }
}
