/*
 * Shows a local HTML guide page in a WebView and leaves it for the login or main screen when the
 * page triggers the client's override callback. skip clears the guide flag, then auto-logs in with
 * the stored user and session ids, or opens LoginActivity when either id is empty. The login
 * result picks the next screen: a pop-up shown by FrozenUtil keeps the guide open, and a null
 * response or most failures go to login. A check_update of "1" opens MainActivity after 300 ms and
 * then connects the websocket, and any other response opens login with "profile_edit". Back
 * presses are consumed, so the guide cannot be left by going back.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.IntentUtil;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.request.LoginTask;
import com.welnora.beautify.utils.CustomerWebviewClient;
import com.welnora.beautify.utils.FrozenUtil;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * 引导界面
 *
 */
public class GuideFragment extends RoboFragment implements View.OnClickListener,FragmentKeyPressedListener {

	@InjectView(R.id.webview)
	private WebView mWebView;

	public Activity mActivity;

    private String TAG = "GuideFrament";
	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_guide, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initWebView();
	}
	
	private void initWebView(){
		mWebView.setWebViewClient(new CustomerWebviewClient(this, new CustomerWebviewClient.ClientCallBack() {
			@Override
			public void onPageFinished(WebView view, String url) {

			}

			@Override
			public void onOverrideCallback() {
				skip();
			}

			@Override
			public void closeWebView() {

			}
		}));
		// Colour 0 is fully transparent, so the layout's background shows behind the page.
		mWebView.setBackgroundColor(0);
		CustomerWebviewClient.setWebViewSetting(mWebView);
		// Settings and cookies are applied before loadUrl so that the first load uses them.
		CustomerWebviewClient.initCookie();
		mWebView.loadUrl("file:///android_asset/feature/oscreen.html");

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is reported as handled; other keys pass on.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	public boolean onBackPressed() {
		//禁止返回
		return true;
	}

	private void skip(){
		// The flag is cleared first, so the guide is marked as seen whatever the login outcome.
		RuntimeContext.getSharedPreferences().edit().putBoolean("string_need_guide2", false).commit();
		
		String userid = RuntimeContext.getSharedPreferences().getString("string_user_id", "");
		String sessionid = RuntimeContext.getSharedPreferences().getString("string_session_id", "");
		// Both stored ids must be non-empty to try the automatic login; otherwise the user goes
		// straight to LoginActivity.
		if(!Checker.isEmpty(userid) && !Checker.isEmpty(sessionid)){
	         LoginTask task = new LoginTask(null, null, LoginTask.LOGIN_TASK_DEFAULT,null);
	         task.addFinishedListener(new TaskListener.TaskFinishedListener<UserInfo>(){
	             @Override
	             public void onTaskFinished(UserInfo respone) {
	               // When FrozenUtil shows a pop-up for the response, no activity is started and
	               // the guide stays open.
	               if (respone != null && respone.pop_frame != null && FrozenUtil.isPopDialog(respone.pop_frame,mActivity)) {
	                 return;
	               }else if(respone == null){
	             	 Intent intent = new Intent(mActivity,LoginActivity.class);
	             	 IntentUtil.startActivityWrapper(mActivity,intent);
	           		 mActivity.finish();
	               }else if("1".equals(respone.check_update)){
		   				Timer timer = new Timer();  
		   				 // The task runs on the Timer's thread after 300 ms; it starts
		   				 // MainActivity, finishes the host, and connects the websocket on a
		   				 // further new thread.
		   				 TimerTask task = new TimerTask() {
		  					@Override
		  					public void run() {
		  		         	 Intent intent = new Intent(mActivity,MainActivity.class);
		  		       		 IntentUtil.startActivityWrapper(mActivity,intent);
		  						mActivity.finish();
		  						 new Thread(new Runnable() {
									@Override
									public void run() {
										 if(WebsocketHelper.getInstance() != null){
									    	WebsocketHelper.getInstance().connect();
									     }
									}
								}).start(); 
		  					}};
		  					timer.schedule(task, 300);
	               }else{
	            	   Intent intent = new Intent(mActivity,LoginActivity.class);
	            	   intent.putExtra("fragmentName", "profile_edit");
	            	   IntentUtil.startActivityWrapper(mActivity,intent);
		           		 mActivity.finish();
	               }
	             }
	           });
	           task.addFailedListener(new TaskListener.TaskFailedListener() {
	               @Override
	               public void onTaskFailed(Object requester, TaskException ex) {
	                 // Error code -105 removes the stored user id, session id and csrf value, then
	                 // falls through to the login screen.
	                 if(ex.getErrorCode() == -105){
	                   RuntimeContext.getSharedPreferences().edit().remove("string_user_id").commit();
	                   RuntimeContext.getSharedPreferences().edit().remove("string_session_id").commit();
	                   RuntimeContext.getSharedPreferences().edit().remove("string_csrf").commit();
	                 }
	                 // Error code -124 returns without navigating, leaving the guide visible.
	                 if (ex.getErrorCode() == -124) {
	                   return;
	                 }
	                 Intent intent = new Intent(mActivity,LoginActivity.class);
	               	 IntentUtil.startActivityWrapper(mActivity,intent);
	           		 mActivity.finish();
	               }
	             });
	           task.doRequest(this);
		}else{
			 Intent intent = new Intent(mActivity,LoginActivity.class);
	    	 IntentUtil.startActivityWrapper(mActivity,intent);
			 mActivity.finish();
		}
	}
    
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
}
