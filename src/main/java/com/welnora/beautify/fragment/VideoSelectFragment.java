/*
 * Runs the main matching screen: a stack of video cards the user swipes through, a left drawer
 * menu, and a hunting mode that cycles candidate avatars until the server pushes a match, which
 * leads through a success dialog into the live screen. onCreate connects the IM client, seeds the
 * beauty defaults from the sticker list, schedules one location report and an unread-count check,
 * and registers the refresh receiver. onViewCreated loads the profile and the first card batch and
 * binds the websocket listeners. Those listeners parse JSON on the socket's thread and post
 * Messages to mHandle, which does the UI work. When the stack runs low it refills through
 * addDateList and a retry Timer, while statCount and videoplaytime feed the swipe-count and
 * viewing-time analytics reports.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gridsum.tracker.GridsumWebDissector;
import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.timer.Alarm;
import com.mirovio.lib.timer.SimpleAlarm;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.DeviceUtil;
import com.mirovio.lib.util.IntentUtil;
import com.mirovio.lib.util.LLog;
import com.mirovio.lib.util.NetworkUtil;
import com.mirovio.lib.util.ViewUtil;
import com.mirovio.lib.view.AsyncImageView;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.mirovio.skeleton.util.GsonUtil;
import com.nineoldandroids.view.ViewHelper;
import com.welnora.beautify.App;
import com.welnora.beautify.Constants;
import com.welnora.beautify.Interface.ICardDataClick;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.LoginActivity;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.activity.RecordVideoActivity;
import com.welnora.beautify.activity.SettingActivity;
import com.welnora.beautify.activity.ShareActivity;
import com.welnora.beautify.activity.SplashActivity;
import com.welnora.beautify.activity.WebViewActivity;
import com.welnora.beautify.model.ActInfo;
import com.welnora.beautify.model.BaseRespone;
import com.welnora.beautify.model.HuntingHeaderInfo;
import com.welnora.beautify.model.HuntingsendInfo;
import com.welnora.beautify.model.PushAnswerInviteExtra;
import com.welnora.beautify.model.ReportViewIdInfo;
import com.welnora.beautify.model.RoomCmdInfo;
import com.welnora.beautify.model.SelectPersonInfo;
import com.welnora.beautify.model.StatusNotifyInfo;
import com.welnora.beautify.model.StickerItemInfo;
import com.welnora.beautify.model.StickerItemParamInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.model.ViewInfo;
import com.welnora.beautify.permission.PermissionsActivity;
import com.welnora.beautify.permission.PermissionsChecker;
import com.welnora.beautify.request.GetStickerListTask;
import com.welnora.beautify.request.GetUserInfoByIDTask;
import com.welnora.beautify.request.GetViewListTask;
import com.welnora.beautify.request.HuntingCloseTask;
import com.welnora.beautify.request.HuntingOpenTask;
import com.welnora.beautify.request.InvitecodeTask;
import com.welnora.beautify.request.LogoutTask;
import com.welnora.beautify.request.ReportPositionTask;
import com.welnora.beautify.request.TacitConfigTask;
import com.welnora.beautify.request.UserInfoTask;
import com.welnora.beautify.utils.CustomerWebviewClient;
import com.welnora.beautify.utils.SoundPlayUtils;
import com.welnora.beautify.view.AdConfigPlugin;
import com.welnora.beautify.view.AutoMatchNoteDialog;
import com.welnora.beautify.view.AvatarView;
import com.welnora.beautify.view.CardSlidePanel;
import com.welnora.beautify.view.CustomDialog;
import com.welnora.beautify.view.OneButtonDialog;
import com.welnora.beautify.view.StickerPanel;
import com.welnora.beautify.websocket.IwebsocketListener;
import com.welnora.beautify.websocket.WebsocketHelper;
import com.pusher.XYPusher;
import com.pusher.XYStreamer;
import com.sensetime.STFilter;
import com.sensetime.stmobilebeauty.core.STImageRender;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * Serves as the click handler for every view wired in onViewCreated and as the key-press hook for
 * its host. It is also the callback target of the web view client that showActionDialog installs,
 * and its three callbacks are left empty.
 */
public class VideoSelectFragment extends RoboFragment implements View.OnClickListener, FragmentKeyPressedListener,CustomerWebviewClient.ClientCallBack{
	public static final String TAG = "VideoSelectFragment";
	@InjectView(R.id.start_title_left_message_tips)
	private View title_left_message_tips;
	@InjectView(R.id.rl_un_video)
	private RelativeLayout mUnVideoRl;
	/**
	 * Static, so every instance of the fragment shares it; it is reassigned from
	 * XYPusher.getXYStreamer() in each onCreate.
	 */
	private static XYStreamer mXYStreamer;
	@InjectView(R.id.btn_un_video_cancle)
	private Button mBtnUnVideoCancle;
	@InjectView(R.id.btn_un_video_commit)
	private Button mBtnUnVideoCommit;
	@InjectView(R.id.btn_me)
	private ImageButton mMineBtn;
	private CustomDialog mInvitetionDialog;
	@InjectView(R.id.tv_mine_des)
	private TextView mMineDesTv;
	private AnimationDrawable mAnimDrawable;
	/**
	 * Static flag set true in onResume and false in onPause. The one-second alarm in
	 * startActivitForResult reads it to decide whether to hide the card panel.
	 */
	public static boolean isForeground = false;
	@InjectView(R.id.hunting_des)
	private View mHuntingDesView;
	@InjectView(R.id.guide_hunting)
	private View mGuideHuntingView;
	@InjectView(R.id.guide_iv)
	private ImageView mGuideView;
	/**
	 * Static gate for showGuide: while it is false, no first-run guide overlay is shown.
	 */
	public static boolean isRunTime = true;
	public static String runTimeTip="";
	public Activity mActivity;
	public RefreshReceiver mRefreshReceiver;
	@InjectView(R.id.btn_start_title_left)
	private ImageView mTitleLeftIv;
	@InjectView(R.id.hunting_flag_iv)
	private View mHuntingFlagView;
	@InjectView(R.id.hunting_player_iv)
	private AvatarView mHuntingPlayerImageView;
	@InjectView(R.id.iv_card_loading)
	private ImageView mImageMatchingAnim;
	/**
	 * These are the what codes for mHandle. Each websocket listener, Timer task or delayed check
	 * posts one of them, so the matching case runs on the handler's thread instead of the
	 * caller's.
	 */
	private static final int SHOW_HUNTINGMATCH = 22;
	private static final int SHOW_HUNTING_IMG = 23;
	private static final int SHOW_HUNTINGSEND = 24;
	private static final int SHOW_HUNTINGLISTENER = 25;
	private static final int REPORT_VIEWID = 26;
	private static final int MSG_AUTO_MATCH_NOTE = 27;
	private static final int SHOW_BARRAGE = 30;
	private static final int MESSAGE_RELOAD_DATA = 34;
	private static final int SHOW_STATUS_CHANGE_NOTIFY = 35;
	private static final int CHECK_MESSAGE_UPDATE = 40;
	/**
	 * Time of the last counted back press; onBackPressed compares the next press against it with a
	 * 2000 ms window.
	 */
	private long exitTime;
	@InjectView(R.id.btn_slide_menu_setting)
	private Button mSlideMenuSettingBtn;
	@InjectView(R.id.btn_slide_menu_conversation_layout)
	private View mSlideMenuConversationLayout;
	@InjectView(R.id.btn_slide_menu_media)
	private Button mSlideMenuMediaBtn;
	@InjectView(R.id.btn_slide_menu_feedback)
	private Button mFeedBackBtn;
	@InjectView(R.id.btn_slide_menu_question)
	private Button mHelpBtn;
	@InjectView(R.id.slide_menu_message_dot)
	private View slide_menu_message_tips_dot;
	@InjectView(R.id.btn_guide_hungting)
	private Button mGuideHuntingBtn;
	@InjectView(R.id.header_iv)
	private AvatarView mHeaderImageView;
	/**
	 * Avatar URLs returned by HuntingOpenTask. The SHOW_HUNTING_IMG loop indexes into this list
	 * modulo its size.
	 */
	private ArrayList<String> mHuntingList;
	private CardSlidePanel.CardSwitchListener cardSwitchListener;
	@InjectView(R.id.image_slide_panel)
	private CardSlidePanel slidePanel;
	/**
	 * True while the refill started from onShow is in flight, so that path starts only one request
	 * at a time; both the success and the failure of addDateList reset it.
	 */
	private boolean isLoadingView = false;
	@InjectView(R.id.drawer_layout)
	private DrawerLayout mDrawerLayout;
	@InjectView(R.id.image_side_ad)
	private AsyncImageView mImageSideAd;
	private CustomDialog mWebViewDialog;
	@InjectView(R.id.hunting_container)
	private View mHuntingContainerView;
	@InjectView(R.id.hunting_player_container)
	private View mHuntingPlayerContainerView;
	private PermissionsChecker mPermissionsChecker; 
	private CustomDialog successDialog;
	private IntentFilter mNetworkIntentFilter;
	private BroadcastReceiver mNetworkReceiver;
	private TextView okBtm;
	/**
	 * Counts the cards swiped away: onCardVanish adds one, inviting or messaging reports it and
	 * resets it to 0, and every successful prepareDataList also resets it.
	 */
	private int statCount = 0; //上报计数
	/**
	 * Time in milliseconds at which the current card became visible, set in onShow. Each report
	 * subtracts it from the current time to get the viewing time.
	 */
	private long videoplaytime = 0; //上报视频播放时间

