/*
 * Base for the app's activities. onCreate registers the activity with the app's activity manager,
 * which onDestroy undoes. It also starts tracking, makes the status bar translucent with a black
 * tint, and caches the display metrics once. Each onStart registers a websocket listener for
 * message type 5006. That listener parses the JSON into AccountFrozen and passes it through a
 * Handler, which replaces any frozen dialog on screen. onResume and onPause update analytics and
 * App.IsForword, and onResume may open a pending external URL in a full-screen web dialog. Back
 * and key presses go first to the top fragment of mNavigator.
 */
package com.welnora.beautify.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.gridsum.tracker.GridsumWebDissector;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.LLog;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.mirovio.skeleton.controller.FragmentNavigator;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.model.AccountFrozen;
import com.welnora.beautify.utils.FrozenUtil;
import com.welnora.beautify.view.FullScreenWebViewDialog;
import com.welnora.beautify.websocket.IwebsocketListener;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base Activity
 *
 */
public class BaseActivity extends RoboFragmentActivity implements
		FragmentNavigator.FragmentNavigatorGetter {

	/**
	 * Stays null unless a subclass sets it; then back simply finishes and key presses go straight
	 * to super.
	 */
	public FragmentNavigator mNavigator;

	public String mTag;

	public SystemBarTintManager tintManager;
	/**
	 * Static and filled only by the first activity created; later activities reuse it and never
	 * refresh it.
	 */
	public static DisplayMetrics dm;
	private Dialog frozenDialog;
	public static long time;
	private IwebsocketListener frozenListener;


	/**
	 * Set to true once the pending-URL dialog opens; this class never resets it.
	 */
	public boolean showDialogByUmnegPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GridsumWebDissector.getInstance().enableActivityTracking(getApplication());

		((App) RuntimeContext.getApplication()).getActivityManager().pushActivity(this);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}

		PushAgent.getInstance(this).onAppStart();
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.black);
		if (dm == null) {
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each start builds a new listener and registers it for message
		// type 5006.
		initFrozenListner();

	}

	@Override
	protected void onPause() {
		super.onPause();
		GridsumWebDissector.getInstance().trackHeartBeat();
		MobclickAgent.onPause(this);
		// App.IsForword is true only between this activity's onResume and onPause.
		App.IsForword = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		GridsumWebDissector.getInstance().trackPageView(this);
		MobclickAgent.onResume(this);
		App.IsForword = true;

			// A pending external URL is used once, by the first screen after splash and login, which
			// shows it and clears the key.
			String url = getIntent().hasExtra("argument_key_external_url") ? getIntent().getStringExtra("argument_key_external_url") : RuntimeContext.getSharedPreferences().getString("argument_key_external_url", "");
			LLog.d("UmengHelper", "BaseActivity onResume url = " + url);
			if(!Checker.isEmpty(url)) {

				if(!((this instanceof SplashActivity)|| (this instanceof LoginActivity))) {

					FullScreenWebViewDialog webViewDialog = new FullScreenWebViewDialog(this, url);
					webViewDialog.show();
					showDialogByUmnegPush = true;
					// The URL is cleared from both preferences and the intent, so a later onResume
					// cannot open it again.
					RuntimeContext.getSharedPreferences().edit().putString("argument_key_external_url", "").commit();
					getIntent().removeExtra("argument_key_external_url");
				}
			}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this activity,
	 * normally the main thread, so the dialog is shown there whichever thread delivers the
	 * message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only one frozen dialog shows at a time; a newer notice replaces the older one.
			if (frozenDialog != null && frozenDialog.isShowing()) {
				frozenDialog.dismiss();
			}
			frozenDialog = FrozenUtil.showFrozenDialog((AccountFrozen) msg.obj, BaseActivity.this);
		}
	};

	private void initFrozenListner() {
		final String userId = RuntimeContext.getSharedPreferences()
				.getString("string_user_id", "");
		final String sessionId = RuntimeContext.getSharedPreferences()
				.getString("string_session_id", "");
		frozenListener = new IwebsocketListener() {
			@Override
			public void onReceive(String jsonString) {
				LLog.d("ws", "frozenListener jsonString =" + jsonString);
				if (!Checker.isEmpty(jsonString)) {
					AccountFrozen info = GsonUtil
							.fromJson(
									jsonString,
									AccountFrozen.class);
					Message message = new Message();
					message.obj = info;
					mHandler.sendMessage(message);
				}
			}
		};
		// If the helper does not exist yet, no listener is registered for this start.
		if (WebsocketHelper.mWebsocketHelper != null) {
			WebsocketHelper.mWebsocketHelper.setListener(5006, frozenListener);
		}
	}

	/**
	 * The body is empty and super is not called, so nothing is written to the persistable bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so it does not outlive its window.
		if (frozenDialog != null && frozenDialog.isShowing()) {
			frozenDialog.dismiss();
		}
		((App) RuntimeContext.getApplication()).getActivityManager()
				.popActivity(this);
	}

	@Override
	public void onBackPressed() {
		// Back is tried in order by the top fragment, then the navigator's goBack, then the
		// default handling.
		boolean isHandled = false;
		if (mNavigator != null) {
			Fragment fragment = mNavigator.getTopFragment();
			if (fragment != null
					&& fragment instanceof FragmentKeyPressedListener) {
				isHandled = ((FragmentKeyPressedListener)fragment).onBackPressed();
			}
			if (!isHandled) isHandled = mNavigator.goBack();
			if (!isHandled) super.onBackPressed();

		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mNavigator != null) {
			Fragment fragment = mNavigator.getTopFragment();
			if (fragment != null
					&& fragment instanceof FragmentKeyPressedListener) {
				// The key press is consumed only if the fragment returns true; otherwise default
				// handling runs.
				if (((FragmentKeyPressedListener)fragment).onKeyDown(keyCode, event)) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public FragmentNavigator getFragmentNavigator() {
		return mNavigator;
	}

	/**
	 * get the string tag for easy identify the debug log
	 */
	public String getTag() {
		return mTag;
	}


	/**
	 * 设置沉浸式状态栏
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and leaves the other window flags
		// unchanged.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
