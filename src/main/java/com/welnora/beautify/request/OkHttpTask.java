/*
 * Base class for form POST API calls. A subclass sets the URL and adds arguments in its
 * constructor, the caller registers listeners, and then the caller calls one of the three senders.
 * doRequest and doWebRtcRequest first add appversion, _csrf and an MD5 sign over the sorted
 * arguments, then post every argument with a cookie built from shared preferences. The data or
 * params element of a successful response is kept in resultJson, and the subclass's generateResult
 * turns it into the Result that finished listeners receive; errors become TaskExceptions for
 * failed listeners. Arguments and resultJson live on the instance and are not cleared after a
 * request.
 */
package com.welnora.beautify.request;

import android.widget.Toast;

import com.google.gson.JsonElement;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.AppInfoUtil;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.CollectionUtil;
import com.mirovio.lib.util.DigestUtils;
import com.mirovio.skeleton.util.GsonUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.welnora.beautify.model.LzyResponse;
import com.welnora.beautify.model.WebRtcResponse;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public abstract class OkHttpTask<Result> {
    /**
     * One shared instance is registered on every task built with the one-argument constructor, or
     * with needDefultToast true; since listeners sit in a HashSet, it is added once per task.
     */
    protected static DefaultTaskFailedListener defaultTaskFailedListener = new DefaultTaskFailedListener();
    public String url;
    /**
     * Values are stored already converted to strings, and a repeated key overwrites the earlier
     * value; this same map feeds both the signature and the posted form.
     */
    protected HashMap<String, String> arguments = new HashMap<>();
    public static String MIEM_TYPE_IMAGE = "image/jpg";
    public static String MIEM_TYPE_VIDEO = "video/mp4";
    /**
     * Adding the same listener twice to any of these sets has no effect, and the order in which
     * listeners are called is not fixed.
     */
    private Set<TaskListener.TaskFinishedListener<Result>> mFinishedListeners = new HashSet<>();
    private Set<TaskListener.TaskFailedListener> mFailedListeners = new HashSet<>();
    private Set<TaskListener.TaskProgressUpdatedListener> mProcessListeners = new HashSet<>();
    /**
     * Set by the success callback just before generateResult runs; it stays null until a response
     * carries data.
     */
    protected JsonElement resultJson;

    /**
     * Runs only on the success path after resultJson is set; its return value goes to every
     * finished listener.
     */
    protected abstract Result generateResult();

    public OkHttpTask(String url) {
        this.url = url;
        addFailedListener(defaultTaskFailedListener);
    }

    /**
     * needDefultToast is unboxed, so passing null throws; false leaves the task with no failed
     * listener until one is added.
     */
    public OkHttpTask(String url, Boolean needDefultToast) {
        this.url = url;
        if (needDefultToast) {
            addFailedListener(defaultTaskFailedListener);
        }
    }

    /**
     * Order matters here: sign is computed after appversion and _csrf are stored, so both are
     * covered by it, and sign is added afterwards, so it is not part of its own hash.
     */
    public void addPublic() {
        addArgument("appversion", AppInfoUtil.getVersionName(RuntimeContext.getApplication()));
        addArgument("_csrf", RuntimeContext.getSharedPreferences().getString(
                "string_csrf", ""));
        addArgument("sign", getSignValue());
    }

    public static class DefaultTaskFailedListener implements
            TaskListener.TaskFailedListener {

        @Override
        public void onTaskFailed(Object o, TaskException ex) {
            // Failures with any of these four codes, or with an empty message, show nothing; every
            // other failure shows its message as a short toast.
            if (ex.getErrorCode() != -122 && ex.getErrorCode() != -1005 && ex.getErrorCode() != -1004 && ex.getErrorCode() != -124) {
                if (!Checker.isEmpty(ex.getMessage()))
                    Toast.makeText(RuntimeContext.getApplication(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void onTaskProgressUpdated(int totalSize, int currentSize) {
        if (mProcessListeners.size() != 0) {
            for (TaskListener.TaskProgressUpdatedListener callback : mProcessListeners) {
                callback.onTaskProgressUpdated(totalSize, currentSize);
            }
        }
    }

    public void onTaskFinished(Result returnObj) {
        if (mFinishedListeners.size() != 0) {
            for (TaskListener.TaskFinishedListener<Result> callback : mFinishedListeners) {
                callback.onTaskFinished(returnObj);
            }
        }
    }

    public void onTaskFailed(Result result, TaskException ex) {
        if (mFailedListeners.size() != 0) {
            for (TaskListener.TaskFailedListener<Result> callback : mFailedListeners) {
                callback.onTaskFailed(result, ex);
            }
        }
    }

    /**
     * The general sender, and the only one of the three that attaches fileWrapper.
     */
    public void doRequest(Object tag) {
        addPublic();
        HttpParams params = new HttpParams();
        // Copies every argument, including those that addPublic has just added, into the OkGo form
        // params.
        Iterator iter = arguments.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            params.put(key, val);
        }

        PostRequest go = OkGo.post(url);
        // A file set by addFileWrapper goes out as a multipart part named file, with its own file
        // name and content type.
        if (fileWrapper != null)
            go.params("file", fileWrapper.file, fileWrapper.fileName, fileWrapper.contentType);
        go.tag(tag)
            .headers("Cookie", getCookie())
            .params(params)
            .execute(new JsonCallback<LzyResponse<Result>>() {
                @Override
                public void onSuccess(LzyResponse<Result> responseData, Call call, Response response) {
                    // A null body or null data still counts as success: finished listeners get
                    // null and generateResult is skipped, so subclasses can rely on resultJson
                    // being set when they run.
                    if (responseData == null || GsonUtil.toJsonTree(responseData.data) == null) {
                        onTaskFinished(null);
                        return;
                    }
                    resultJson = GsonUtil.toJsonTree(responseData.data);
                    onTaskFinished(generateResult());
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // TaskExceptions are passed on with their own code; any other exception
                    // becomes code -1 with a fixed user-facing message through responseException.
                    super.onError(call, response, e);
                    if (e instanceof TaskException) {
                        TaskException te = (TaskException) e;
                        onTaskFailed(null, te);
                    } else {
                        responseException("网络繁忙，请稍后再试");
                    }
                }

                @Override
                public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                    onTaskProgressUpdated((int) totalSize, (int) currentSize);
                }
            });



    }

    private void responseException(String tips) {
        TaskException ex = new TaskException(-1, tips);
        onTaskFailed(null, ex);
    }


    /**
     * Builds the form the same way as doRequest, but parses the reply as a WebRtcResponse and
     * feeds its params element to generateResult; no file is attached.
     */
    public void doWebRtcRequest(Object tag) {
        addPublic();
        HttpParams params = new HttpParams();
        Iterator iter = arguments.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            params.put(key, val);
        }
        // Clears every failed listener registered so far, including the default toast listener, so
        // a failure of this request reaches only listeners added after this call.
        removeFailedListener();
        OkGo.post(url)
                .tag(tag)
                .headers("Cookie", getCookie())
                .params(params)
                .execute(new WebRtcJsonCallback<WebRtcResponse<Result>>() {

                    @Override
                    public void onSuccess(WebRtcResponse<Result> responseData, Call call, Response response) {
                        // A null response or null params calls no listener at all, unlike
                        // doRequest.
                        if (responseData != null && GsonUtil.toJsonTree(responseData.params) != null) {
                            resultJson = GsonUtil.toJsonTree(responseData.params);
                            onTaskFinished(generateResult());
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        super.onError(call, response, e);
                        if (e instanceof TaskException) {
                            TaskException te = (TaskException) e;
                            onTaskFailed(null, te);
                        } else {
                            TaskException ex = new TaskException(-1, "网络繁忙，请稍后再试");
                            onTaskFailed(null, ex);
                        }
                    }
                });
    }

    /**
     * Does not call addPublic, so no appversion, _csrf or sign is sent unless it is already in
     * arguments.
     */
    public void doWebRtcReportRequest(Object tag) {
        HttpParams params = new HttpParams();
        Iterator iter = arguments.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            params.put(key, val);
        }
        OkGo.post(url)
                .tag(tag)
                .headers("Cookie", getCookie())
                .params(params)
                .execute(new WebRtcJsonCallback<WebRtcResponse<Result>>() {

                    @Override
                    public void onSuccess(WebRtcResponse<Result> responseData, Call call, Response response) {
                        if (responseData != null && GsonUtil.toJsonTree(responseData.params) != null) {
                            resultJson = GsonUtil.toJsonTree(responseData.params);
                            onTaskFinished(generateResult());
                        }
                    }

                    @Override
                    public void onError(Call call, okhttp3.Response response, Exception e) {
                        // Errors go only to the callback's own handling; no failed listener is
                        // told.
                        super.onError(call, response, e);
                    }
                });

    }

    /**
     * Missing preferences become empty strings, e.g. session abc and user 7 give
     * sessionid=abc;userid=7;origin=1;_csrf=...;miu_ch=... with the stored token and channel name
     * filled in.
     */
    public static String getCookie() {
        String authFmt = "sessionid=%1$s;userid=%2$s;origin=1;_csrf=%3$s;miu_ch=%4$s";
        String auth = String.format(authFmt,
                RuntimeContext.getSharedPreferences().getString("string_session_id", ""),
                RuntimeContext.getSharedPreferences().getString("string_user_id", ""),
                RuntimeContext.getSharedPreferences().getString("string_csrf", ""),
                RuntimeContext.getChannelName());
        String verifyKey = RuntimeContext.getSharedPreferences().getString("img_verify_code_key", "");
        String verifyKey2 = RuntimeContext.getSharedPreferences().getString("img_verify_code_key2", "");
        // Both image verification keys are sent only when both are set, and both are removed right
        // after, so only the next cookie built carries them. If just one is set, neither is sent
        // nor removed.
        if (!Checker.isEmpty(verifyKey) && !Checker.isEmpty(verifyKey2)) {
            auth = "img_verify_code_key=" + verifyKey + ";img_verify_code_key2=" + verifyKey2 + ";" + auth;
            RuntimeContext.getSharedPreferences().edit().remove("img_verify_code_key").commit();
            RuntimeContext.getSharedPreferences().edit().remove("img_verify_code_key2").commit();
        }
        return auth;
    }

    /**
     * Joins the sorted key=value pairs with &, appends the session id as key, then URL-decodes and
     * MD5-hex encodes the string. Example: b=2, a=1, r=x, an empty c and session s give
     * a=1&b=2&key=s before hashing.
     */
    public String getSignValue() {
        List<String> keys = new ArrayList<String>();
        String signString = "";
        for (String s : arguments.keySet()) {
            keys.add(s);
        }
        // Plain compareTo orders by UTF-16 code units, so uppercase keys sort before lowercase
        // ones, e.g. Z before a.
        CollectionUtil.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        for (String s : keys) {
            // The r key and empty values are left out of the signature, but they are still posted
            // with the form.
            if (s.equals("r")) {
                continue;
            }
            if (Checker.isEmpty(arguments.get(s))) {
                continue;
            }
            signString += s + "=" + arguments.get(s) + "&";
        }
        signString += "key=" + RuntimeContext.getSharedPreferences().getString("string_session_id", "");
        // Decoding happens before hashing, so a "+" in a value is hashed as a space. A % that does
        // not start a two-hex-digit escape is kept as it is.
        signString = DigestUtils.md5Hex(URLDecoder.decode(signString.replaceAll("%(?![0-9a-fA-F]{2})", "%25")));
        return signString;
    }

    public OkHttpTask<Result> addFinishedListener(
            TaskListener.TaskFinishedListener<Result> callback) {
        mFinishedListeners.add(callback);
        return this;
    }

    public OkHttpTask<Result> addFailedListener(
            TaskListener.TaskFailedListener callback) {
        mFailedListeners.add(callback);
        return this;
    }

    public OkHttpTask<Result> addProcessUpdateListener(
            TaskListener.TaskProgressUpdatedListener callback) {
        mProcessListeners.add(callback);
        return this;
    }

    /**
     * Drops every failed listener, including the default toast listener; doWebRtcRequest calls it
     * before sending.
     */
    public void removeFailedListener() {
        mFailedListeners.clear();
    }

    /**
     * A null key or value is ignored, so an optional argument passed as null is simply not sent;
     * any other object is sent as its toString.
     */
    public void addArgument(String key, Object object) {
        if (object != null && key != null)
            arguments.put(key, object.toString());
    }

    public void addArgument(String key, int i) {
        arguments.put(key, Integer.toString(i));

    }

    public void addArgument(String key, boolean b) {
        arguments.put(key, Boolean.toString(b));
    }

    /**
     * Set only by addFileWrapper and read only by doRequest; the two web-RTC senders do not upload
     * it.
     */
    HttpParams.FileWrapper fileWrapper;

    /**
     * A null file is ignored, leaving any earlier file in place.
     */
    public void addFileWrapper(File file, MediaType type) {
        if (file != null)
            this.fileWrapper = new HttpParams.FileWrapper(file, file.getName(), type);
    }

    public void addArgument(String key, long l) {
        arguments.put(key, Long.toString(l));
    }

    public void addArgument(String key, float v) {
        arguments.put(key, Float.toString(v));
    }

    public void addArgument(String key, double v) {
        arguments.put(key, Double.toString(v));
    }

    /**
     * Sent in the Arrays.toString form, e.g. {1, 2} becomes [1, 2]; a null array is sent as the
     * text null.
     */
    public void addArgument(String key, long[] values) {
        arguments.put(key, Arrays.toString(values));
    }

    public void addArgument(String key, String[] values) {
        arguments.put(key, Arrays.toString(values));
    }

    /**
     * Data of the latest successful response, or null if none has arrived.
     */
    public JsonElement getResultJson() {
        return resultJson;
    }

}
