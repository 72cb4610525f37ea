/*
 * Shows a web page inside a dialog whose window is stretched to the full screen width. Both
 * constructors store the activity, URL and optional callback, then call initDialog, which inflates
 * the layout, widens the window and hands off to initWebView. initWebView picks a client, makes
 * the page background transparent, applies shared settings and cookies, then loads the URL, so
 * loading starts during construction, before show() is called.
 */
package com.welnora.beautify.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.mirovio.lib.util.DeviceUtil;
import com.welnora.beautify.R;
import com.welnora.beautify.utils.CustomerWebviewClient;

public class FullScreenWebViewDialog extends Dialog {

	public static final String TAG = FullScreenWebViewDialog.class.getSimpleName();
	
	private Activity mActivity;
	private String mUrl;
	private WebView mWebView;
	private CustomerWebviewClient.ClientCallBack mCallBack;
	
	public FullScreenWebViewDialog(Activity activity, String url) {
		// The constructor without a callback uses a different window style from the constructor
		// with one.
		super(activity, R.style.webview_dialog);
		mActivity = activity;
		mUrl = url;
		mCallBack = null;
		// Must run after the fields are set, because initWebView reads mCallBack and mUrl.
		initDialog();
	}
	
	public FullScreenWebViewDialog(Activity activity, String url, CustomerWebviewClient.ClientCallBack callback) {
		super(activity, R.style.DialogStyle);
		mActivity = activity;
		mUrl = url;
		mCallBack = callback;
		initDialog();
	}
	
	private void initDialog(){
		View dialogView = View.inflate(getContext(), R.layout.customdialog_action, null);
		setContentView(dialogView);
		
		Window dialogWindow = getWindow();//获取窗口
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();//获取属性
		// Only the width is changed; the height keeps whatever the style and layout give.
		lp.width = DeviceUtil.getDisplayMetrics(mActivity).widthPixels;//dialog的宽度为屏幕宽度
		dialogWindow.setAttributes(lp);//设置属性，宽度生效
		
		initWebView();
	}
	
	private void initWebView(){
		mWebView = (WebView)findViewById(R.id.webview);
		if(mCallBack == null){
			mWebView.setWebViewClient(new CustomerWebviewClient(this));
		} else {
			mWebView.setWebViewClient(new CustomerWebviewClient(this, mCallBack));
		}
		
		// Color 0 is fully transparent, and the drawable alpha is also zeroed so the dialog behind
		// shows through.
		mWebView.setBackgroundColor(0);
		mWebView.getBackground().setAlpha(0);

		// Setting.
		CustomerWebviewClient.setWebViewSetting(mWebView);
		CustomerWebviewClient.initCookie();
		
		// Settings and cookie setup come first so they apply to this first load.
		mWebView.loadUrl(mUrl);
	}

	public Activity getActivity(){
		return mActivity;
	}
}