	private AdConfigPlugin mAdConfigPlugin;
	/**
	 * Timestamp that showActionDialog compares against a one-second window.
	 */
	private long mShowActionDialogClick;
	private ActInfo mActInfo;
	private boolean mMsgNeedShowRed; // 有未读消息时保持红点
	
	/**
	 * Beauty filter that onCreate creates and initialises and onDestroy destroys.
	 */
	public STFilter stFileter = null;
	
	/**
	 * One-shot countdown started by showSuccessDialog. Each tick does nothing. On finish it
	 * dismisses the success dialog and opens the live screen with the stored extra; for
	 * meeting_type 2 it also answers the hunting peer over the websocket with the extra's uid. A
	 * meeting_type other than 1 or 2 closes the dialog without navigating.
	 */
	class DateSuccessTimer extends CountDownTimer {

		PushAnswerInviteExtra mExtra;
		public DateSuccessTimer(long millisInFuture, long countDownInterval,PushAnswerInviteExtra extra) {
			super(millisInFuture, countDownInterval);
			mExtra = extra;
		}
		@Override
		public void onFinish() {
			
			if(successDialog!=null && successDialog.isShowing()){
				successDialog.dismiss();
			}
			if(mExtra.meeting_type==1){
				openLiveFragment(mExtra, false,0,mExtra.uid);
			}else if(mExtra.meeting_type ==2 ){
				openLiveFragment(mExtra, false, 0,mExtra.uid);
				if(WebsocketHelper.getInstance()!=null){
					WebsocketHelper.getInstance().huntingAnswer(mExtra.uid);
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	private DateSuccessTimer mDateSuccessTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is already set at this point, because onAttach runs before onCreate, and the
		// alarm below relies on that.
		mXYStreamer = XYPusher.getXYStreamer();
		stFileter = new STFilter(RuntimeContext.getApplication());
		if(stFileter !=null){
			stFileter.init();
		}
		// Connects the IM client with the token saved under string_rong_token, or an empty string
		// if none is stored. All three outcomes have empty callbacks, so the fragment carries on
		// whether or not the connection succeeds.
		RongIMClient.connect(RuntimeContext.getSharedPreferences().getString("string_rong_token", ""), new RongIMClient.ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
			}

			@Override
			public void onSuccess(String userid) {
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
		
		// Loads the sticker list, copies it into StickerPanel.DownloadStickerList and seeds
		// STImageRender's static beauty defaults. With a category saved under sticker_id, the scan
		// starts at index 1, copies the parameters of the first entry whose category matches, and
		// stops. With no saved category, StickerItemParamInfo's defaults are applied. A saved
		// category with no match, or an empty or null list, leaves the defaults as they were.
		GetStickerListTask getStickerListTask =new GetStickerListTask();
		getStickerListTask.addFinishedListener(new TaskListener.TaskFinishedListener<List<StickerItemInfo>>() {
			@Override
			public void onTaskFinished(List<StickerItemInfo> stickerItemInfos) {
				if (stickerItemInfos!=null && stickerItemInfos.size()>0){
					if(StickerPanel.DownloadStickerList !=null){
						StickerPanel.DownloadStickerList.clear();
					}
					StickerPanel.DownloadStickerList.addAll(stickerItemInfos);
					String lastSelectCategory = RuntimeContext.getSharedPreferences().getString("sticker_id", "");
					if(!Checker.isEmpty(lastSelectCategory)){ //匹配记录
						for (int i=1;i<stickerItemInfos.size();i++){
							StickerItemInfo sInfo = stickerItemInfos.get(i);
							if(lastSelectCategory.equals(sInfo.category)){
								STImageRender.BIG_EYE_DEFAULT =sInfo.adapter_params.getBigeye();
								STImageRender.THIN_FACE_DEFAULT =sInfo.adapter_params.getThinface();
								STImageRender.CHIN_DEFAULT =sInfo.adapter_params.getChin();
								STImageRender.DERMA_BRASION_DEFAULT =sInfo.adapter_params.getDermabrasion();
								STImageRender.CONTRASE_DEFAULT =sInfo.adapter_params.getContrast();
								STImageRender.WHITENING_DEFAULT =sInfo.adapter_params.getWhitening();
								return;
							}
						}
					}else{ //首次默认参数
						STImageRender.BIG_EYE_DEFAULT =StickerItemParamInfo.getDefaultInfo().getBigeye();
						STImageRender.THIN_FACE_DEFAULT =StickerItemParamInfo.getDefaultInfo().getThinface();
						STImageRender.CHIN_DEFAULT =StickerItemParamInfo.getDefaultInfo().getChin();
						STImageRender.DERMA_BRASION_DEFAULT =StickerItemParamInfo.getDefaultInfo().getDermabrasion();
						STImageRender.CONTRASE_DEFAULT =StickerItemParamInfo.getDefaultInfo().getContrast();
						STImageRender.WHITENING_DEFAULT =StickerItemParamInfo.getDefaultInfo().getWhitening();
					}
				}
			}
		});
		getStickerListTask.doRequest(this);	
		
		// The alarm is set with a 3000 ms delay and a 3000 ms interval, and its listener returns
		// false. It starts the location lookup on the UI thread, because the location manager and
		// its listener are driven from there.
		SimpleAlarm.set(3 * 1000, 3 * 1000, new Alarm.AlarmListener() {
			@Override
			public boolean onAlarmWentOff(Alarm alarm) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startLocation();
					}
				});
				return false;
			}
		});
		// Posts CHECK_MESSAGE_UPDATE to run 800 ms later, so the unread lookup and the observer
		// registration happen through mHandle. The refresh receiver registered next is removed in
		// onDestroy.
		checkNewMessage();
		registerMessageReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frament_video_select, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	
		// Fetches the profile and pushes the name and avatar into the IM user cache. It then picks
		// the header from the stored user info: without an avatar URL the record button and its
		// hint show and the hunting area is hidden; with one, the hunting flag shows, the cycling
		// avatar is hidden and the user's avatar loads. onResume makes the same choice again.
		UserInfoTask task = new UserInfoTask();
		task.addFinishedListener(new TaskListener.TaskFinishedListener<UserInfo>() {
			@Override
			public void onTaskFinished(UserInfo userInfo) {
				io.rong.imlib.model.UserInfo updateInfo = 
						new io.rong.imlib.model.UserInfo(userInfo.userid, userInfo.nickname, userInfo.head_url == null ? null : Uri.parse(userInfo.head_url));
				RongIM.getInstance().refreshUserInfoCache(updateInfo);
				if(Checker.isEmpty(UserInfo.getMyUserInfo().head_url)){ //尚未设置头像
					mMineBtn.setVisibility(View.VISIBLE);
					mMineDesTv.setVisibility(View.VISIBLE);
					mHuntingContainerView.setVisibility(View.GONE);
				}else{
					mMineBtn.setVisibility(View.GONE);
					mMineDesTv.setVisibility(View.GONE);
					mHuntingContainerView.setVisibility(View.VISIBLE);
					mHuntingFlagView.setVisibility(View.VISIBLE);
					mHuntingPlayerContainerView.setVisibility(View.GONE);
					mHeaderImageView.setImage(UserInfo.getMyUserInfo().head_url);
				}
			}
		});
		task.doRequest(this);
		
		initDrawerLayout();
		initCardSlideView();
		initWebsocket();
		// The permission checker must exist before any click or card callback runs, because those
		// callbacks test permissions through it.
		mPermissionsChecker =new PermissionsChecker(mActivity);
		
		mUnVideoRl.setVisibility(View.GONE);
		mUnVideoRl.setOnClickListener(this);
		mBtnUnVideoCancle.setOnClickListener(this);
		mBtnUnVideoCommit.setOnClickListener(this);
		
		mTitleLeftIv.setOnClickListener(this);
		mSlideMenuSettingBtn.setOnClickListener(this);
		mFeedBackBtn.setOnClickListener(this);
		mHelpBtn.setOnClickListener(this);
		mMineBtn.setOnClickListener(this);
		mSlideMenuConversationLayout.setOnClickListener(this);
		mSlideMenuMediaBtn.setOnClickListener(this);
		mActivity.findViewById(R.id.btn_slide_menu_share).setOnClickListener(this);
		mActivity.findViewById(R.id.btn_slide_menu_invitation).setOnClickListener(this);
		mActivity.findViewById(R.id.btn_slide_menu_filter).setOnClickListener(this);
		mHuntingFlagView.setOnClickListener(this);
		mHuntingPlayerImageView.setOnClickListener(this);
		mHeaderImageView.setOnClickListener(this);
		
		// May put up the blocking invitation-code dialog; the card list still loads behind it.
		checkIsActive();
		// Cards stay hidden until the success path of prepareDataList shows them.
		slidePanel.setVisibility(View.GONE);
		prepareDataList();
		// The cast requires the loading image's background to be an AnimationDrawable, or it
		// throws.
		mAnimDrawable = (AnimationDrawable) mImageMatchingAnim.getBackground();
		mAnimDrawable.start();
		
