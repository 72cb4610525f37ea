/*
 * Routes a WebView's page loads and turns links with the custom "onething" scheme into native
 * actions: closing the host, rewriting cookies, opening a bottom share sheet, or notifying the
 * caller. shouldOverrideUrlLoading parses the link's host as a command and its query into a map,
 * then hands both to processJSRequest. The share path builds a dialog whose buttons share at once
 * or first download an icon in a ShareWithIconTask. The static helpers build the login cookie
 * string from shared preferences, write it for the server URL, and apply a fixed set of WebView
 * settings.
 */
package com.welnora.beautify.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.DeviceUtil;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.R;
import com.welnora.beautify.share.ShareHelper;
import com.welnora.beautify.view.FullScreenWebViewDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class CustomerWebviewClient extends WebViewClient{


	/**
	 * Lets the host react to the mIWXAPI-free events here: the enterMiu command, the closeWebview
	 * command, and every finished page load.
	 */
	public interface ClientCallBack{
		public void onOverrideCallback();
		public void closeWebView();
		public void onPageFinished(WebView view,String url);
	}
	
	
	/**
	 * Matched case-sensitively against the trimmed URL host in processJSRequest; only the close,
	 * cookie, share and enterMiu commands have branches there.
	 */
	private static String CMD_WRITE_COOKIE = "writecookie";
	private static String CMD_REMOVEWEBVIEW = "closeWebview";
	private static String CMD_SHARE ="share2sns";
	private static String CMD_ENTER_MIU = "enterMiu";
	private static String CMD_GOSTAR = "goStar";
	private static String CMD_STARENTER = "starEnter";
	private static String CMD_STARSHARE = "starShare";
	
	/**
	 * Kept as Object because processJSRequest accepts an Activity, a Dialog or a
	 * FullScreenWebViewDialog and picks its behaviour with instanceof.
	 */
	private Object mContext;
	
	private ClientCallBack callBack;
	
    private static final String SCHEME_CRYSTAL = "onething";
    
    /**
     * Created in the share branch before the dialog is built; the click listeners read this field
     * when a button is tapped.
     */
    private IWXAPI mIWXAPI;
    private WechatShareManager mShareManager;
	
	public CustomerWebviewClient(Object context) {
        mContext = context;
	}
	
	public CustomerWebviewClient(Object context,ClientCallBack cb){
		this.mContext = context;
		this.callBack = cb;
	}
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	if(Checker.isEmpty(url))
    		return false;
		Uri uri = Uri.parse(url);
		if(uri==null)
			return true;
		if(SCHEME_CRYSTAL.equalsIgnoreCase(uri.getScheme())){
			String command = uri.getHost();
			if(command==null || command.length()==0)
				return true;
			HashMap<String, String> queryParameters = new HashMap<String, String>();
			// getQueryParameterNames gives each distinct key once, and getQueryParameter returns
			// the first decoded value for it.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				Set<String> queryParameterNames = uri.getQueryParameterNames();
				for(String key : queryParameterNames)
					queryParameters.put(key, uri.getQueryParameter(key));
			}else{
				// Pieces without exactly one '=' are dropped and values stay URL-encoded; for
				// "a=1&b&c=x=y" only a=1 survives.
				String query = uri.getQuery();
				if(query!=null && query.length()!=0){
					String[] queryList = query.split("&");
					for(String kv : queryList){
						String[] paramPair = kv.split("=");
						if(paramPair.length==2)
							queryParameters.put(paramPair[0], paramPair[1]);
					}
				}
			}
			processJSRequest(command, queryParameters);
		}else{
			view.loadUrl(url);
		}
		return true;
    }
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    	// Cancelling stops the load on any certificate error; no page with a bad certificate is
    	// shown.
    	handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
    	super.onPageFinished(view, url);
    	// The callback runs after the default handling, so callers see the page as fully finished.
    	if(callBack!=null)
    		callBack.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Replaces the failed page with a bundled error page in the same view.
        view.loadUrl("file:///android_asset/error/sorry.html");
    }
	
	/**
	 * A null command does nothing, and an unrecognised command falls through every branch with no
	 * effect.
	 */
	public void processJSRequest(String command, HashMap<String, String> parameters){
		if(command==null){
			return;
		}
		command = command.trim();
		if(CMD_REMOVEWEBVIEW.equals(command)){
			// The host is closed first, then the callback is told, so a callback without a context
			// still learns of the close.
			if(mContext!=null){
				if(mContext instanceof Activity)
				((Activity)mContext).finish();
				else if(mContext instanceof Dialog){
					((Dialog)mContext).dismiss();
				}
			}
			if(callBack!=null)
				this.callBack.closeWebView();
		}else if(CMD_WRITE_COOKIE.equals(command)){
			// Flushes pending cookies before initCookie drops session cookies and writes the login
			// set again.
			CookieSyncManager.getInstance().sync();
			initCookie();
		}
		else if(CMD_SHARE.equals(command)){
			// The sheet opens only when the type parameter is "6" and the context is a
			// FullScreenWebViewDialog; any other case is silently ignored.
			if(parameters!=null && "6".equals(parameters.get("type"))){
				if(!(mContext instanceof FullScreenWebViewDialog)){
					return;
				}
				final Activity activity = ((FullScreenWebViewDialog)(mContext)).getActivity();
			// Must be set before the buttons can be tapped, because both share listeners call
			// isWXAppInstalled on it.
			mIWXAPI = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
			final Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
			//将布局设置给Dialog
			dialog.setContentView(R.layout.share_layout);
			initShareDialog(activity,dialog,parameters);
			//获取对话框所在的窗体
			Window dialogWindow = dialog.getWindow();
			//设置Dialog从窗体底部弹出
			dialogWindow.setGravity(Gravity.BOTTOM);
			//获得窗体的属性
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			//设置窗体宽度
			Pair<Integer, Integer> resolution = DeviceUtil.getDeviceResolution();
			// Makes the sheet span the full device width while gravity keeps it at the bottom.
			lp.width = resolution.first;
			//将属性设置给窗体
			dialogWindow.setAttributes(lp);
			dialog.show();//显示对话框
			}
		}else if(CMD_ENTER_MIU.equals(command)){
			if(callBack!=null)
				callBack.onOverrideCallback();
		}
	}
	
	/**
	 * 初始化分享弹窗
	 * @param activity
	 */
	private void initShareDialog(final Activity activity,final Dialog dialog,HashMap<String, String> parameters) {
		// With null parameters no listeners are attached, so the sheet's buttons do nothing.
		mShareManager = WechatShareManager.getInstance(activity);
		if(parameters!=null){
			final String link = parameters.get("link");
			final String title = parameters.get("title");
			final String context = parameters.get("context");
			final String icon = parameters.get("icon");
			View weixinFriend = dialog.findViewById(R.id.wx_btn);
			View weixinCircle = dialog.findViewById(R.id.circle_btn);
			View cancelDialog = dialog.findViewById(R.id.btn_cancel);
			Bitmap iconBitmap = null;
			// A non-empty icon parameter selects the launcher drawable as the bitmap passed to
			// getShareContentVideo; the icon URL itself is only fetched in the click handlers.
			if(!Checker.isEmpty(icon)){
				 iconBitmap =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
			}
			WechatShareManager.ShareContentVideo shareVideo = mShareManager.getShareContentVideo(title, context, link, iconBitmap);
			cancelDialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});
			weixinFriend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shows a toast and leaves the sheet open when the app is missing, so the user
					// can still cancel.
					if(!mIWXAPI.isWXAppInstalled()){
						Toast.makeText(activity, R.string.we_chat_uninstall, Toast.LENGTH_SHORT).show();
						return;
					}
					// With an icon URL the share happens only after the background download; the
					// sheet is dismissed right away without waiting for it.
					if(!Checker.isEmpty(icon)){
						new ShareWithIconTask(activity, ShareHelper.TYPE_LINK_CONTACTS, title, context, icon, link).execute(icon);
					}else{
						ShareHelper.getInstance(activity).toShare(ShareHelper.TYPE_LINK_CONTACTS, title, context, null, link, null, null);
					}
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});
			weixinCircle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!mIWXAPI.isWXAppInstalled()){
						Toast.makeText(activity, R.string.we_chat_uninstall, Toast.LENGTH_SHORT).show();
						return;
					}
					if(!Checker.isEmpty(icon)){
						// Same flow as the friend button, differing only in the share type.
						new ShareWithIconTask(activity, ShareHelper.TYPE_LINK_CIRCLE, title, context, icon, link).execute(icon);
					}else{
						ShareHelper.getInstance(activity).toShare(ShareHelper.TYPE_LINK_CIRCLE, title, context, null, link, null, null);
					}
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	
	 /**
	  * Blocking network read, so it must run off the main thread; ShareWithIconTask calls it from
	  * doInBackground. Any malformed URL, I/O or decode failure yields null.
	  */
	 private Bitmap getBitmap(String url) {

	        Bitmap bitmap = null;

	        InputStream is = null;

	        try {
	            URL imgUrl = new URL(url);
	            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
	            is = conn.getInputStream();
	            bitmap = BitmapFactory.decodeStream(is);

	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // The stream is closed on every path; a failure to close is only logged.
	            try {
	                if (is != null)
	                    is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }

	        return bitmap;
	    }
	/**
	 * Carries the share fields across the background download so onPostExecute can share with the
	 * fetched bitmap.
	 */
	public class ShareWithIconTask extends AsyncTask<String, Void, Bitmap>{
		Activity activity;
		int type;
		String title;
		String context;
		String icon;
		String link;
		
		
		

		public ShareWithIconTask(Activity activity, int type, String title,
				String context, String icon, String link) {
			super();
			this.activity = activity;
			this.type = type;
			this.title = title;
			this.context = context;
			this.icon = icon;
			this.link = link;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first URL is used; the callers pass the icon URL.
			return getBitmap(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread; when the download failed the bitmap is null and the share
			// goes ahead without it.
			ShareHelper.getInstance(activity).toShare(type, title, context, icon, link, null, result);
		}
	}
	
	
	
	/** 设置cookies */
	public static void initCookie() {
		// Must be created before CookieSyncManager.getInstance is used by the sync below and in
		// processJSRequest.
		CookieSyncManager.createInstance(RuntimeContext.getApplication());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are cleared before the login cookies are written, so stale values never
		// mix with new ones.
		cookieManager.removeSessionCookie();
		String cookie = getCookie();
		if (cookie != null && cookie.length() != 0) {
			// A string such as "sessionid=a;userid=7;origin=1;_csrf=t;miu_ch=c" becomes five
			// cookies, each trimmed and set for the server URL.
			String[] cookieStr = cookie.split(";");
			for (int i = 0; i < cookieStr.length; i++) {
				cookieManager.setCookie(ServerInfo.getServerUrl(),
						cookieStr[i].trim());
			}
			CookieSyncManager.getInstance().sync();
		}
	}
	
	public static String getCookie() {
		/**
		 * 获取cookies
		 */
		String authFmt = "sessionid=%1$s;" 
						+ "userid=%2$s;" 
						+ "origin=1;" 
						+ "_csrf=%3$s;"
						+ "miu_ch=%4$s";
		// Missing preferences become empty values, giving parts like "sessionid=;", so the result
		// is never empty and initCookie always writes it.
		String auth = String.format(authFmt, RuntimeContext.getSharedPreferences().getString("string_session_id",""),
											 RuntimeContext.getSharedPreferences().getString("string_user_id",""),
											 RuntimeContext.getSharedPreferences().getString("string_csrf",""),
											 RuntimeContext.getChannelName());
		return auth;
	}
	
	/**
	 * JavaScript and DOM storage are enabled because pages here call back through command links
	 * and scripts.
	 */
	public static void setWebViewSetting(WebView webview){
		 WebSettings webSettings = webview.getSettings();
		 webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
        
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(RuntimeContext.getStorageHome().getAbsolutePath());
        // 8 * 1024 * 1024 gives an application cache of 8,388,608 bytes under the app's storage
        // home.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAllowFileAccess(true);
	}
}
