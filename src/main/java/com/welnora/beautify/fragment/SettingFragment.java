/*
 * Runs the settings screen: it shows phone-binding state, the sound preference, the app version
 * and a logout button, and routes clicks through a single id switch. On view creation it sends a
 * version request. The request's callback fills mUpdateUrl and mUpdateInfo, which the update
 * dialogs read later, and then either opens a forced-update dialog or turns the version row into a
 * clickable update entry. Sound choices go into the "app_sound" shared preference through a bottom
 * popup, with a mask overlay that the dismiss listener hides. Logout clears stored session keys in
 * a request callback, while the screen switches to login straight away.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.AppInfoUtil;
import com.mirovio.lib.util.FileUtil;
import com.mirovio.lib.util.InputMethodUtil;
import com.mirovio.lib.util.IntentUtil;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.SettingActivity;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.model.VersionInfo;
import com.welnora.beautify.request.GetVersionInfoTask;
import com.welnora.beautify.request.LogoutTask;
import com.welnora.beautify.view.TwoButtonDialog;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;

import java.lang.reflect.Method;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class SettingFragment extends RoboFragment implements View.OnClickListener, FragmentKeyPressedListener{
	public final String TAG = "SettingFragment";    
	
	@InjectView(R.id.tv_header_left_entry) private TextView mTitleLeftEntry;
	@InjectView(R.id.tv_header_title) private TextView mTitleTv;
	@InjectView(R.id.tv_setting_bind_phone) private TextView mBindingPhoneState;
	@InjectView(R.id.btn_setting_quit) private Button mQuitBtn;
	@InjectView(R.id.rl_setting_version_update) private RelativeLayout mRlVerUpdate;
	@InjectView(R.id.iv_version_update) private View mVersionUpdateIv;
	@InjectView(R.id.tv_setting_version_update) private TextView mTvVerUpdate;
	@InjectView(R.id.rl_setting_bind_phone) private View mBindingPhoneView;
	@InjectView(R.id.rl_setting_sound) private View mSoundSettingView;
	@InjectView(R.id.tv_setting_sound) private TextView mSoundSettingTv;
	@InjectView(R.id.rl_setting_root) private View mMainView;
	@InjectView(R.id.iv_mask) private View mMask;
	@InjectView(R.id.text_setting_update_reddot) private View mVersionUpdateReddot;
	/**
	 * Null until the version request's callback fires; both update dialogs read these two fields
	 * for the download link and the dialog text.
	 */
	private String mUpdateInfo;
	private String mUpdateUrl;
	
    /**
     * Passed to FileUtil.downLoadApk so the download can report back; only MSG_DOWNLOAD_FAILED
     * produces a toast, and any other message is ignored.
     */
    Handler mHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			// apk download failed
			case FileUtil.MSG_DOWNLOAD_FAILED:
				Toast.makeText(RuntimeContext.getApplication(), "下载新版本失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
    	}
    };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
           
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.frament_setting, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		
		// Starts the version request; the defaults set further down show the plain version row
		// until the callback finds an update.
		initData();
		
		//header title
		initTitle();
	
		// The header back entry gets its listener in initTitle, and the version row gets one only
		// from the version callback.
		mQuitBtn.setOnClickListener(this);
		mSoundSettingView.setOnClickListener(this);
		mBindingPhoneView.setOnClickListener(this);
		mSoundSettingTv.setOnClickListener(this);
		
		// For example, "12345" shows as bound, while "0", an empty string or null all show as
		// unbound.
		if( checkIsPhoneBinded(UserInfo.getMyUserInfo().phone)){
			mBindingPhoneState.setText("已绑定");
		}else{ mBindingPhoneState.setText("未绑定"); }
		// A missing "app_sound" key reads as true, so the sound setting shows as on until the user
		// turns it off.
		if(RuntimeContext.getSharedPreferences().getBoolean("app_sound", true)){
			mSoundSettingTv.setText("开启");
		}else{
			mSoundSettingTv.setText("关闭");
		}
		mVersionUpdateIv.setVisibility(View.INVISIBLE);
		mTvVerUpdate.setText(AppInfoUtil.getVersionName(RuntimeContext.getApplication()));
		// The version row stays inert unless the callback sees update_flag == 1.
		mRlVerUpdate.setOnClickListener(null);
		mMask.setVisibility(View.GONE);
		
	}
	private void initData() {
		GetVersionInfoTask getVersionInfoTask = new GetVersionInfoTask();
		getVersionInfoTask.addFinishedListener(new TaskListener.TaskFinishedListener<VersionInfo>() {
			@Override
			public void onTaskFinished(VersionInfo info) {
				// Stored before the branch so that either dialog has a link and text to show.
				mUpdateUrl = info.download_url;
				mUpdateInfo = info.update_log;
				// disable takes priority over update_flag: with disable=1 and update_flag=1 only
				// the forced dialog opens, and the row keeps its current state.
				if(info.disable > 0){
					showForceUpdate();
				}else if(info.update_flag == 1){
					mVersionUpdateIv.setVisibility(View.VISIBLE);
					mTvVerUpdate.setText(AppInfoUtil.getVersionName(RuntimeContext.getApplication()) + "(有版本更新)");
					// Routes taps on the row through onClick to gotoVersionUpdate.
					mRlVerUpdate.setOnClickListener(SettingFragment.this);
					mRlVerUpdate.setBackgroundResource(R.drawable.settings_item_radius_bg_selector);
					mVersionUpdateReddot.setVisibility(View.VISIBLE);
				}else{
					mVersionUpdateIv.setVisibility(View.INVISIBLE);
					mTvVerUpdate.setText(AppInfoUtil.getVersionName(RuntimeContext.getApplication()));
					mRlVerUpdate.setOnClickListener(null);
					mVersionUpdateReddot.setVisibility(View.GONE);
				}
			}
		});
		getVersionInfoTask.doRequest(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	@Override
	public void onClick(View v) {
		// The sound row and its value text both open the same popup.
		switch (v.getId()) {
		  case R.id.tv_header_left_entry:{
			  getActivity().onBackPressed();
		  } break;
		  case R.id.rl_setting_bind_phone:{
			  turnToPhoneBindInfoPage();
		  } break;
		  case R.id.rl_setting_sound:
		  case R.id.tv_setting_sound:{
			  showSoundPop();
		  } break;
		  case R.id.rl_setting_version_update:{
			  gotoVersionUpdate();

		  } break;
		  case R.id.btn_setting_quit:{
		    LogoutTask task = new LogoutTask();
		    // Each key is removed in its own edit and commit, and commit writes to disk before
		    // returning.
		    task.addFinishedListener(new TaskListener.TaskFinishedListener() {
                
                @Override
                public void onTaskFinished(Object o) {
                    
                    RuntimeContext.getSharedPreferences().
                        edit().
                        remove("string_session_id").
                        commit();
                    
                    RuntimeContext.getSharedPreferences().
                        edit().
                        remove("string_user_id").
                        commit();
                    
                    RuntimeContext.getSharedPreferences().
                        edit().
                        remove("string_csrf").
                        commit();
                    
                    RuntimeContext.getSharedPreferences().
                        edit().
                        remove("string_rong_token").
                        commit();
                    
                    // The static helper can be null when no websocket was ever set up.
                    if( WebsocketHelper.mWebsocketHelper!=null){
                        WebsocketHelper.mWebsocketHelper.disconnect();
                    }
                }
            });
		    // Navigation below does not wait for this request, so the stored session keys are
		    // removed only when the callback fires.
		    task.doRequest(this);
            
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            IntentUtil.startActivityWrapper(getActivity(), intent);
            
            cleanRongUserInfoCache();
	    	// After the Rong disconnect, every activity except LoginActivity, started just above,
	    	// is popped, so back cannot return to the settings screen.
	    	RongIM.getInstance().disconnect(false);

		    ((App)RuntimeContext.getApplication()).
		        getActivityManager().popAllActivityExceptOne(LoginActivity.class);
		  } break;
		  default:
			break;
		}
		
	}
	
    // clearUserInfoCache is not public, so it is invoked via reflection
    private void cleanRongUserInfoCache(){
        // getDeclaredMethod finds only methods declared on RongUserInfoManager itself, and
        // setAccessible allows the non-public call; any failure is printed and swallowed so that
        // logout continues.
        try{
            Method cleanUserCache = RongUserInfoManager.class.
                getDeclaredMethod("clearUserInfoCache");
            
            cleanUserCache.setAccessible(true);
            cleanUserCache.
                invoke(RongUserInfoManager.getInstance());
            
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Treats any phone string that parses to a non-zero long as bound; a parse failure on null,
     * empty or non-numeric text is caught and returns false.
     */
    private boolean checkIsPhoneBinded(String phoneNo){
    	try {
			if (Long.valueOf(phoneNo) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    /**
     * Assumes the host is SettingActivity, since the cast fails for any other activity, and
     * navigates to the "bind_info" route.
     */
    private void turnToPhoneBindInfoPage() {
    	((SettingActivity)getActivity()).mNavigator.navigateTo("bind_info", null);
    }
    
    /**
     * Opened from the version callback when the server reports disable > 0, using the update text
     * and link stored just before.
     */
    private void showForceUpdate(){
    	TwoButtonDialog checkDialog = new TwoButtonDialog(getActivity());
    	//版本检测弹框响应
    	checkDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	checkDialog.setTitle(R.string.dialog_version_update_tips);
    	checkDialog.setContent(mUpdateInfo);
    	checkDialog.setLeftBtnStr(getString(R.string.dialog_version_update_left));
    	checkDialog.setRightBtnStr(getString(R.string.dialog_version_update_right));
    	// A which value of 0 starts the APK download, with mHandler reporting failure; the dialog
    	// is dismissed whatever the value.
    	checkDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					FileUtil.downLoadApk(getActivity(), mUpdateUrl,mHandler);
				}
				dialog.dismiss();
			}
		});
    	checkDialog.show();
    }
    
    /**
     * Reached only by tapping the version row, which is clickable only after an update was
     * reported.
     */
    private void gotoVersionUpdate() {
    	TwoButtonDialog checkDialog = new TwoButtonDialog(getActivity());
    	//版本更新弹框响应
    	checkDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	checkDialog.setTitle(R.string.dialog_version_update_tips);
    	checkDialog.setContent(mUpdateInfo);
    	checkDialog.setLeftBtnStr(getString(R.string.dialog_version_update_left));
    	checkDialog.setRightBtnStr(getString(R.string.dialog_version_update_right));
    	// As in the forced dialog, which == 0 downloads from mUpdateUrl and every path dismisses.
    	checkDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					FileUtil.downLoadApk(getActivity(), mUpdateUrl,mHandler);
				}
				dialog.dismiss();
			}
		});
    	checkDialog.show();
	}
    
    private void initTitle() {
    	// The left header entry shares this fragment's onClick, which calls the activity's back
    	// handling.
    	mTitleTv.setText(R.string.menu_title_setting);
    	mTitleLeftEntry.setOnClickListener(this);
    }

	///sound setting pop
	public void showSoundPop(){
    	// The mask is shown first and hidden by poponDismissListener on every dismiss path: any
    	// button, an outside touch or back.
    	mMask.setVisibility(View.VISIBLE);
        final PopupWindow mSetPopView = new PopupWindow(getActivity());
        // PopupWindow needs a non-null background for outside touches and back to dismiss it on
        // older Android versions.
        mSetPopView.setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the popup take key events, so back closes it rather than the screen.
        mSetPopView.setFocusable(true);
        mSetPopView.setTouchable(true);
        mSetPopView.setOutsideTouchable(true);
        mSetPopView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mSetPopView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mSetPopView.setAnimationStyle(R.style.bottomStyle);
        mSetPopView.setOnDismissListener(new poponDismissListener());
        // Closes any open soft keyboard, using the title view's window, before the popup slides
        // in.
        InputMethodUtil.hiddenInput(getActivity(), mTitleTv);
        // Inflated with no parent because the popup becomes the container through setContentView.
        View mainView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_sound_menu_layout, null);
        Button btnOpen = (Button)mainView.findViewById(R.id.btn_setting_sound_open);
        btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPopView.dismiss();
				mSoundSettingTv.setText("开启");
				// The saved value is what onViewCreated reads the next time this screen is built.
				RuntimeContext.getSharedPreferences().edit().putBoolean("app_sound", true).commit();
			}
		});

        Button btnClose = (Button)mainView.findViewById(R.id.btn_setting_sound_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPopView.dismiss();
				mSoundSettingTv.setText("关闭");
				RuntimeContext.getSharedPreferences().edit().putBoolean("app_sound", false).commit();
			}
		});

        Button btnCancle = (Button)mainView.findViewById(R.id.btn_cancel);
        btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPopView.dismiss();
			}
		});
        mSetPopView.setContentView(mainView);
        // Anchored to the root view at the bottom, full width and as tall as its content.
        mSetPopView.showAtLocation(mMainView, Gravity.BOTTOM, 0, 0);
        mSetPopView.update();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the time the
		// screen is in the foreground.
		MobclickAgent.onPageStart("SettingFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingFragment");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the host.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Ends the whole host activity with RESULT_OK; returning true marks the back press as
		// handled.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
		return true;
	}
	
    /**
     * Hides the mask whenever the sound popup closes, however it was closed.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			mMask.setVisibility(View.GONE);
		}

    }
}
