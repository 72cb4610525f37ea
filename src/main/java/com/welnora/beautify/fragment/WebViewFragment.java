/*
 * Hosts a WebView that loads a URL passed in the fragment arguments and takes over every
 * navigation itself. Links whose scheme matches SCHEME_CRYSTAL are read as commands: the host is
 * the command name and the query becomes a parameter map. Only the close command is acted on,
 * finishing the activity with RESULT_OK; all other links load in the same WebView. The header
 * shows either the title from the arguments or, when that is not requested, the loaded page's
 * title. Back walks the page history, two steps on the feedback page, and finishes the activity
 * once no history remains.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mirovio.lib.util.Checker;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.welnora.beautify.R;
import com.welnora.beautify.utils.CustomerWebviewClient;

import java.util.HashMap;
import java.util.Set;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class WebViewFragment extends RoboFragment implements View.OnClickListener, FragmentKeyPressedListener {


    @InjectView(R.id.webview)
    private WebView mWebView;

    /**
     * 头部
     */
    @InjectView(R.id.title_view)
    private View mTitleView;

    // 子标题
    @InjectView(R.id.tv_header_title)
    private TextView mTitleTv;

    // 左侧input
    @InjectView(R.id.tv_header_left_entry)
    private TextView mLeftTv;

    // 右侧input
    @InjectView(R.id.tv_header_right_entry)
    private TextView mRightTv;

    /**
     * Custom URL scheme, compared case-insensitively, that marks a link as an in-page command
     * rather than a page to load.
     */
    private static final String SCHEME_CRYSTAL = "onething";
    /**
     * Command name that closes the page; it is matched case-sensitively after trimming.
     */
    static String CMD_REMOVEWEBVIEW = "closeWebview";

    public Activity mActivity;

    private String mUrl;

    private boolean mNeedTitle;

    private String mTitle;

    /**
     * When true, cookies are set up through CustomerWebviewClient before the first load.
     */
    private boolean mNeedUserinfo;

    public WebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first, because initWebview ends by loading mUrl, which initData reads
        // from the arguments.
        initData();
        initWebview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mWebView) {
            // Child views are removed and the WebView is destroyed and nulled; onBackPressed
            // checks for null for this reason.
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void initWebview() {

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (null == url || url.length() == 0) {
                    return true;
                }

                Uri uri = Uri.parse(url);
                if (uri == null) {
                    return true;
                }
                final String scheme = uri.getScheme();
                if (SCHEME_CRYSTAL.equalsIgnoreCase(scheme)) {
                    String command = uri.getHost();
                    if (command == null || command.length() == 0) {
                        return true;
                    }

                    HashMap<String, String> parameters = new HashMap<String, String>();
                    // On Honeycomb and later the platform query API is used, which decodes the
                    // values.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Set<String> names = uri.getQueryParameterNames();
                        for (String name : names) {
                            parameters.put(name, uri.getQueryParameter(name));
                        }
                    } else {
                        // The older-API fallback splits on "&" then "=", keeping only pairs that
                        // split into exactly two parts, so "a=1" is kept while "flag" and "a=b=c"
                        // are dropped; values are not URL-decoded here.
                        String query = uri.getQuery();
                        if (query != null && query.length() != 0) {
                            String[] keyValuePairs = query.split("&");
                            for (String keyValues : keyValuePairs) {
                                String[] pair = keyValues.split("=");
                                if (pair.length == 2)
                                    parameters.put(pair[0], pair[1]);
                            }
                        }
                    }
                    processJSRequest(command, parameters);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // The page title replaces the header text only when no fixed title was requested
                // through the arguments.
                if (!mNeedTitle && !Checker.isEmpty(title)) {
                    mTitleTv.setText(title);
                }

                // Re-evaluated on every finished page, so isFeedback reflects only the most
                // recently loaded page.
                if (!Checker.isEmpty(title) && title.equals("反馈回复")) {
                    isFeedback = true;
                } else {
                    isFeedback = false;
                }
            }

        });
        CustomerWebviewClient.setWebViewSetting(mWebView);
        WebSettings setting = mWebView.getSettings();
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        setting.setUseWideViewPort(false);
        setting.setLoadWithOverviewMode(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        loadWeburl();

    }

    /**
     * A null command is ignored, and any command other than the close command does nothing.
     */
    private void processJSRequest(String command, HashMap<String, String> parameters) {
        if (command == null)
            return;

        command = command.trim();
        if (CMD_REMOVEWEBVIEW.equals(command)) {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    /**
     * A null or empty URL leaves the WebView blank; exceptions thrown by loadUrl are printed and
     * swallowed.
     */
    private void loadWeburl() {
        try {
            if (!Checker.isEmpty(mUrl)) {
                mWebView.loadUrl(mUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Set by onPageFinished when the page title equals the feedback-reply title; it makes back
     * skip two history entries.
     */
    boolean isFeedback = false;

    private void initData() {
        // Requires the fragment to be created with an arguments bundle; "url" and "title" may be
        // absent, and both flags default to false.
        Bundle bundle = getArguments();
        mUrl = bundle.getString("url");
        mNeedTitle = bundle.getBoolean("needtitle", false);
        mTitle = bundle.getString("title");
        mNeedUserinfo = bundle.getBoolean("needUserInfo", false);
        mLeftTv.setOnClickListener(this);
        if (mNeedTitle) {
            mTitleTv.setText(mTitle);
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        if (mNeedUserinfo) {
            CustomerWebviewClient.initCookie();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_header_left_entry:
                onBackPressed();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public boolean onBackPressed() {
        // For example, on the feedback page with at least two entries behind it, back jumps two
        // steps; with only one entry it goes back one; with no history the activity finishes with
        // RESULT_OK. Every path returns true.
        if (null != mWebView && mWebView.canGoBack()) {
            if (isFeedback && mWebView.canGoBackOrForward(-2)) {//处理反馈界面返回键
                mWebView.goBackOrForward(-2);
            } else {
                mWebView.goBack();
            }
        } else {
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
        return true;
    }

}
