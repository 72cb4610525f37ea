// Stand-in for OkGo 2.x (com.lzy.okgo.OkGo): requests go out through OkHttp, results come back on the
// main thread, response cookies go to the registered CookieStore.
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class OkGo {
    private static OkGo sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<Call> mCalls = Collections.synchronizedList(new ArrayList<Call>());
    private CookieStore mCookieStore;
    private final OkHttpClient mClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            if (mCookieStore != null) mCookieStore.saveCookie(url, cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            return mCookieStore != null ? mCookieStore.loadCookie(url) : Collections.<Cookie>emptyList();
        }
    }).build();

    public static synchronized OkGo getInstance() {
        if (sInstance == null) sInstance = new OkGo();
        return sInstance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkGo setCookieStore(CookieStore cookieStore) {
        mCookieStore = cookieStore;
        return this;
    }

    /** Calls with this tag are cancelled and deliver nothing more. */
    public void cancelTag(Object tag) {
        synchronized (mCalls) {
            for (Call call : mCalls) {
                if (tag != null && tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    public <T> void enqueue(Request.Builder request, RequestBody body, final AbsCallback<T> callback) {
        final Call call = mClient.newCall(request.post(new ProgressBody(body, callback)).build());
        mCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, () -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    T result = callback.convertSuccess(response);
                    deliver(call, () -> callback.onSuccess(result, call, response));
                } catch (Exception e) {
                    deliver(call, () -> callback.onError(call, response, e));
                }
            }
        });
    }

    private void deliver(final Call call, final Runnable result) {
        mMain.post(() -> {
            mCalls.remove(call);
            if (!call.isCanceled()) result.run();
        });
    }

    /** Counts the bytes written and reports them to upProgress on the main thread, at most every 100 ms. */
    private class ProgressBody extends RequestBody {
        private final RequestBody mBody;
        private final AbsCallback<?> mCallback;

        ProgressBody(RequestBody body, AbsCallback<?> callback) {
            mBody = body;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = SystemClock.uptimeMillis();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written, lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport < 100 && written < total) return;
                    lastReport = now;
                    final long current = written;
                    final long speed = current * 1000 / Math.max(1, now - start);
                    mMain.post(() -> mCallback.upProgress(current, total, total > 0 ? current * 1f / total : 0, speed));
                }
            });
            mBody.writeTo(counting);
            counting.flush();
        }
    }
}
