/*
 * Picks the first screen after launch. When the "string_need_guide2" preference is true or
 * missing, it navigates to "guide". Otherwise, with a stored user id and session id, it runs
 * LoginTask and routes to login, to profile editing, to an ad page with a countdown, or to
 * MainActivity; without both ids it opens login after about a second. The ad countdown runs on
 * mHandler, one MSG_DOWN_TIME message per second, and opens MainActivity when it reaches zero. The
 * back key is swallowed.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.timer.Alarm;
import com.mirovio.lib.timer.SimpleAlarm;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.IntentUtil;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.activity.SplashActivity;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.request.LoginTask;
import com.welnora.beautify.utils.FrozenUtil;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.fragment.RoboFragment;

/**
 * 启动页
 * 
 */
public class SplashFragment extends RoboFragment implements FragmentKeyPressedListener {

	public final String TAG = "SplashFragment";
    /**
     * Set in onAttach; every callback navigates through it, and the guide path casts it to
     * SplashActivity.
     */
    public Activity mActivity;
	private WebView mAdWebView;
	private TextView mTextTime;
	/**
	 * Seconds left on the ad countdown; showAdView shows 3, then the handler shows 2, 1 and 0 at
	 * one-second steps and opens MainActivity at 0.
	 */
	private int mDownTime = 3;
	private final static int TIME_UPDATE = 1000;
	private static final int MSG_DOWN_TIME = 0xA;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case MSG_DOWN_TIME:
					// The pre-decrement makes the first tick show 2, because showAdView already
					// displayed the starting 3.
					mTextTime.setText(getString(R.string.login_ad_time, --mDownTime));
					if (mDownTime > 0) {
						mHandler.sendEmptyMessageDelayed(MSG_DOWN_TIME, TIME_UPDATE);
					} else {
						openMainActivity(0);
					}
					break;
				default:
					break;
			}
		}
	};
    
    @Override
    public  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_splash, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The default true means a missing flag also leads to the guide.
		if (RuntimeContext.getSharedPreferences().getBoolean(
				"string_need_guide2", true)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("media_from_splash", true);

			((SplashActivity)mActivity).mNavigator.navigateTo("guide",bundle);
		} else {//自动登录
			String uid= RuntimeContext.getSharedPreferences().getString("string_user_id", "");
			String sid= RuntimeContext.getSharedPreferences().getString("string_session_id", "");
			if (!Checker.isEmpty(uid) && !Checker.isEmpty(sid)) {
				LoginTask task = new LoginTask(null, null, LoginTask.LOGIN_TASK_DEFAULT, null);
				task.addFinishedListener(new TaskListener.TaskFinishedListener<UserInfo>() {
					@Override
					public void onTaskFinished(UserInfo result) {
						// When FrozenUtil.isPopDialog returns true for a pop_frame, this callback
						// navigates nowhere.
						if (result!=null && result.pop_frame!=null && FrozenUtil.isPopDialog(result.pop_frame,mActivity)) {
							return;
						}
						if (result == null) {
							Intent intent = new Intent(mActivity, LoginActivity.class);
							IntentUtil.startActivityWrapper(mActivity, intent);
							mActivity.finish();
						} else if ("1".equals(result.check_update)) {
							if (!Checker.isEmpty(result.ad_url)) {
								showAdView(result.ad_url);
							} else {
								openMainActivity(300);
							}
						} else {
							Intent intent = new Intent(mActivity, LoginActivity.class);
							intent.putExtra("fragmentName", "profile_edit");
							IntentUtil.startActivityWrapper(mActivity, intent);
							mActivity.finish();
						}
					}
				});
				task.addFailedListener(new TaskListener.TaskFailedListener() {
					@Override
					public void onTaskFailed(Object sender, TaskException ex) {
						// Error -105 removes the stored ids and the csrf value, so the next launch
						// does not try automatic login again.
						if (ex.getErrorCode() == -105) {
							RuntimeContext.getSharedPreferences().edit()
									.remove("string_user_id").commit();
							RuntimeContext.getSharedPreferences().edit()
									.remove("string_session_id").commit();
							RuntimeContext.getSharedPreferences().edit()
									.remove("string_csrf").commit();
						}
						// Error -124 leaves the splash screen in place; every other error code
						// opens LoginActivity.
						if (ex.getErrorCode() != -124) {
							Intent intent = new Intent(mActivity, LoginActivity.class);
							IntentUtil.startActivityWrapper(mActivity, intent);
							mActivity.finish();
						}
					}
				});
              task.doRequest(this);
			} else {
				// Without both stored ids, LoginActivity opens after the one-second alarm.
				SimpleAlarm.set(1000, 1000, new Alarm.AlarmListener() {
					@Override
					public boolean onAlarmWentOff(Alarm alarm) {
							Intent intent = new Intent(mActivity, LoginActivity.class);
						    IntentUtil.startActivityWrapper(mActivity, intent);
							mActivity.finish();
						return false;
					}
				});
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mAdWebView is set only when showAdView ran, so the countdown messages exist only in that
		// case.
		if (mAdWebView != null) {
			mAdWebView.loadUrl("");
			mHandler.removeMessages(MSG_DOWN_TIME);
		}
	}
	
	/**
	 * 打开首页Activity
	 * 
	 * @param delay
	 *            延迟时间
	 */
	private void openMainActivity(long delay) {
		// The Timer runs the task on its own background thread after delay milliseconds, and the
		// websocket connect runs on a further new thread.
		Timer timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, MainActivity.class);
				IntentUtil.startActivityWrapper(mActivity, intent);
				mActivity.finish();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (WebsocketHelper.getInstance() != null) {
							WebsocketHelper.getInstance().connect();
						}
					}
				}).start();
			}
		};
		timer.schedule(tt, delay);
	}

	/**
	 * 显示AD页面
	 * 
	 * @param adUrl
	 *            AD URL
	 */
	private void showAdView(String adUrl) {
		ViewStub adStub = (ViewStub) mActivity.findViewById(R.id.layout_ad_stub);
		// Inflating replaces the ViewStub in the hierarchy, so this lookup and inflation work once
		// per activity layout.
		View adView = adStub.inflate();
		mAdWebView = (WebView) adView.findViewById(R.id.web_view);
		mAdWebView.getSettings().setSupportZoom(false);//不允许放大缩小
		mAdWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//设置滚动条
		mAdWebView.loadUrl(adUrl);
		mAdWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mTextTime.setText(getString(R.string.skip));
				mHandler.removeMessages(MSG_DOWN_TIME);
				mAdWebView.loadUrl(url);
				return true;
			}
		});
		mTextTime = (TextView) adView.findViewById(R.id.btn_count_down);
		mTextTime.setText(getString(R.string.login_ad_time, mDownTime));
		mTextTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.removeMessages(MSG_DOWN_TIME);
				openMainActivity(0);
			}
		});
		// The first countdown tick arrives one second after the ad is shown.
		mHandler.sendEmptyMessageDelayed(MSG_DOWN_TIME, TIME_UPDATE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and the splash stays; other keys pass through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onBackPressed();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); //统计页面
	}

}
