/*
 * Shows the game's choices as a server web page and turns taps on that page into invitations. The
 * page reports a tap by navigating to a "miugame:" URL, which shouldOverrideUrlLoading intercepts.
 * parseWebTacitListener then closes the fragment's bottom dialog, shows a waiting tip for
 * TIME_DIALOG_DISMISS ms and sends a begin request with the chosen type. mIsLoadError is reset
 * when a page starts and set by a main-frame error, and when the page finishes the fragment shows
 * either a no-network tip or the panel. mLiveFragment is set only by the constructor that takes a
 * LiveFragment; without it, taps are still intercepted but start nothing.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.welnora.beautify.R;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.fragment.LiveFragment;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.request.TacitBeginTask;
import com.welnora.beautify.utils.CustomerWebviewClient;

/**
 * 默契游戏列表类
 *
 */
public class TacitPanel extends LinearLayout {

    public static final String TAG = TacitPanel.class.getSimpleName();
    private LiveFragment mLiveFragment;

    private WebView mWebView;

    private Context mContext;
    /**
     * Set by a main-frame error or by releaseWebView, and cleared on each page start; read in
     * onPageFinished.
     */
    private boolean mIsLoadError;

    public TacitPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public TacitPanel(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Chains to the one-argument constructor, so the page load starts in initView before the
     * fragment is stored.
     */
    public TacitPanel(Context context, LiveFragment liveFragment) {
        this(context);
        this.mLiveFragment = liveFragment;
    }

    /**
     * 初始化默契游戏view
     */
    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);
        inflate(mContext, R.layout.tacit_panel_view, this);
        initWebView();
    }


    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.tacit_web_view);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        CustomerWebviewClient.initCookie();
        mWebView.loadUrl(ServerInfo.getServerUrl() + "?r=h5/tacit1");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "override url loading-->" + url);
                boolean result = false;
                if (!TextUtils.isEmpty(url)) {
                    // Only the URL's last character is taken as the type: a URL ending in
                    // "start?type=2" gives 2, and a type of 12 would also give 2. Other miugame
                    // URLs give -1, and a non-digit last character makes Integer.parseInt throw.
                    if (url.startsWith("miugame:")) {
                        String subType;
                        if (url.contains("start?type")) {
                            subType = url.substring(url.length() - 1);
                        } else {
                            subType = "-1";
                        }
                        Log.d(TAG, "subType-->" + subType);
                        parseWebTacitListener(Integer.parseInt(subType));
                        // Returning true stops the WebView from loading the custom scheme; other
                        // URLs return false and load inside the WebView.
                        result = true;
                    }
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Resetting at each start keeps one failed load from marking later ones as failed.
                mIsLoadError = false;
                Log.d(TAG, "--->page load start--->");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "page load finish-->" + url);
                if (mLiveFragment != null) {
                    if (mIsLoadError) {
                        // The no-network tip is shown for 3000 ms, and the panel is not shown.
                        mLiveFragment.showTextTipTacit(mContext.getString(R.string.no_network), 3000);
                    } else {
                        mLiveFragment.showTacitPanel();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload reports errors for any resource; only a failed main page marks
                // the load as failed.
                super.onReceivedError(view, request, error);
                Log.d(TAG, "----Received Error----");
                if (request.isForMainFrame()) {
                    mIsLoadError = true;
                }
            }
        });
    }

    /**
     * A type of -1 only closes the bottom dialog; any other value also starts the waiting tip and
     * the begin request.
     */
    private void parseWebTacitListener(int clickType) {
        if (mLiveFragment != null) {
            mLiveFragment.dismissBottomDialog();
            //通知服务器自己点击了哪个按钮
            if (clickType != -1) {
                //显示默契游戏的文字提示

                mLiveFragment.showTextTipTacit(mContext.getString(R.string.tacit_waiting_response),
                        TacitInviteDialog.TIME_DIALOG_DISMISS);
                // Sends the local user's id, the fragment's peer id and the tapped type; the reply
                // is checked but changes no state here.
                new TacitBeginTask(UserInfo.getMyUserInfo().getUserid(),
                        mLiveFragment.getPeerId(), clickType)
                        .addFinishedListener(new TaskListener.TaskFinishedListener<int[]>() {
                            @Override
                            public void onTaskFinished(int[] result) {
                                if (result[0] != -1 && result[1] != -1) {
                                    if (result[1] == 1) {
                                    }
                                }
                            }
                        })
                        .addFailedListener(new TaskListener.TaskFailedListener() {
                            @Override
                            public void onTaskFailed(Object sender, TaskException e) {
                                Log.e(TAG, "onTaskFailed-->" + e.getMessage() + ", " + e.getErrorCode());
                            }
                        })
                        .doRequest(this);
            }

        }
    }

    /**
     * Destroys the page view and sets mIsLoadError, so a finish reported afterwards without a new
     * page start takes the no-network branch instead of showing the panel.
     */
    public void releaseWebView() {
        if (mWebView != null) {
            mWebView.destroy();
            mIsLoadError = true;
        }
    }

}
