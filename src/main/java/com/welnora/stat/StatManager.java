/*
 * Entry point of the statistics module: a lazily created singleton that keeps global flags in
 * static fields and the cookie and appversion in instance fields. init sets up StatDBManager and
 * StatTimer with a report period, five minutes by default. statEventNow builds an event map and
 * posts it at once through StatHttpUtil. statEvent turns the same map into JSON and stores it
 * through StatDBManager instead of sending it, and reportNow asks StatTimer to report right away.
 * Both event paths do nothing while isStatModuleEnable is false.
 */
package com.welnora.stat;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.callback.StringCallback;
import com.welnora.stat.db.StatDBManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class StatManager {
    public static final String TAG = "StatManager";
    /**
     * 1000 * 60 * 5 = 300000 milliseconds.
     */
    private static final long STAT_PERIOD = 1000 * 60 * 5;

    /**
     * Package-private static flags read by this class and StatHttpUtil; the static setters below
     * change them for the whole process.
     */
    static boolean isShowLog                    = false;
    static boolean isAutoReportOnlyWifi         = false;
    static boolean isStatModuleEnable           = true;
    static boolean isTestEnvironment            = false;
    /**
     * Package-private so StatHttpUtil can read it when no cookie is passed in; null until
     * setCookie is called.
     */
    String                                      cookie;
    String                                      appversion;

    /**
     * The instance is created when getInstance first touches SingletonHolder, and class
     * initialization makes that creation happen once.
     */
    private static final class SingletonHolder {
        private static StatManager instance = new StatManager();
    }

    public static StatManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Context context) {
        init(context, STAT_PERIOD);
    }

    public void init(Context context, long period) {
        StatDBManager.getInstance().init(context);
        // init(context) passes STAT_PERIOD here; the period goes to StatTimer unchanged.
        StatTimer.getInstance().init(context, period);
        // The callback only logs the timer's save and upload results when isShowLog is set; it
        // changes no state.
        StatTimer.getInstance().setCallBack(new StatTimer.CallBack() {
            @Override
            public void onSaveToFile(Context context, boolean isSuccess, int recordNum, long timeStamp) {
                if (isShowLog) {
                    // A recordNum of zero means the database held no cached events, which gets its
                    // own log line.
                    if (recordNum > 0) {
                        Log.d(TAG, "从数据库保存日志到文件，是否成功：" + isSuccess + "~日志数量：" + recordNum);
                    } else {
                        Log.d(TAG, "从数据库保存日志到文件：数据库中暂无缓存的统计数据");
                    }
                }

            }

            @Override
            public void onUploadFile(Context context, boolean isSuccess, String fileName, long fileLength,
                    long timeStamp) {
                if (isShowLog) {
                    Log.d(TAG, "上传日志文件，是否成功：" + isSuccess + "~文件名：" + fileName + "~文件大小：" + fileLength);
                }
            }
        });
    }

    public static void setIsShowStatLog(boolean showStatLog) {
        StatManager.isShowLog = showStatLog;
    }

    public static void setIsAutoReportOnlyWifi(boolean onlyWifi) {
        StatManager.isAutoReportOnlyWifi = onlyWifi;
    }

    public static void setIsStatModuleEnable(boolean enable) {
        StatManager.isStatModuleEnable = enable;
    }

    public static void setIsTestEnvironment(boolean testEnvironment) {
        StatManager.isTestEnvironment = testEnvironment;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    // 设置appversion
    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    // 统计事件(立即上报)
    public void statEventNow(String cmd) {
        statEventNow(cmd, null);
    }

    // 统计事件(立即上报)
    public void statEventNow(String cmd, Map<String, String> extra) {
        // Uses the value set through setAppversion, which is null until set.
        statEventNow(cmd, extra, appversion);
    }

    // 统计事件(立即上报)
    public void statEventNow(String cmd, Map<String, String> extra, String appversion) {
        if (StatManager.isStatModuleEnable) {
            Map<String, String> dataMap = new HashMap<String, String>();
            // extra is copied first, so any "miu_ch", "appversion" or "___t" keys in it are
            // overwritten by the values put next; the caller's map is left unchanged.
            if (extra != null) {
                dataMap.putAll(extra);
            }
            dataMap.put("miu_ch", cmd);
            dataMap.put("appversion", appversion);
            // Whole seconds: 1700000000123 ms becomes "1700000000".
            dataMap.put("___t", String.valueOf(System.currentTimeMillis() / 1000));

            upSingleData(dataMap);
        }
    }

    private void upSingleData(final Map<String, String> dataMap) {
        // Both callbacks only log; a failed upload is not retried or cached here.
        StatHttpUtil.upSingleData(dataMap, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if (isShowLog) {
                    Log.d(TAG, "立马上报统计事件结果：" + s + "~内容：" + dataMap);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Runs the library's default onError before logging.
                super.onError(call, response, e);
                if (isShowLog) {
                    Log.d(TAG, "立马上报统计事件失败：" + e + "~内容：" + dataMap);
                }
            }
        });
    }

    // 统计事件（缓存并定时上报）
    public void statEvent(String cmd) {
        statEvent(cmd, null);
    }

    // 统计事件（缓存并定时上报）
    public void statEvent(String cmd, Map<String, String> extra) {
        statEvent(cmd, extra, appversion);
    }

    // 统计事件（缓存并定时上报）
    public void statEvent(String cmd, Map<String, String> extra, String appversion) {
        if (StatManager.isStatModuleEnable) {
            Map<String, String> dataMap = new HashMap<String, String>();
            if (extra != null) {
                dataMap.putAll(extra);
            }
            dataMap.put("miu_ch", cmd);
            dataMap.put("appversion", appversion);
            dataMap.put("___t", String.valueOf(System.currentTimeMillis() / 1000));

            // Each map entry becomes a JSON member; org.json drops a member whose value is null,
            // such as an appversion that was never set.
            JSONObject jObj = new JSONObject();
            try {
                for (String key : dataMap.keySet()) {
                    jObj.put(key, dataMap.get(key));
                }
            } catch (Exception e) {
                // The exception is printed, and the object built so far is still stored.
                e.printStackTrace();
            }
            String content = jObj.toString();

            // Nothing is sent here; the event is stored under cmd with its JSON content.
            StatDBManager.getInstance().insertValue(cmd, content);
            if (isShowLog) {
                Log.d(TAG, "统计事件“" + cmd + "”已经加入到上报列表：" + content);
            }
        }
    }

    // 立即统计
    public void reportNow() {
        StatTimer.getInstance().statImmediate();
    }
}