		// Tracks a horizontal swipe on the guide overlay. On release, a finger travel of more than
		// 30 px in either direction hides the current guide and asks showGuide for the next one:
		// down at x=100 and up at x=140 gives 40, which is more than 30. Returning true consumes
		// every event, so the touches do not reach the views beneath.
		mGuideView.setOnTouchListener(new View.OnTouchListener() {
			float mPosX = 0;
			float mCurrentPosX = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mPosX = event.getX();
					mCurrentPosX = mPosX;
				}
				// 移动
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mCurrentPosX = event.getX();
				}
				// 松开
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mCurrentPosX - mPosX > 30 || mCurrentPosX - mPosX < -30 ) {
						mGuideView.setVisibility(View.GONE);
						showGuide();
					}
				}
				return true;
			}
		});
		
		// The hunting guide's button hides the guide and opens hunting, which is what a later tap
		// on the hunting flag does directly.
		mGuideHuntingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mGuideHuntingView.setVisibility(View.GONE);
				openHunting();
			}
		});
		// Sends the config request; this class handles no result from it.
		getTacitConfig();
	}
	
	/**
	 * A missing is_active key counts as active, because the default is 1. A stored value of 0 or
	 * less shows a non-cancelable invitation-code dialog 260 dp tall. It closes only when
	 * askInvitecode succeeds or the user taps change account.
	 */
	private void checkIsActive() {
		int isActive = RuntimeContext.getSharedPreferences().getInt("is_active",1);
		if(isActive <=0 ){ //未激活
			mInvitetionDialog =  new CustomDialog(mActivity, R.style.CustomProgressDialog);
			View layout = LayoutInflater.from(mActivity).inflate(R.layout.input_invitation_code, null);
			initInviteDailog(layout);
			mInvitetionDialog.setContentView(layout);
			mInvitetionDialog.setCancelable(false);
			WindowManager.LayoutParams lp = mInvitetionDialog.getWindow().getAttributes();
			lp.height =ViewUtil.dip2px(260);
			mInvitetionDialog.getWindow().setAttributes(lp);
			mInvitetionDialog.show();
		}
	}
	
	private void initInviteDailog(View rootView){
		final EditText input = (EditText) rootView.findViewById(R.id.input_et);
		// okBtm is kept in a field because askInvitecode re-enables it on every path. Disabling it
		// on tap blocks a second submission while a request is pending.
		okBtm = (TextView) rootView.findViewById(R.id.btn_dialog_single);
		TextView changeAccountTv = (TextView) rootView.findViewById(R.id.change_account_tv);
		changeAccountTv.setOnClickListener(this);
		okBtm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okBtm.setEnabled(false);
				String code = input.getText().toString();
				askInvitecode(code);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Most methods and callbacks in this class reach the activity through this field.
		this.mActivity = activity;
	}
	
	/**
	 * Unregisters all six codes this fragment may bind, including the three hunting ones, even if
	 * hunting was never opened.
	 */
	private void removeWebsocket() {
		if (WebsocketHelper.getInstance() != null){
			WebsocketHelper.getInstance().removeListener(5007);
			WebsocketHelper.getInstance().removeListener(101);
			WebsocketHelper.getInstance().removeListener(5021);
			WebsocketHelper.getInstance().removeListener(5016);
			WebsocketHelper.getInstance().removeListener(5017);
			WebsocketHelper.getInstance().removeListener(5019);
		}
	}
	
	private void initWebsocket() {
		if (WebsocketHelper.getInstance() != null) {
			// Only the 5007, 101 and 5021 listeners are set here; the hunting codes 5016, 5017 and 5019
			// are added only once hunting opens.
			WebsocketHelper.getInstance().setmLiveStatus(1);
			WebsocketHelper.getInstance().setListener(5007, mStatusNotifyListener);
			WebsocketHelper.getInstance().setListener(101, mReportViewIdListener);
			WebsocketHelper.getInstance().setListener(5021, mAutoMatchNoteListener);
		}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes initWebsocket, releases the card player and closes the auto-match and ad dialogs
		// that belong to this view.
		removeWebsocket();
		slidePanel.releasePlayer();
		if(mMatchNoteDialog!=null && mMatchNoteDialog.isShowing()){
			mMatchNoteDialog.dismiss();
		}	
		if(mAdConfigPlugin!=null){
			mAdConfigPlugin.dismissDialog();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(stFileter !=null){
			// Releases what onCreate set up: the filter, the refresh receiver, the unread observer
			// registered by checkMessageUpdate, and any pending reload Timer.
			stFileter.destory();
		}
		if (mRefreshReceiver !=null){
			mActivity.unregisterReceiver(mRefreshReceiver);
		}
		RongIM.getInstance().removeUnReadMessageCountChangedObserver(mUnReadMessageObserver);
		if (mReloadDateTimer != null) {
			mReloadDateTimer.cancel();
			mReloadDateTimer = null;
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pauses card playback and ends the analytics page; onResume restarts both.
		slidePanel.pausePlayer();
		MobclickAgent.onPageEnd(TAG);

		isForeground = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart( TAG );
		if(Checker.isEmpty(UserInfo.getMyUserInfo().head_url)){ //尚未设置头像
			mMineBtn.setVisibility(View.VISIBLE);
			mMineDesTv.setVisibility(View.VISIBLE);
			mHuntingContainerView.setVisibility(View.GONE);
		}else{
			mMineBtn.setVisibility(View.GONE);
			mMineDesTv.setVisibility(View.GONE);
			mHuntingContainerView.setVisibility(View.VISIBLE);
			mHuntingFlagView.setVisibility(View.VISIBLE);
			mHuntingPlayerContainerView.setVisibility(View.GONE);
			mHeaderImageView.setImage(UserInfo.getMyUserInfo().head_url);
			// 引导猎魔
			int  guide_hunting_cnt= RuntimeContext.getSharedPreferences().getInt("external_guide_hunting", 0);
			if(guide_hunting_cnt <=0){
				mHuntingDesView.setVisibility(View.VISIBLE);
				RuntimeContext.getSharedPreferences().edit().putInt("external_guide_hunting", 1).commit();
			}
		}
		isForeground = true;
		
		// Playback restarts on every resume, and a new ad-config request goes out each time; the
		// plugin is created on first use.
		slidePanel.startPlayer();
		
		
		getAdConfig();
	}
	
	
	/**新手引导**/
	private void showGuide() {
		// Shows at most one first-run guide per call, in this order. The slide guide comes first.
		// Once its flag is set, the invite guide shows if the current card's status is
		// STATUS_ALIVE, otherwise the note guide. Each flag is written as 1 when its guide shows,
		// so each guide appears only once unless preferences are cleared. Nothing shows without a
		// current card or while isRunTime is false.
		if (slidePanel != null
				&& slidePanel.getCurPerson() != null && isRunTime) {
			int guide_slider_cnt= RuntimeContext.getSharedPreferences().getInt("external_guide_slider", 0);
			if(guide_slider_cnt <=0){ //滑动
				mGuideView.setBackgroundResource(R.drawable.guide_slide);
				mGuideView.setVisibility(View.VISIBLE);
				RuntimeContext.getSharedPreferences().edit().putInt("external_guide_slider", 1).commit();
			}
			else{	
				int guide_invite_cnt= RuntimeContext.getSharedPreferences().getInt("external_guide_invite", 0);
				if(guide_invite_cnt <=0 && slidePanel.getCurPerson().status == StatusNotifyInfo.STATUS_ALIVE){ //邀请
					mGuideView.setBackgroundResource(R.drawable.guide_invite);
					mGuideView.setVisibility(View.VISIBLE);
					RuntimeContext.getSharedPreferences().edit().putInt("external_guide_invite", 1).commit();
				}
				else{
					int guide_note_cnt= RuntimeContext.getSharedPreferences().getInt("external_guide_note", 0);
					if(guide_note_cnt <=0 && slidePanel.getCurPerson().status != StatusNotifyInfo.STATUS_ALIVE){ //茶言茶语
						mGuideView.setBackgroundResource(R.drawable.guide_note);
						mGuideView.setVisibility(View.VISIBLE);
						RuntimeContext.getSharedPreferences().edit().putInt("external_guide_note", 1).commit();
						}
					}
				}	
			}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen closes hunting both locally and on the server, and stops the ad
		// plugin's requests.
		closeHunting();
		if(mAdConfigPlugin!=null){
			mAdConfigPlugin.stopRequest();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity that returns RESULT_OK reloads the card list, whatever the request code,
		// including the permission screen's code 34.
		if (resultCode == Activity.RESULT_OK) {
			prepareDataList();
		}
	}
	
	public void sendInviteV2(SelectPersonInfo info) {
		// Without an avatar, the record-video prompt overlay appears instead of a call. Otherwise
		// two type 1 events are reported: the swipe count and the time spent on the current card.
		// Then the live screen opens for info.view_id. For example, swiping three cards and then
		// inviting 4 s after onShow reports count 3 and time about 4000.
		if (Checker.isEmpty(UserInfo.getMyUserInfo().head_url)) {
			mUnVideoRl.setVisibility(View.VISIBLE);
		}else{
			//上报计数
			Map<String, String> map=new HashMap<String, String>();
			map.put("count", statCount+"");    //上报计数
			map.put("type", "1");
			App.report("c_v_sel", map);
			// The reset means the next report counts only the swipes made after this invite.
			statCount = 0;
			
			//上报时长
			Map<String, String> map2= new HashMap<String, String>();
			map2.put("time", (System.currentTimeMillis()-videoplaytime)+"");
			map2.put("type", "1");
			App.report("t_v_sel", map2);
			openLiveFragment(null, false, 0, info.view_id);
		}
	}
	
	/**
	 * Starts the activity with the given request code and closes the drawer. The extra is put
	 * under fragmentName and the bundle is merged in, each only when it is non-null. One second
	 * later, on the UI thread, the card panel is hidden if the fragment is no longer in front;
	 * prepareDataList shows it again on success.
	 */
	private void startActivitForResult(Class activity,int requestCode,String extra,Bundle bundle){
		Intent intent = new Intent(mActivity,activity);
		if(extra!=null){
			intent.putExtra("fragmentName",extra);
		}
		if(bundle!=null){
			intent.putExtras(bundle);
		}
		IntentUtil.startActivityWrapper(mActivity, intent, requestCode);
		mDrawerLayout.closeDrawers();
		//Hide the cards once this page is no longer in front
		SimpleAlarm.set(1000, 1000, new Alarm.AlarmListener() {
			@Override
			public boolean onAlarmWentOff(Alarm alarm) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!isForeground){
							slidePanel.setVisibility(View.GONE);
						}
					}
				});
				return false;
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_start_title_left: //左上方头像(左侧抽屉)
				mDrawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.btn_me:
			// The record button and the overlay's commit button both hide the overlay and open
			// video recording with request code 10020.
			case R.id.btn_un_video_commit:
				mUnVideoRl.setVisibility(View.GONE);
				startActivitForResult(RecordVideoActivity.class,10020,null,null);
				break;
			case R.id.hunting_flag_iv:
				// The first tap only swaps the hunting description for the hunting guide, whose
				// button then opens hunting. Every later tap opens hunting directly.
				int  guide_hunting_cnt= RuntimeContext.getSharedPreferences().getInt("external_guide_hunting_open", 0);
				if(guide_hunting_cnt <=0){
					mHuntingDesView.setVisibility(View.GONE);
					mGuideHuntingView.setVisibility(View.VISIBLE);
					RuntimeContext.getSharedPreferences().edit().putInt("external_guide_hunting_open", 1).commit();
				}else{
					openHunting();
				}
				break;
			case R.id.hunting_player_iv:
				// Tapping the cycling avatar ends hunting.
				closeHunting();
				break;
			case R.id.header_iv:
				// When camera permissions are lacking, the permission screen opens with request
				// code 34; otherwise video recording opens, as with the record button.
				if(mPermissionsChecker.lacksPermissions(PermissionsActivity.CAMERA_PERMISSIONS)){
					Intent intent= new Intent(mActivity,PermissionsActivity.class);
					intent.putExtra("com.welnora.beautify.permission.extra_permission", PermissionsActivity.MEDIA_PERMISSIONS);
					startActivityForResult(intent, 34);
				}else{
					mUnVideoRl.setVisibility(View.GONE);
					startActivitForResult(RecordVideoActivity.class,10020,null,null);
				}
				break;
			case R.id.btn_un_video_cancle:
				mUnVideoRl.setVisibility(View.GONE);
				break;
			case R.id.change_account_tv:
				// Reached from the invitation dialog's change-account text.
				gotoLogin();
				break;
			case R.id.btn_slide_menu_conversation_layout: //聊天列表
			if (RongIM.getInstance() != null) {
				slide_menu_message_tips_dot.setVisibility(View.GONE);
				// The drawer dot is cleared at once. The title dot is cleared only when the ad
				// plugin exists and reports no red dot of its own.
				if (mAdConfigPlugin != null && !mAdConfigPlugin.isShowRedDot()) {
					// 无广告，消息气泡要关闭
					title_left_message_tips.setVisibility(View.GONE);
				}
				RongIM.getInstance().startConversationList(mActivity);
				mDrawerLayout.closeDrawers();
				// The cards are hidden while the conversation list is in front.
				slidePanel.setVisibility(View.GONE);
			}
				break;
			case R.id.btn_slide_menu_filter: //过滤设置
					startActivitForResult(SettingActivity.class,10022,"name_filter_user",null);
				break;
			case R.id.btn_slide_menu_setting: //设置
					startActivitForResult(SettingActivity.class,10015,null,null);
				break;
			case R.id.btn_slide_menu_share: //分享
					startActivitForResult(ShareActivity.class,10018,null,null);
				break;
			case R.id.btn_slide_menu_invitation: //邀请
					startActivitForResult(ShareActivity.class,10019,"invitation",null);
				break;
			case R.id.btn_slide_menu_question: //帮助与反馈
				// Help and feedback both open the web view screen with request code 10016, no
				// title bar, user info requested and the same title; only the URL differs.
				Bundle bundle2=new Bundle();
				bundle2.putString("url", Constants.HELP_URL);
				bundle2.putBoolean("needtitle", false);
				bundle2.putString("title", getResources().getString(R.string.setting_help_and_feedback));
				bundle2.putBoolean("needUserInfo", true);
				startActivitForResult(WebViewActivity.class,10016,null,bundle2);
				break;
			case R.id.btn_slide_menu_feedback: //意见反馈
				Bundle bundle=new Bundle();
				bundle.putString("url", Constants.FEEDBACK_URL);
				bundle.putBoolean("needtitle", false);
				bundle.putString("title", getResources().getString(R.string.setting_help_and_feedback));
				bundle.putBoolean("needUserInfo", true);
				startActivitForResult(WebViewActivity.class,10016,null,bundle);
				break;
			case R.id.btn_slide_menu_media: // 媒体设置,需要从视窗进入
				Bundle bundle1=new Bundle();
				bundle1.putBoolean("media_from_splash", false); //非splash，从视窗跳转过来的
				startActivitForResult(SplashActivity.class, 10021, "guide",bundle1);
				break;
		}
	}
	
	private void openHunting() {
		// When any media permission is missing, the permission screen opens with code 34, and a
		// RESULT_OK from it reloads the cards. Otherwise the server is asked to open hunting. On
		// success the flag is swapped for the cycling avatar, the three hunting listeners are
		// bound and the network receiver is registered. A failure shows the busy dialog.
		if(mPermissionsChecker.lacksPermissions(PermissionsActivity.MEDIA_PERMISSIONS)){
			Intent intent= new Intent(mActivity,PermissionsActivity.class);
			intent.putExtra("com.welnora.beautify.permission.extra_permission", PermissionsActivity.MEDIA_PERMISSIONS);
			startActivityForResult(intent, 34);
		}
		else{
			HuntingOpenTask openHuntingTask = new HuntingOpenTask();
			openHuntingTask.addFinishedListener(new TaskListener.TaskFinishedListener<HuntingHeaderInfo>() {
				@Override
				public void onTaskFinished(HuntingHeaderInfo huntingInfo) {
					// An empty or null avatar list returns here, so hunting stays closed in the UI
					// even though the request succeeded.
					if(Checker.isEmpty(huntingInfo.getList()) || huntingInfo.getList().size() <=0 )
						return;
					mHuntingFlagView.setVisibility(View.GONE);
					mHuntingPlayerContainerView.setVisibility(View.VISIBLE);
					mHuntingPlayerImageView.setImage(UserInfo.getMyUserInfo().head_url);
					mHuntingList = huntingInfo.getList();
					startChangeImage();
					//业务对此监听
					if (WebsocketHelper.getInstance()!=null){
						WebsocketHelper.getInstance().setListener(5016, mHuntingMatchListener);
						WebsocketHelper.getInstance().setListener(5017,mHuntingSendListener);
						WebsocketHelper.getInstance().setListener(5019,mHuntingListener);
					}
					registerNetworkReceiver();
				}
			}).addFailedListener(new TaskListener.TaskFailedListener() {
				@Override
				public void onTaskFailed(Object source, TaskException e) {
					OneButtonDialog.showDialog(mActivity,"网络繁忙,小miu正努力加载中...", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, true);
				}
			});
			openHuntingTask.doRequest(this);
		}
	}
	
	private void startChangeImage(){
		// Restarts the avatar loop from index 0. Any pending SHOW_HUNTING_IMG is removed first, so
		// two loops never run together, and the empty message carries arg1 0. It needs a non-empty
		// mHuntingList, because the handler divides by the list's size.
		if(mHuntingPlayerImageView == null || mHuntingList == null || mHuntingList.size() <1){
			return;
		}
		if(mHandle.hasMessages(SHOW_HUNTING_IMG)){
			mHandle.removeMessages(SHOW_HUNTING_IMG);
		}
		mHandle.sendEmptyMessage(SHOW_HUNTING_IMG);
	}
	
	private void closeHunting() {
		// A hidden flag means hunting is open, so nothing happens when hunting is already closed.
		// Otherwise the local state is torn down first, then the server is told; the response is
		// ignored.
		if(mHuntingFlagView.getVisibility() != View.VISIBLE){
			trueTocloseHunting();
			HuntingCloseTask task = new HuntingCloseTask();
			task.addFinishedListener(new TaskListener.TaskFinishedListener<BaseRespone>() {

				@Override
				public void onTaskFinished(BaseRespone baseRespone) {
				}
			});
			task.doRequest(this);	
		}
	}
	/**
	 * Local teardown only: it stops the avatar loop, restores the flag, unregisters the network
	 * receiver and removes the three hunting listeners. The network receiver calls this directly,
	 * without a server request.
	 */
	private void trueTocloseHunting(){
		if(mHandle.hasMessages(SHOW_HUNTING_IMG)){
			mHandle.removeMessages(SHOW_HUNTING_IMG);
		}
		mHuntingFlagView.setVisibility(View.VISIBLE);
		mHuntingPlayerContainerView.setVisibility(View.GONE);
		unregisterNetworkReceiver();
		if (WebsocketHelper.getInstance()!=null){
			WebsocketHelper.getInstance().removeListener(5016);
			WebsocketHelper.getInstance().removeListener(5017);
			WebsocketHelper.getInstance().removeListener(5019);
		}
	}
	
	
	//check update chats
	private void checkNewMessage() {
		// Routing the check through mHandle delays it 800 ms; CHECK_MESSAGE_UPDATE then calls
		// checkMessageUpdate.
		Message m = mHandle.obtainMessage();
		m.what=CHECK_MESSAGE_UPDATE;
		mHandle.sendMessageDelayed(m, 800);
	}
	private void checkMessageUpdate() {
		// Asks once for the private-chat unread count. A positive count lights both dots and sets
		// mMsgNeedShowRed; a zero count or an error changes nothing.
		RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				if (object != null) {
					int mCount = (Integer) object;
					if (mCount > 0) {
						if(slide_menu_message_tips_dot != null && title_left_message_tips != null){
							slide_menu_message_tips_dot.setVisibility(View.VISIBLE);
							title_left_message_tips.setVisibility(View.VISIBLE);
							mMsgNeedShowRed = true;
						}
					}
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		}, Conversation.ConversationType.PRIVATE);
		// The observer is kept in a field so onDestroy can remove it. It keeps the drawer dot in
		// step with the count, and it shows the title dot when the count is positive or the ad
		// plugin wants a red dot.
		RongIM.getInstance().addUnReadMessageCountChangedObserver(mUnReadMessageObserver = new IUnReadMessageObserver(){
				  @Override
				  public void onCountChanged(int count) {
						if(slide_menu_message_tips_dot != null && title_left_message_tips != null){
							slide_menu_message_tips_dot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
							title_left_message_tips.setVisibility(count >0 || mAdConfigPlugin.isShowRedDot()? View.VISIBLE : View.GONE);
						}
				 }
			}, Conversation.ConversationType.PRIVATE);
	}
	
	private void askInvitecode(String invitecode) {
		// An empty code only re-enables the button. Otherwise the code is sent: success marks the
		// account active in preferences and closes the dialog, and failure shows a toast in the
		// form errorCode:message. The button is re-enabled on every path.
		if(!Checker.isEmpty(invitecode)){
			InvitecodeTask mInvitecodeTask = new InvitecodeTask(invitecode);
			mInvitecodeTask.addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {
					@Override
					public void onTaskFinished(Void result) {
						RuntimeContext.getSharedPreferences().edit().putInt("is_active", 1).commit();
						if(mInvitetionDialog!=null && mInvitetionDialog.isShowing()){
							mInvitetionDialog.dismiss();
						}
					okBtm.setEnabled(true);
					}
			});
			mInvitecodeTask.addFailedListener(new TaskListener.TaskFailedListener() {

					@Override
					public void onTaskFailed(Object source, TaskException e) {
						Toast.makeText(mActivity, e.getErrorCode()+":"+e.getMessage(), Toast.LENGTH_SHORT).show();
						okBtm.setEnabled(true);
					}
			});
			mInvitecodeTask.doRequest(this);
		}else{
			okBtm.setEnabled(true);
		}
	}
	
	private void gotoLogin() {
		if(mInvitetionDialog!=null && mInvitetionDialog.isShowing()){
			mInvitetionDialog.dismiss();
		}
		// Logs out without waiting for the server. The logout request runs while the IM client
		// logs out, LoginActivity starts and the activity manager pops every activity except
		// LoginActivity. When the request finishes, the session id, user id, csrf token and IM
		// token are removed from preferences and the websocket disconnects.
		LogoutTask task = new LogoutTask();
		task.addFinishedListener(new TaskListener.TaskFinishedListener<BaseRespone>() {
			@Override
			public void onTaskFinished(BaseRespone baseRespone) {
				RuntimeContext.getSharedPreferences().edit()
						.remove("string_session_id").commit();
				RuntimeContext.getSharedPreferences().edit()
						.remove("string_user_id").commit();
				RuntimeContext.getSharedPreferences().edit()
						.remove("string_csrf").commit();
				RuntimeContext.getSharedPreferences().edit()
						.remove("string_rong_token").commit();
				LLog.d("user", "VideoSelectFragment onTaskFailed remove ");
				if(WebsocketHelper.mWebsocketHelper !=null){
					WebsocketHelper.mWebsocketHelper.disconnect();
				}
			}
		});
		task.doRequest(this);
		RongIM.getInstance().logout();
		Intent intent = new Intent(mActivity, LoginActivity.class);
		IntentUtil.startActivityWrapper(mActivity, intent);
		((App)RuntimeContext.getApplication()).getActivityManager().popAllActivityExceptOne(LoginActivity.class);
	}
	
	private void initCardSlideView() {
		// Connects the panel's card events to the analytics reports, the view-id report, the list
		// refills and the guides.
		cardSwitchListener = new CardSlidePanel.CardSwitchListener() {
			@Override
			public void onShow(int index) {
				// Viewing time is measured from here, even when there is no current card.
				videoplaytime = System.currentTimeMillis();
				if(slidePanel.getCurPerson()==null ){
					return ;
				}
				// Tells the server which card is in view, then marks the top card as first.
				sendReportViewId(slidePanel.getCurPerson().getView_id());
				slidePanel.getTopItemView().setFirstCard();
				// Starts one refill when the panel asks for more data, and no other refill from
				// this path is in flight.
				if (slidePanel.shouldAddDate() && !isLoadingView) {
					addDateList();
					isLoadingView = true;
				}
				showGuide();
			}
			
			@Override
			public void onCardVanish(int index, int type) {
				if(slidePanel.getCurPerson() == null){
					return;
				}	
				// Reports type 3 with the time spent on the vanished card and counts the swipe.
				Map<String, String> map=new HashMap<String, String>();
				map.put("time", ""+(System.currentTimeMillis()-videoplaytime));
				map.put("type", "3");
				App.report("t_v_sel", map);
				statCount++;
				// When exactly one card is left and no retry Timer exists, a Timer posts
				// MESSAGE_RELOAD_DATA after 100 ms and then every 5000 ms. It posts to mHandle
				// because the Timer runs on its own thread. rePepareDateList stops it once the
				// panel holds more than one card.
				if ((slidePanel.getDataList() !=null) && (slidePanel.getDataList().size() == 1) && mReloadDateTimer == null) {
					mReloadDateTimer = new Timer();
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							Message message = new Message();
							message.what = MESSAGE_RELOAD_DATA;
							mHandle.sendMessage(message);
						}
					};
					mReloadDateTimer.schedule(task, 100, 5000);// 每5秒重试一次
				}
			}
			
			@Override
			public void onItemClick(View cardView, int index) {
			}
		};
		slidePanel.setCardSwitchListener(cardSwitchListener);
	}
	/**
	 * The retry Timer, non-null only while retries are active; onDestroy cancels it.
	 */
	private Timer mReloadDateTimer;
	private IUnReadMessageObserver mUnReadMessageObserver;
	private void rePepareDateList() {
		// Runs on each retry tick. With more than one card, the Timer is cancelled and cleared, so
		// onCardVanish can start a new one later. With one card or none, another batch is
		// requested.
		if (slidePanel.getDataList() !=null && slidePanel.getDataList().size() > 1) {
			if (mReloadDateTimer != null) {	
				mReloadDateTimer.cancel();
				mReloadDateTimer = null;
			}
		}else{
			addDateList();
		}
	}

	private void sendReportViewId(int viewId)
	{
		LLog.d("ws", "sendReportViewId viewId = " + viewId);
		// The view id is sent only when the websocket helper exists; otherwise it is dropped.
		if (WebsocketHelper.getInstance()!=null){
			WebsocketHelper.getInstance().reportViewId(viewId);
		}

	}
	
	private void prepareDataList() {
		// Loads a card batch and hands it to the panel through fillDataFirst. On success the swipe
		// count and the busy flag reset and the panel shows.
		GetViewListTask getViewListTask = new GetViewListTask();
		getViewListTask.addFinishedListener(new TaskListener.TaskFinishedListener<ViewInfo>() {
				@Override
				public void onTaskFinished(ViewInfo viewInfo) {
				    if(slidePanel ==null){
				    	return;
				    }
					statCount = 0;
					mBusyDialog = false;
					slidePanel.setVisibility(View.VISIBLE);
					if(!Checker.isEmpty(viewInfo.getList())){
						// A non-empty list is padded to at least three entries by repeating its
						// first item: [a] becomes [a,a,a] and [a,b] becomes [a,b,a]. An empty list
						// hides the panel instead.
						for (int i=viewInfo.getList().size();i<3;i++){
							viewInfo.getList().add(viewInfo.getList().get(0));
						}
						slidePanel.fillDataFirst(viewInfo.getList(), new ICardDataClick(){

							@Override
							public void dataClick(SelectPersonInfo info) {
								// Inviting from a card needs media permissions; without them the
								// permission screen opens with code 34.
								if(mPermissionsChecker.lacksPermissions(PermissionsActivity.MEDIA_PERMISSIONS)){
									Intent intent= new Intent(mActivity,PermissionsActivity.class);
									intent.putExtra("com.welnora.beautify.permission.extra_permission", PermissionsActivity.MEDIA_PERMISSIONS);
									startActivityForResult(intent, 34);
								}
								else{
									sendInviteV2(info);
								}
							}

							@Override
							public void messageClick(final SelectPersonInfo info) {
									//上报计数
									Map<String, String> map=new HashMap<String, String>();
									// Reports type 2 events, then opens a private chat with the
									// card's view_id on the UI thread, or shows the record prompt
									// when the user has no avatar.
									map.put("count", statCount+"");    //上报计数
									map.put("type", "2");
									App.report("c_v_sel", map);
									statCount = 0;
									
									//上报时长
									Map<String, String> map2= new HashMap<String, String>();
									map2.put("time", (System.currentTimeMillis()-videoplaytime)+"");
									map2.put("type", "2");
									App.report("t_v_sel", map2);
									
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (Checker.isEmpty(UserInfo.getMyUserInfo().head_url)) {
												mUnVideoRl.setVisibility(View.VISIBLE);
											}else{
												if(RongIM.getInstance() != null) 
												{
													RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, info.view_id+"", ""); 

												}
											}
										}
									});
								
							}
						});
						if(viewInfo.getList()!=null && viewInfo.getList().size()>0)
							slidePanel.startPlayer();
						checkExternal_ID(); //从外分享链接进来的
					}else{
						slidePanel.setVisibility(View.GONE);
					}
					// The activity info updates App.act_s whether or not the list is empty.
					mActInfo = viewInfo.actInfo;
					changeAct_S(mActInfo);
				}
		});
		getViewListTask.addFailedListener(new TaskListener.TaskFailedListener() {
			
			@Override
			public void onTaskFailed(Object source, TaskException e) {
				// The busy dialog shows only if it has not been shown since the last success and
				// the panel holds at most one card. The flag is set true on every failure, so
				// repeated failures stay silent until a load succeeds.
				if(mBusyDialog == false && 
						slidePanel.getDataList() !=null && slidePanel.getDataList().size()<=1){
					OneButtonDialog.showDialog(mActivity,"网络繁忙,小miu正努力加载中...", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, true);
				}
				mBusyDialog = true;
			}
		});
		getViewListTask.doRequest(this);
	}
	
	private void changeAct_S(ActInfo actInfo) {
		// A positive act_1v1_s is copied to App.act_s; a null info or a value of 0 or less stores
		// 0. For example, 30 gives 30 and -5 gives 0.
		if(actInfo!=null && actInfo.act_1v1_s>0){
			App.act_s = actInfo.act_1v1_s ;
		}else{
			App.act_s = 0;
		}
	}

	private void checkExternal_ID(){
		String external_id = RuntimeContext.getSharedPreferences().getString("external_id", "");
		// Acts on a user id stored under external_id only when it is non-empty, positive and not
		// the user's own id. That user's card is then fetched and put at the head of the stack,
		// and the stored id is cleared so it applies only once. An own or non-positive id stays
		// stored.
		if(!Checker.isEmpty(external_id) && Integer.valueOf(external_id) > 0  && !external_id.equals(RuntimeContext.getSharedPreferences().getString("string_user_id", ""))){
			getExternalUserInfo(external_id);
			RuntimeContext.getSharedPreferences().edit().putString("external_id", "").commit();
		}
	} 
	
	public void getAdConfig() {
		// The plugin is created once and reused, but every call sends a new request.
		if (mAdConfigPlugin == null) {
			mAdConfigPlugin = new AdConfigPlugin(this);
		}
		mAdConfigPlugin.sendRequest();
	}
	
	private void getExternalUserInfo(final String master_uid){
		// The id was checked as a positive number in checkExternal_ID before it is parsed here. On
		// success the card is prepended on the UI thread; a failure is only logged.
		GetUserInfoByIDTask getUserInfoByIDTask =new GetUserInfoByIDTask(Integer.parseInt(master_uid));
		getUserInfoByIDTask.addFinishedListener(new TaskListener.TaskFinishedListener<SelectPersonInfo>() {
			@Override
			public void onTaskFinished(final SelectPersonInfo info) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						slidePanel.appendDataHead(info);
						LLog.d("VideoSelectFragment", "su master_uid="+master_uid+",u_nick="+info.u_nick);
					}
				});
			}
		}).addFailedListener(new TaskListener.TaskFailedListener() {
			@Override
			public void onTaskFailed(Object source, TaskException e) {
				LLog.d("VideoSelectFragment", "fail master_uid="+master_uid);
			}
		}).doRequest(this);
	}
	
	private void addDateList() {
		// Appends the next batch to the panel.
		GetViewListTask getViewListTask = new GetViewListTask();
		getViewListTask.addFinishedListener(new TaskListener.TaskFinishedListener<ViewInfo>() {
				@Override
				public void onTaskFinished(ViewInfo viewInfo) {
					boolean needStart = false;
					mBusyDialog = false;
					// Playback is started only when an empty panel receives a non-empty batch,
					// since nothing was playing before; a panel that already holds cards keeps its
					// current playback.
					if(viewInfo.getList()!=null && viewInfo.getList().size() > 0  
							&& slidePanel.getDataList() !=null 	&& slidePanel.getDataList().size() == 0){
						needStart = true;
					}
					slidePanel.appendData(viewInfo.getList());
					if(needStart){
						slidePanel.startPlayer();
					}
					isLoadingView = false;
					mActInfo = viewInfo.actInfo;
					changeAct_S(mActInfo);
				}
		});
		getViewListTask.addFailedListener(new TaskListener.TaskFailedListener() {	
			@Override
			public void onTaskFailed(Object source, TaskException e) {
				// A failure clears isLoadingView so onShow can try again. The busy dialog shows,
				// once until the next success, only while the panel is empty.
				isLoadingView = false;
				if(mBusyDialog == false && slidePanel.getDataList() !=null 	&& slidePanel.getDataList().size() == 0){
					OneButtonDialog.showDialog(mActivity,"网络繁忙,小miu正努力加载中...", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, true);
					mBusyDialog = true;
				}
			}
		});
		getViewListTask.doRequest(this);
	}
	
	private void showActionDialog(String url){

		//1000ms过滤
		if(System.currentTimeMillis()-mShowActionDialogClick<1*1000){
			mShowActionDialogClick = System.currentTimeMillis();
			return;
			}
		// Any previous dialog is closed first, then a full-width dialog opens holding a WebView
		// that loads url on a transparent background; its client reports back to this fragment.
		if(mWebViewDialog!=null && mWebViewDialog.isShowing()){
			mWebViewDialog.dismiss();
		}
		mWebViewDialog =  new CustomDialog(mActivity, R.style.webview_dialog);
		View layout = LayoutInflater.from(mActivity).inflate(R.layout.customdialog_action, null);
		WebView webView = (WebView) layout.findViewById(R.id.webview);
		webView.setWebViewClient(new CustomerWebviewClient(mWebViewDialog, this));
		webView.setBackgroundColor(0);
		CustomerWebviewClient.setWebViewSetting(webView);
		webView.loadUrl(url);
		mWebViewDialog.setContentView(layout);
		WindowManager.LayoutParams lp = mWebViewDialog.getWindow().getAttributes();
		lp.width = DeviceUtil.getDisplayMetrics(mActivity).widthPixels ;
		mWebViewDialog.getWindow().setAttributes(lp);
		mWebViewDialog.show();
	}

	public boolean onBackPressed() {
		// Returns true when the press is consumed, and false to let the host handle it and exit.
		// An open drawer is just closed. Otherwise the first press shows a toast and records the
		// time, and a second press within 2000 ms disconnects the websocket and the IM client and
		// returns false. Presses at 10000 and 11500 ms exit; presses at 10000 and 12500 ms toast
		// again.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawers();
		} else {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				if(WebsocketHelper.mWebsocketHelper !=null){
					WebsocketHelper.mWebsocketHelper.disconnect();
				}
				RongIM.getInstance().disconnect();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {

	}
	@Override
	public void onOverrideCallback() {

	}

	@Override
	public void closeWebView() {

	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment. Every websocket, Timer and delayed callback posts here, so the view
	 * work happens on that thread.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_HUNTINGMATCH:
				if(msg.obj!=null && msg.obj instanceof PushAnswerInviteExtra){
					PushAnswerInviteExtra mExtra = (PushAnswerInviteExtra) msg.obj;
					// A direct hunting match is marked meeting_type 1 and shown with the
					// new-friend text, because the type is 0.
					mExtra.meeting_type =1; //猎魔匹配
					showSuccessDialog(mExtra,0);
				}
				break;
			case SHOW_HUNTING_IMG:
				// arg1 is the step counter. The avatar at arg1 modulo the list size is shown, then
				// a new message carrying arg1 + 1 is posted 100 ms later. With three URLs the
				// order is 0, 1, 2, 0, … at about ten per second, until trueTocloseHunting,
				// startChangeImage or showSuccessDialog remove the pending message. A fresh
				// Message is built because the looper recycles the handled one after dispatch.
				Message msgLoop = new Message();
				msgLoop.arg1 = msg.arg1;
				mHuntingPlayerImageView.setImage(mHuntingList.get(msgLoop.arg1 % mHuntingList.size()));
				msgLoop.arg1++;
				msgLoop.what = SHOW_HUNTING_IMG;
				mHandle.sendMessageDelayed(msgLoop, 100);
				break;
			case SHOW_HUNTINGSEND:
				if(msg.obj!=null && msg.obj instanceof HuntingsendInfo){
					HuntingsendInfo mInfo = (HuntingsendInfo) msg.obj;
					// Both hunting pushes go through getPeerInfoAndMeeting. The type set here only
					// chooses the dialog text: 0 gives the new-friend text, and 1 (set below for
					// SHOW_HUNTINGLISTENER) gives the invite text.
					mInfo.type = 0;
					getPeerInfoAndMeeting(mInfo);
				}
				break;
			case SHOW_HUNTINGLISTENER:
				if(msg.obj!=null && msg.obj instanceof HuntingsendInfo){
					HuntingsendInfo mInfo = (HuntingsendInfo) msg.obj;
					mInfo.type = 1;
					getPeerInfoAndMeeting(mInfo);
				}
				break;
			case REPORT_VIEWID:
				if(msg.obj!=null && msg.obj instanceof ReportViewIdInfo){
					ReportViewIdInfo mInfo = (ReportViewIdInfo) msg.obj;
					showReportViewIdInfo(mInfo);
				}
				break;
	
			case MSG_AUTO_MATCH_NOTE:
				openAutoMatchDialog();
				break;
			case MESSAGE_RELOAD_DATA:
				// Each tick of the retry Timer lands here.
				rePepareDateList();
				break;
			case SHOW_STATUS_CHANGE_NOTIFY:
				if(msg.obj!=null && msg.obj instanceof StatusNotifyInfo){
					StatusNotifyInfo info = (StatusNotifyInfo) msg.obj;
					cardStatusChange(info);
				}
				break;
			case CHECK_MESSAGE_UPDATE:
				// There is no break, so this case falls through into default, which only breaks.
				checkMessageUpdate();
			default:
				break;
			}
		}
	};
	
	private void getPeerInfoAndMeeting(final HuntingsendInfo huntingInfo) {
		// Fetches the peer's profile by from_uid and room_id. Then, on the UI thread, it builds
		// the invite extra: room data from the push, display fields from the profile, invited and
		// view_id set to the push's uid, answer 1 and meeting_type 2. The room signatures are
		// stored in the static WebSocketRTCClient.rommCmdInfo before the success dialog shows. A
		// failure is only logged.
		GetUserInfoByIDTask getUserInfoByIDTask = new GetUserInfoByIDTask(huntingInfo.from_uid,huntingInfo.room_id);
		getUserInfoByIDTask.addFinishedListener(
				new TaskListener.TaskFinishedListener<SelectPersonInfo>() {
					@Override
					public void onTaskFinished(final SelectPersonInfo info) {
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PushAnswerInviteExtra extra = new PushAnswerInviteExtra(huntingInfo.from_uid, 
										huntingInfo.room_id, huntingInfo.room_domain);
								extra.cmd = info.cmd;
								extra.invited = huntingInfo.uid;
								extra.view_id =huntingInfo.uid;
								extra.answer = 1;
								extra.u_live_url = info.u_live_url;
								extra.u_img = info.u_img;
								extra.u_tags = info.u_tags;
								extra.u_nick= info.u_nick;
								extra.u_sex = info.u_sex;
								extra.u_age = info.u_age;
								extra.u_constellation = info.u_constellation;
								extra.u_distance = info.u_distance;
								extra.meeting_type =2; //猎魔匹配
								RoomCmdInfo roomCmdInfo = new RoomCmdInfo();
								// Each signature prefers the value already on the extra and falls
								// back to the profile's value when that one is empty.
								if(Checker.isEmpty(extra.join_sign)){
									roomCmdInfo.join_sign = info.join_sign;
								}else{
									roomCmdInfo.join_sign = extra.join_sign;
								}
								if(Checker.isEmpty(extra.message_sign)){
									roomCmdInfo.message_sign = info.message_sign;
								}else{
									roomCmdInfo.message_sign = extra.message_sign;
								}
								if(Checker.isEmpty(extra.leave_sign)){
									roomCmdInfo.leave_sign = info.leave_sign;
								}else{
									roomCmdInfo.leave_sign = extra.leave_sign;
								}
								roomCmdInfo.message_sign= info.message_sign;
								roomCmdInfo.leave_sign = info.leave_sign;
								WebSocketRTCClient.rommCmdInfo = roomCmdInfo;
								showSuccessDialog(extra,huntingInfo.type);
							}
						});
					}
				}).addFailedListener(new TaskListener.TaskFailedListener() {
			@Override
			public void onTaskFailed(Object source, TaskException e) {
				LLog.d(TAG, "fail info.from_uid="+huntingInfo.from_uid);
			}
		}).doRequest(this);
	}
	
	private void showReportViewIdInfo(ReportViewIdInfo mInfo) {
	}
	
	private IwebsocketListener mReportViewIdListener= new IwebsocketListener() {
		
		@Override
		public void onReceive(String jsonString) {
			// Reads the data object of a code 101 push into ReportViewIdInfo. A parse error or a
			// missing data field still posts REPORT_VIEWID, with a null object that the handler
			// skips.
			if (!Checker.isEmpty(jsonString)) {
				ReportViewIdInfo reportViewIdInfo = null;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					
					if (jsonObject.has("data")) {
						JSONObject object = jsonObject.getJSONObject("data");
						reportViewIdInfo = GsonUtil.fromJson(object.toString(), ReportViewIdInfo.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = reportViewIdInfo;
				msg.what = REPORT_VIEWID;
				mHandle.sendMessage(msg);
			}
		}
	};
	private IwebsocketListener mStatusNotifyListener= new IwebsocketListener() {
		@Override
		public void onReceive(String jsonString) {
			if (!Checker.isEmpty(jsonString)) {
				// The whole payload of a code 5007 push becomes a StatusNotifyInfo; the handler
				// passes it to the panel to update the matching card's status.
				StatusNotifyInfo mInfo = GsonUtil.fromJson(jsonString, StatusNotifyInfo.class);
				Message msg = new Message();
				msg.what = SHOW_STATUS_CHANGE_NOTIFY;
				msg.obj = mInfo;
				mHandle.sendMessage(msg);
			}

		}
	};
	
	/** The server proposes auto-match: opens the prompt. */
	private IwebsocketListener mAutoMatchNoteListener = new IwebsocketListener() {
		@Override
		public void onReceive(String jsonString) {
			// The payload is ignored; any code 5021 push just opens the auto-match prompt.
			mHandle.sendEmptyMessage(MSG_AUTO_MATCH_NOTE);
		}
	};

	private IwebsocketListener mHuntingMatchListener = new IwebsocketListener() {
		@Override
		public void onReceive(String jsonString) {
			// Bound to code 5016 only while hunting is open; a push becomes a direct match.
			if (!Checker.isEmpty(jsonString)) {
				PushAnswerInviteExtra mExtra = GsonUtil.fromJson(jsonString, PushAnswerInviteExtra.class);
				Message msg = new Message();
				msg.what = SHOW_HUNTINGMATCH;
				msg.obj = mExtra;
				mHandle.sendMessage(msg);
			}
		}
	};
	
	private IwebsocketListener mHuntingSendListener = new IwebsocketListener() {
		@Override
		public void onReceive(String jsonString) {
			// The code 5017 and 5019 listeners parse the same HuntingsendInfo; only their what
			// code differs, and that code sets type 0 or 1 in the handler.
			if (!Checker.isEmpty(jsonString)) {
				HuntingsendInfo info = GsonUtil.fromJson(jsonString, HuntingsendInfo.class);
				Message msg = new Message();
				msg.what = SHOW_HUNTINGSEND;
				msg.obj = info;
				mHandle.sendMessage(msg);
			}
		}
	};
	
	private IwebsocketListener mHuntingListener = new IwebsocketListener() {
		@Override
		public void onReceive(String jsonString) {
			if (!Checker.isEmpty(jsonString)) {
				HuntingsendInfo info = GsonUtil.fromJson(jsonString, HuntingsendInfo.class);
				Message msg = new Message();
				msg.what = SHOW_HUNTINGLISTENER;
				msg.obj = info;
				mHandle.sendMessage(msg);
			}
		}
	};
	
	private void cardStatusChange(StatusNotifyInfo info) {
		// The null check guards pushes that arrive when the panel is missing.
		if(slidePanel !=null){
			slidePanel.changeStatus(info);	
		}
	}
	
	private void openLiveFragment(PushAnswerInviteExtra pushAnswerInviteExtra,boolean outLiveWay,int theWayIn,int viewId) {
		// Packs the invite extra, the entry way, the outside-invite flag and the view id, then
		// navigates to live through MainActivity's navigator. The extra is null for a direct card
		// invite. The entry way is clamped to at least 0, so -1 becomes 0. The host must be a
		// MainActivity, or the cast throws.
		final Bundle bundle = new Bundle();
		bundle.putParcelable("argument_key_live_invite", pushAnswerInviteExtra);
		bundle.putInt("argument_key_way_in_live_frg", theWayIn<0?0:theWayIn);
		bundle.putBoolean("argument_key_outlive_invite", outLiveWay);
		bundle.putInt("argument_key_live_view_id",viewId);
		
		((MainActivity) mActivity).mNavigator.navigateTo("live", bundle);
	}
	private void showSuccessDialog(PushAnswerInviteExtra answerExtra,int type) {
		// Stops the avatar loop and shows the matched user's image. It then plays the success
		// sound, releases card playback and shows a non-cancelable dialog with both avatars. Type
		// 1 picks the invite text and any other value the new-friend text. The 2000 ms
		// DateSuccessTimer, with 1000 ms ticks, later closes the dialog and enters the live
		// screen.
		mHuntingPlayerImageView.setImage(answerExtra.u_img);
		if(mHandle.hasMessages(SHOW_HUNTING_IMG)){
			mHandle.removeMessages(SHOW_HUNTING_IMG);
		}
		SoundPlayUtils.play(SoundPlayUtils.SOUND_DATA_SUC);
		slidePanel.releasePlayer();
		successDialog = new CustomDialog(mActivity, R.style.customDialog);
		View layout = LayoutInflater.from(mActivity).inflate(R.layout.customdialog_live_data_success, null);
		AvatarView myAvatar = (AvatarView) layout.findViewById(R.id.iv_live_data_success_avatar_me);
		AvatarView loverAvatar = (AvatarView) layout.findViewById(R.id.iv_live_data_success_avatar_lover);
		TextView tipsTv = (TextView) layout.findViewById(R.id.tips_tv);
		if(type==1){
			tipsTv.setText("Ta想约你视频聊天");
		}else{
			tipsTv.setText("发现新朋友");
		}
		
		if(answerExtra!=null){
			myAvatar.setAvatar(UserInfo.getMyUserInfo().head_url);
			loverAvatar.setAvatar(answerExtra.u_img);
			//时间约束
			mDateSuccessTimer = new DateSuccessTimer(2000, 1000,answerExtra);
			mDateSuccessTimer.start();		
		}
		successDialog.setContentView(layout);
		successDialog.setCancelable(false);
		successDialog.show();
	}
	
	private void initDrawerLayout() {
		// The scrim colour has zero alpha, so the content is not darkened. Locking the drawer
		// closed stops edge swipes from opening it, which leaves the title button's openDrawer
		// call as the only way in.
		mDrawerLayout.setScrimColor(0x00FFFFFF);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// 添加一个抽屉监听器
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				View mContent = mDrawerLayout.getChildAt(1);
				View mMenu = drawerView;
				// The content slides right by menu width × offset, and the menu's alpha goes from
				// 0.4 to 1.0. At offset 0.5 with a 600 px menu, the content moves 300 px and the
				// menu's alpha is 0.7. Both scales stay at 1.0, so nothing is resized.
				float scale = 1 - slideOffset;
				float rightScale = 1.0f;
				float leftScale = 1.0f;

				ViewHelper.setScaleX(mMenu, leftScale);
				ViewHelper.setScaleY(mMenu, leftScale);
				ViewHelper.setAlpha(mMenu, 0.4f + 0.6f * (1 - scale));
				ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));
				ViewHelper.setPivotX(mContent, 0);
				ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
				ViewHelper.setScaleX(mContent, rightScale);
				ViewHelper.setScaleY(mContent, rightScale);
			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {}

			@Override
			public void onDrawerStateChanged(int newState) {}
		});
	}


	/***************************************
	 * 	location
	 ***********************************/
	private TencentLocationManager mLocationManager;
	TencentLocationListener locationListener = new TencentLocationListener() {
		@Override
		public void onLocationChanged(TencentLocation location, int error, String reason) {
			// On success it reports latitude, longitude and city to the server and the web
			// tracker. On any error it reports 0.0, 0.0 and an empty city. Either way the updates
			// stop after this first callback.
			if (error == TencentLocation.ERROR_OK) {
				String city = location.getCity();
				double lat = location.getLatitude();
				double lng =location.getLongitude();
				ReportPositionTask task = new ReportPositionTask(lat,lng,city);
				task.doRequest(this);
				GridsumWebDissector.getInstance().trackLocation(lat, lng);
			} else {
				ReportPositionTask task = new ReportPositionTask(0.0,0.0,"");
				task.doRequest(this);
			}
			stopLocation();
		}

		@Override
		public void onStatusUpdate(String s, int i, String s1) {
		}
	};

	public void stopLocation() {
		// Uses the manager stored by startLocation, so it must not run before startLocation has
		// been called once.
		mLocationManager.removeUpdates(locationListener);
	}

	public void startLocation() {
		// Requests GCJ-02 coordinates at request level 3 with a 3000 ms interval. The listener
		// removes itself after its first result.
		mLocationManager = TencentLocationManager.getInstance(mActivity);
		mLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
		TencentLocationRequest
				request = TencentLocationRequest.create().setRequestLevel(3)
				.setInterval(3000);
		mLocationManager.requestLocationUpdates(request, locationListener);
	}


	private AutoMatchNoteDialog mMatchNoteDialog;
	private boolean mBusyDialog = false;
	
	private void openAutoMatchDialog() {
		// The auto-match dialog is created once and shown again on each push; onDestroyView
		// dismisses it.
		if(mMatchNoteDialog==null){
			mMatchNoteDialog = new AutoMatchNoteDialog(this);
		}
		mMatchNoteDialog.show();	
	}
	
	public void showMatchingView(){
		// Opens the live screen in auto-match mode with view id 0 and an extra carrying only the
		// user's own id.
		PushAnswerInviteExtra extra = new PushAnswerInviteExtra(UserInfo.getMyUserInfo().getUserid(),"","");
		openLiveFragment(extra,false,LiveFragment.WAY_IN_AUTO_MATCH,0);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Never consumes key events, so the host handles them all.
		return false;
	}
		
	public void registerMessageReceiver() {
		// Priority 1000 only matters for ordered broadcasts. The activity owns the registration,
		// and onDestroy removes it.
		mRefreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction("br_refresh");
		filter.addAction("br_refresh_red_dot");
		mActivity.registerReceiver(mRefreshReceiver, filter);
	}


	/**
	 * Both actions reload the cards on the UI thread. br_refresh_red_dot also clears the drawer
	 * dot, and then shows the title dot only if the ad plugin exists and wants one.
	 */
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    if(mActivity !=null){
				if("br_refresh".equals(intent.getAction())){
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {		
							prepareDataList();
						}	
					});
				}else if("br_refresh_red_dot".equals(intent.getAction())){
					mActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							prepareDataList();
							if (slide_menu_message_tips_dot != null) {
								slide_menu_message_tips_dot.setVisibility(View.GONE);
							}
							if (title_left_message_tips != null) {
								if (mAdConfigPlugin != null && mAdConfigPlugin.isShowRedDot()) {
									title_left_message_tips.setVisibility(View.VISIBLE);
								} else {
									title_left_message_tips.setVisibility(View.GONE);
								}
							}
						}
					});
				}
		    }
		}
	}
	/**网络监听**/
	private void registerNetworkReceiver() {
		// Registered only from the success path of openHunting. When connectivity is lost it shows
		// a toast and, if hunting is still open, closes it locally without a server call. A new
		// receiver object is created on each call.
		mNetworkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					if(!NetworkUtil.isNetworkAvailable()){
						Toast.makeText(mActivity,R.string.no_network, Toast.LENGTH_SHORT).show();
					    if (mHuntingFlagView !=null
							&& mHuntingFlagView.getVisibility() != View.VISIBLE) {
								trueTocloseHunting();
						}
					}
				}
			}
		};
		mNetworkIntentFilter = new IntentFilter();
		mNetworkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mActivity.registerReceiver(mNetworkReceiver, mNetworkIntentFilter);
	}

	private void unregisterNetworkReceiver() {
		if (mActivity != null){
			// Skips unregistering when the receiver has never been created.
			if(mNetworkReceiver!=null && mNetworkIntentFilter != null){
				mActivity.unregisterReceiver(mNetworkReceiver);
			}
		}
	}
	
	public void setImageSideAd(String imageUrl) {
		// Shows the side ad image. A tap opens the plugin's dialog for its goto URL and closes the
		// drawer, but only when that URL is non-empty.
		mImageSideAd.setVisibility(View.VISIBLE);
		mImageSideAd.setImage(imageUrl);
		mImageSideAd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mAdConfigPlugin.getImageGotoUrl())) {
					mAdConfigPlugin.showDialog(mAdConfigPlugin.getImageGotoUrl());
					mDrawerLayout.closeDrawers();
				}
			}
		});
	}

	private void getTacitConfig() {
		TacitConfigTask mTask = new TacitConfigTask();
		mTask.doRequest(this);
	}

	public void showRedDot(int visibility){
		// Applies the requested visibility to the title dot, but an earlier positive unread count
		// overrides it. Once checkMessageUpdate sets mMsgNeedShowRed, it stays true, because no
		// code here resets it.
		title_left_message_tips.setVisibility(visibility);
		if(mMsgNeedShowRed){
			title_left_message_tips.setVisibility(View.VISIBLE);
		}
	}
}
