/*
 * Shows the end-of-round result as a full-screen web page, addressed by the peer's uid and the
 * round id read from TacitGameInfo when the dialog is built. The page closes the dialog by
 * navigating to a "miugame:" URL, and a final digit of 0 also has the handler ask the fragment,
 * 400 ms later, to reopen the game's bottom content view. dismiss destroys the WebView, so an
 * instance is not shown again; TacitAnswerView builds a new one each time.
 */
package com.welnora.beautify.view;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirovio.lib.util.LLog;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.ServerInfo;
import com.welnora.beautify.fragment.LiveFragment;
import com.welnora.beautify.model.TacitGameInfo;
import com.welnora.beautify.utils.CustomerWebviewClient;

/**
 * 默契游戏结果对话框类
 *
 */
public class TacitResultDialog extends Dialog implements App.HandlerCallback {
	
	private LiveFragment mLiveFragment;
	private WebView mWebView;

	private App.AppHandler mHandler = new App.AppHandler(this);

	public TacitResultDialog(LiveFragment liveFragment) {
		super(liveFragment.getActivity(), R.style.DialogStyle);//对话框实例化
		mLiveFragment = liveFragment;

		initDialog();
	}

	/**
	 * 初始化对话框
	 */
	private void initDialog() {
		View dialogView = View.inflate(getContext(),
                R.layout.tacit_result_dialog, null);
		setContentView(dialogView);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// NOT_TOUCH_MODAL lets touches outside the dialog's window pass to windows behind it, and
		// NOT_FOCUSABLE keeps it from taking input focus; the assignment replaces any flags set
		// earlier.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Back presses and outside touches can't close it, so only the page's miugame link or a
		// direct dismiss does.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		initWebView();
	}
	/**
	 * 初始化显示结果页的网页视图
	 */
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        CustomerWebviewClient.initCookie();
		// The peer and round ids are fixed into the URL now, so later changes to TacitGameInfo do
		// not affect this dialog.
		mWebView.loadUrl(ServerInfo.getServerUrl() + "?r=h5/tacit2&prd=" +
                TacitGameInfo.getInstance().peerUid +
				"&rid=" + TacitGameInfo.getInstance().roundId);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				LLog.d("LiveFragment", "override url loading-->" + url);

				boolean result = false;
				if (!TextUtils.isEmpty(url)) {
					if (url.startsWith("miugame:")) {
						// Unlike TacitPanel, any miugame URL is parsed: only its last character
						// counts, so a URL ending in 0 gives type 0, and a non-digit last
						// character makes parseInt throw.
						String subType = url.substring(url.length() - 1);
						parseWebTacitListener(Integer.parseInt(subType));
						result = true;
					}
				}
				return result;
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// parseWebTacitListener posts message -1 after calling dismiss, so this removal does not
		// cancel that message; it clears one left pending if dismiss runs again within the 400 ms.
		mHandler.removeMessages(-1);
		// A dismissed dialog is never shown again, so its page is released here.
		mWebView.destroy();
	}

	private void parseWebTacitListener(int type) {
		dismiss();
		if (type == 0) {
			// Reopening waits 400 ms after the dialog is dismissed.
			mHandler.sendEmptyMessageDelayed(-1, 400);
		}
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (mLiveFragment != null) {
			mLiveFragment.showBottomContentView(R.id.tacit_game_layout);
		}
	}
}
