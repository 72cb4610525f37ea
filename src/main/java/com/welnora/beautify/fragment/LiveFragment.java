/*
 * Runs a 1v1 video call screen. onViewCreated sets up the renderers, the local camera stream, the
 * signaling client and the push listeners, then picks an entry from its arguments: answer an
 * invite, wait for an auto match, join a given room, or send an invite. Every entry leads to
 * joinRoom; onPeerJoined then switches to the call layout and restarts the countdown. Pushes are
 * posted through mHandler, so dispatchMessage handles them alongside the timer messages. endLive
 * is the single exit: it runs once, notifies the server, may leave a call record in chat and
 * leaves the host, and onDestroyView then releases the listeners and media.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovio.lib.cache.storage.TempStorage;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.BitmapUtil;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.LLog;
import com.mirovio.lib.util.ViewUtil;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.mirovio.skeleton.util.GsonUtil;
import com.welnora.beautify.App;
import com.welnora.beautify.IM.VideoHistoryMessage;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.MainActivity;
import com.welnora.beautify.model.PushAnswerInviteExtra;
import com.welnora.beautify.model.RoomCmdInfo;
import com.welnora.beautify.model.SendImageInfo;
import com.welnora.beautify.model.StartLiveInfo;
import com.welnora.beautify.model.StickerItemInfo;
import com.welnora.beautify.model.StickerItemParamInfo;
import com.welnora.beautify.model.TacitGameInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.request.AnsweInviterYesTask;
import com.welnora.beautify.request.AutoMatchEndMeetingTask;
import com.welnora.beautify.request.AutoMatchStopTask;
import com.welnora.beautify.request.EndConversationLiveTask;
import com.welnora.beautify.request.ExpressionSendTask;
import com.welnora.beautify.request.Get1V1ConfigTask;
import com.welnora.beautify.request.LoginTask;
import com.welnora.beautify.request.ProsecuteTask;
import com.welnora.beautify.request.SendinviteV2Task;
import com.welnora.beautify.request.SetConversationBlackTask;
import com.welnora.beautify.request.StartLiveTask;
import com.welnora.beautify.service.FloatService;
import com.welnora.beautify.utils.AnimationHelper;
import com.welnora.beautify.utils.CustomerWebviewClient;
import com.welnora.beautify.utils.SoundPlayUtils;
import com.welnora.beautify.view.HorizontalMiddleProgressBar;
import com.welnora.beautify.view.PeerProfilePanel;
import com.welnora.beautify.view.ShowTransmitPicDialog;
import com.welnora.beautify.view.StatusTipText;
import com.welnora.beautify.view.StickerPanel;
import com.welnora.beautify.view.TacitAnswerView;
import com.welnora.beautify.view.TacitInviteDialog;
import com.welnora.beautify.view.TacitPanel;
import com.welnora.beautify.view.TransmitPicPanel;
import com.welnora.beautify.websocket.IwebsocketListener;
import com.welnora.beautify.websocket.WebsocketHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;

import org.appspot.apprtc.AppRTCClient;
import org.appspot.apprtc.PushStreamClient;
import org.appspot.apprtc.WebSocketRTCClient;
import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * 1v1视频约会界面。进入方式：向卡片用户发出邀请、接受邀请、猎魔匹配、自动匹配(way in 3)。
 * 双方都进入房间即接通；挂断、对方离开或拒绝、超时都会结束并回到宿主。
 */
public class LiveFragment extends RoboFragment implements FragmentKeyPressedListener, View.OnClickListener,
		App.HandlerCallback, AppRTCClient.SignalingEvents {

	public static final String TAG = LiveFragment.class.getSimpleName();

	/** true while both sides are in the room; WebsocketHelper shows activity pages only then. */
	public static boolean iceConnected;

	/**
	 * In this mode mPeerId stays 0 until the 5013 push arrives, and endLive uses the auto-match
	 * stop or end tasks instead of the conversation end task.
	 */
	static final int WAY_IN_AUTO_MATCH = 0x03;

	// 服务器推送：邀请应答、对方离开、默契游戏、图片、表情、自动匹配成功
	private static final int[] LIVE_SUB_OPS = {5004, 5009, 5010, 5011, 5012, 5013};
	/**
	 * Parallel to LIVE_SUB_OPS by index: each push's JSON is parsed with the class at the same
	 * index, so both arrays need the same length and order; 5009 uses Object because only its
	 * arrival matters.
	 */
	private static final Class<?>[] LIVE_PUSH_MODELS = {PushAnswerInviteExtra.class, Object.class,
			TacitGameInfo.class, SendImageInfo.class, ExpressionSendTask.class, PushAnswerInviteExtra.class};

	/**
	 * These share the Message.what space with the push sub-ops (5004 to 5013) in dispatchMessage,
	 * so new codes must not collide with them.
	 */
	private static final int MSG_TICK = 1;
	private static final int MSG_HIDE_TOP_TIPS = 2;
	private static final int MSG_HIDE_TACIT_TIP = 3;

	private static final int PIC_MAX_SIDE = 1280;

	@InjectView(R.id.live_big_video) private SurfaceViewRenderer mBigVideoLayout;
	@InjectView(R.id.live_small_video) private SurfaceViewRenderer mSmallVideoLayout;
	@InjectView(R.id.live_btn_close) private ImageView mCloseBtn;
	@InjectView(R.id.live_btn_switch_camera) private ImageView mSwitchCameraView;
	@InjectView(R.id.live_btn_show_detail) private ImageView mShowDetailBtn;
	@InjectView(R.id.live_btn_expression) private ImageButton mBtnShowExpressionPanel;
	@InjectView(R.id.live_btn_makeup) private ImageView mMakeupView;
	@InjectView(R.id.tacit_game_layout) private LinearLayout mLayoutTacitGame;
	@InjectView(R.id.live_btn_transmit_pic) private ImageView mTransmitPicView;
	@InjectView(R.id.live_transmit_pic_status) private StatusTipText mTransmitPicStatusTipText;
	@InjectView(R.id.live_tacit_answer) private TacitAnswerView mTacitAnswerView;
	@InjectView(R.id.live_text_tip_tacit) private TextView mTextTipTacit;
	@InjectView(R.id.live_progress_bar) private HorizontalMiddleProgressBar mHorizontalProgressBarToCenter;
	@InjectView(R.id.live_matching_anim) private ImageView mImageMatchingAnim;
	@InjectView(R.id.live_stop_auto_matching) private ImageView mImageStopAutoMatching;
	@InjectView(R.id.live_waiting_online) private TextView mTextWaitingOnline;
	@InjectView(R.id.live_waiting_thirdline) private TextView mTextWaitingThirdline;
	@InjectView(R.id.live_center_view) private View mCenterView;
	@InjectView(R.id.live_top_tips) private TextView mTopTipsView;
	@InjectView(R.id.live_web_view) private WebView mWebView;
	@InjectView(R.id.live_bottom_drag) private RelativeLayout rlBottomDrag;

	private Activity mActivity;
	private App.AppHandler mHandler = new App.AppHandler(this);

	/**
	 * mPeerId holds the other user's id, passed by argument, replaced by the inviter id when
	 * answering, or set from the match push.
	 */
	private int mWayIn;
	private int mPeerId;
	// 对方的资料、房间与特征码
	private PushAnswerInviteExtra mPeer;
	// 主动发出邀请的一方，挂断后在聊天里留下通话记录
	private boolean mIsInviter;
	/**
	 * Set only by endLive; async callbacks and dispatchMessage check it so that nothing acts once
	 * the exit has begun.
	 */
	private boolean mEnded;
	// 等待时为已等待秒数，接通后为通话秒数
	private int mSeconds;

	private EglBase mRootEglBase;
	private PushStreamClient mPushStreamClient;
	private WebSocketRTCClient mRtcClient;

	private Dialog mBottomDialog;
	private TacitPanel mTacitPanel;
	private TacitInviteDialog mTacitInviteDialog;
	private ShowTransmitPicDialog mShowPicDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Cleared again in onDestroyView.
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Buttons without their own case in onClick fall through to showBottomContentView by view
		// id.
		for (View v : new View[]{mCloseBtn, mSwitchCameraView, mShowDetailBtn, mBtnShowExpressionPanel, mMakeupView,
				mLayoutTacitGame, mTransmitPicView, mImageStopAutoMatching}) {
			v.setOnClickListener(this);
		}
		mTacitAnswerView.setLiveFragment(this);
		mTacitInviteDialog = new TacitInviteDialog(this);

		// One EGL context is shared by both renderers and the push client; it is created before
		// init and released last in onDestroyView.
		mRootEglBase = EglBase.create();
		mBigVideoLayout.init(mRootEglBase.getEglBaseContext(), null);
		mSmallVideoLayout.init(mRootEglBase.getEglBaseContext(), null);
		// The small renderer shows the local camera, drawn above the big surface and mirrored.
		mSmallVideoLayout.setZOrderMediaOverlay(true);
		mSmallVideoLayout.setMirror(true);
		mPushStreamClient = new PushStreamClient(mActivity, mRootEglBase.getEglBaseContext(), mSmallVideoLayout);
		// The camera starts before any room is joined, so the preview is live while waiting.
		mPushStreamClient.startVideoSource();
		mRtcClient = new WebSocketRTCClient(mActivity, this);

		// Listeners are added only if the websocket exists; onDestroyView removes the same
		// sub-ops.
		WebsocketHelper websocket = WebsocketHelper.getInstance();
		if (websocket != null) {
			for (int i = 0; i < LIVE_SUB_OPS.length; i++) {
				websocket.setListener(LIVE_SUB_OPS[i], new PushListener(LIVE_SUB_OPS[i], LIVE_PUSH_MODELS[i]));
			}
		}

		// Precedence: an inviter id above 0 wins, then auto match, then a ready invite extra;
		// otherwise an invite is sent to the view id.
		Bundle args = getArguments();
		int inviterId = args.getInt("argument_key_live_invite_id");
		mWayIn = args.getInt("argument_key_way_in_live_frg");
		mPeerId = args.getInt("argument_key_live_view_id");
		PushAnswerInviteExtra extra = args.getParcelable("argument_key_live_invite");
		if (inviterId > 0) {
			mPeerId = inviterId;
			showWaiting(R.string.live_connecting);
			// Answering: the server accepts the invite and returns room data to join; a failure
			// exits through mEndOnFail.
			new AnsweInviterYesTask(inviterId).addFinishedListener(new TaskListener.TaskFinishedListener<PushAnswerInviteExtra>() {
				@Override
				public void onTaskFinished(PushAnswerInviteExtra result) {
					joinRoom(result);
				}
			}).addFailedListener(mEndOnFail).doRequest(this);
		} else if (mWayIn == WAY_IN_AUTO_MATCH) {
			// No request here: the match arrives as push 5013.
			showWaiting(R.string.live_matching);
			mImageMatchingAnim.setVisibility(View.VISIBLE);
			mImageStopAutoMatching.setVisibility(View.VISIBLE);
		} else if (extra != null) {
			showWaiting(R.string.live_connecting);
			joinRoom(extra);
		} else {
			sendInvite();
		}
	}

	private void sendInvite() {
		showWaiting(R.string.live_waiting_invite);
		// Room name from own user id and current millis, e.g. user 42 gives "42_<millis>"; the
		// same string is passed for both room arguments.
		final String room = UserInfo.getMyUserInfo().userid + "_" + System.currentTimeMillis();
		new SendinviteV2Task(mPeerId, room, room).addFinishedListener(new TaskListener.TaskFinishedListener<PushAnswerInviteExtra>() {
			@Override
			public void onTaskFinished(PushAnswerInviteExtra result) {
				// The user may have hung up while the request was pending.
				if (mEnded) return;
				// Set only after a successful invite; this makes hangUp report "cancel" and makes
				// endLive leave a call record.
				mIsInviter = true;
				joinRoom(result);
				SoundPlayUtils.play(SoundPlayUtils.SOUND_AFTER_SEND_INVITE);
				// Waiting countdown: if the peer hasn't joined when it expires, tick calls
				// inviteFailed.
				startCountdown(LoginTask.INVITE_WAIT_TIME);
			}
		}).addFailedListener(mEndOnFail).doRequest(this);
	}

	/**
	 * Shared failure path for the answer and invite requests; mIsInviter is still false on both,
	 * so ending here leaves no call record.
	 */
	private final TaskListener.TaskFailedListener mEndOnFail = new TaskListener.TaskFailedListener() {
		@Override
		public void onTaskFailed(Object source, TaskException e) {
			if (mEnded) return;
			Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
			endLive(null, false);
		}
	};

	/** 进度条从 limit 秒开始倒数 */
	private void startCountdown(int limit) {
		// One counter serves the wait and then the call: resetting it means call seconds exclude
		// waiting time. The bar counts down, e.g. a limit of 30 shows 20 after 10 ticks; removing
		// pending ticks first keeps a restart from running two tick chains.
		mSeconds = 0;
		mHorizontalProgressBarToCenter.setMax(limit);
		mHorizontalProgressBarToCenter.setProgress(limit);
		mHorizontalProgressBarToCenter.setVisibility(View.VISIBLE);
		mHandler.removeMessages(MSG_TICK);
		mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
	}

	private void showWaiting(int textId) {
		mTextWaitingOnline.setText(textId);
		mCenterView.setVisibility(View.VISIBLE);
	}

	/** peer: 对方资料、房间与特征码 */
	private void joinRoom(PushAnswerInviteExtra peer) {
		if (mEnded) return;
		mPeer = peer;
		mTextWaitingThirdline.setText(peer.u_nick);
		// The signs are stored in the static WebSocketRTCClient.rommCmdInfo before connectToRoom;
		// an empty join_sign leaves the previous value in place.
		if (!Checker.isEmpty(peer.join_sign)) {
			RoomCmdInfo roomCmdInfo = new RoomCmdInfo();
			roomCmdInfo.join_sign = peer.join_sign;
			roomCmdInfo.leave_sign = peer.leave_sign;
			WebSocketRTCClient.rommCmdInfo = roomCmdInfo;
		}
		mRtcClient.connectToRoom(peer.meeting_key, UserInfo.getMyUserInfo().userid);
	}

	/**
	 * Signaling reports that the peer is in the room; this is the moment the call counts as
	 * connected.
	 */
	@Override
	public void onPeerJoined() {
		// From here on, tick uses the meeting limit, hangUp no longer sends "cancel", and endLive
		// records the real call seconds; onDestroyView sets the status back to 1.
		iceConnected = true;
		if (WebsocketHelper.getInstance() != null) {
			WebsocketHelper.getInstance().setmLiveStatus(2);
		}
		mCenterView.setVisibility(View.GONE);
		mBigVideoLayout.setVisibility(View.VISIBLE);
		rlBottomDrag.setVisibility(View.VISIBLE);
		// After the 300 ms scale animation, the local preview moves into a 67x90 dp box at the
		// right, above the bottom bar, with 8 dp margins.
		AnimationHelper.getInstance().ScaleOutAnimation(mSmallVideoLayout, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtil.dip2px(67), ViewUtil.dip2px(90));
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.ABOVE, R.id.live_bottom_drag);
				lp.setMargins(0, 0, ViewUtil.dip2px(8), ViewUtil.dip2px(8));
				mSmallVideoLayout.setLayoutParams(lp);
			}
		}, 300);

		// 通话时长以 MEETING_LIMIT_SEC 为限
		startCountdown(LoginTask.MEETING_LIMIT_SEC);

		new StartLiveTask(mPeer.meeting_key, mPeer.room_domain).addFinishedListener(new TaskListener.TaskFinishedListener<StartLiveInfo>() {
			@Override
			public void onTaskFinished(StartLiveInfo info) {
				if (!Checker.isEmpty(info.online_msg)) {
					showTopTips(info.online_msg);
				}
				// The tacit game button shows only when game_on is 1.
				mLayoutTacitGame.setVisibility(info.game_on == 1 ? View.VISIBLE : View.GONE);
			}
		}).doRequest(this);

		// When App.act_s is 1, an activity page is loaded into a transparent web view (background
		// color 0) over the call.
		if (App.act_s == 1) {
			new Get1V1ConfigTask().addFinishedListener(new TaskListener.TaskFinishedListener<String>() {
				@Override
				public void onTaskFinished(String actUrl) {
					CustomerWebviewClient.initCookie();
					mWebView.setBackgroundColor(0);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.loadUrl(actUrl);
					mWebView.setVisibility(View.VISIBLE);
				}
			}).doRequest(this);
		}
	}

	/**
	 * Also reached from push 5009.
	 */
	@Override
	public void onPeerLeft() {
		Toast.makeText(mActivity, R.string.live_peer_left, Toast.LENGTH_SHORT).show();
		endLive(null, false);
	}

	@Override
	public void onChannelError(String description) {
		LLog.e(TAG, "room error: " + description);
		Toast.makeText(mActivity, R.string.no_network, Toast.LENGTH_SHORT).show();
		endLive(null, false);
	}

	/**
	 * Parses a push with its model class and posts it with the sub-op as Message.what; empty
	 * payloads are dropped.
	 */
	private class PushListener implements IwebsocketListener {
		private final int mSubOp;
		private final Class<?> mModel;

		PushListener(int subOp, Class<?> model) {
			mSubOp = subOp;
			mModel = model;
		}

		@Override
		public void onReceive(String jsonString) {
			if (!Checker.isEmpty(jsonString)) {
				mHandler.obtainMessage(mSubOp, GsonUtil.fromJson(jsonString, mModel)).sendToTarget();
			}
		}
	}

	@Override
	public void dispatchMessage(Message msg) {
		// Once ended, every message is ignored, including ticks and hide timers still queued.
		if (mEnded) return;
		switch (msg.what) {
			case MSG_TICK:
				tick();
				break;
			case MSG_HIDE_TOP_TIPS:
				mTopTipsView.setVisibility(View.GONE);
				break;
			case MSG_HIDE_TACIT_TIP:
				hideTextTipTacit();
				break;
			case 5004:
				// 对方拒绝了邀请
				if (mIsInviter && !iceConnected && ((PushAnswerInviteExtra) msg.obj).answer != 1) {
					inviteFailed();
				}
				break;
			case 5009:
				onPeerLeft();
				break;
			case 5010:
				onTacitEvent((TacitGameInfo) msg.obj);
				break;
			case 5011:
				// Each image push opens a new dialog; the field keeps the latest one so
				// onDestroyView can dismiss it.
				mShowPicDialog = new ShowTransmitPicDialog(mActivity);
				mShowPicDialog.setImage(((SendImageInfo) msg.obj).img_url);
				break;
			case 5012:
				showExpression(((ExpressionSendTask) msg.obj).faceId);
				break;
			case 5013:
				// 自动匹配成功
				if (mPeerId == 0) {
					PushAnswerInviteExtra matched = (PushAnswerInviteExtra) msg.obj;
					mPeerId = matched.uid;
					mImageMatchingAnim.setVisibility(View.GONE);
					mImageStopAutoMatching.setVisibility(View.GONE);
					showWaiting(R.string.live_connecting);
					joinRoom(matched);
				}
				break;
		}
	}

	/**
	 * Each tick adds a second and reschedules itself until the limit. At the limit, a connected
	 * call ends with its duration, while a wait ends as "deny". With a limit of 60, the bar shows
	 * 59 after the first tick, and the 60th tick ends the call.
	 */
	private void tick() {
		mSeconds++;
		int limit = iceConnected ? LoginTask.MEETING_LIMIT_SEC : LoginTask.INVITE_WAIT_TIME;
		if (mSeconds >= limit) {
			if (iceConnected) {
				endLive(null, false);
			} else {
				inviteFailed();
			}
			return;
		}
		mHorizontalProgressBarToCenter.setProgress(limit - mSeconds);
		mHandler.sendEmptyMessageDelayed(MSG_TICK, 1000);
	}

	/**
	 * The "deny" record reaches chat only if this side sent the invite.
	 */
	private void inviteFailed() {
		SoundPlayUtils.play(SoundPlayUtils.SOUND_DATA_FAIL);
		Toast.makeText(mActivity, R.string.live_invite_no_answer, Toast.LENGTH_SHORT).show();
		endLive("deny", false);
	}

	/** 默契游戏推送：1 被邀请，2 对方同意(第一题)，5 双方已答(下一题，0 为本轮结束)，6 结束(reason 4 为对方拒绝) */
	private void onTacitEvent(TacitGameInfo info) {
		// The push is merged into the shared game singleton, whose status decides whether an end
		// event shows results.
		TacitGameInfo game = TacitGameInfo.getInstance();
		game.setGameInfo(info);
		switch (info.type) {
			case 1:
				mTacitInviteDialog.showTacitTipDialog(game);
				break;
			case 2:
				game.status = TacitGameInfo.OPEN;
				sendGetQuestionTask();
				showOrHideBottomBtns(View.GONE);
				break;
			case 5:
				// A non-zero numId requests the next question; 0 falls through to the end
				// handling.
				if (info.numId != 0) {
					sendGetQuestionTask();
					break;
				}
				// 本轮结束，同 6
			case 6:
				// Reason 4 shows the refusal tip for 3 s; otherwise results show only while the
				// game is OPEN, and setting CLOSE makes a repeated end event do nothing.
				if (info.reason == 4) {
					showTextTipTacit(getString(R.string.live_tacit_refused), 3000);
				} else if (game.status == TacitGameInfo.OPEN) {
					mTacitAnswerView.showResultDialog();
					mTacitAnswerView.hideView();
					game.status = TacitGameInfo.CLOSE;
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.live_btn_close:
			case R.id.live_stop_auto_matching:
				hangUp();
				break;
			case R.id.live_btn_switch_camera:
				mPushStreamClient.switchCamera();
				break;
			default:
				showBottomContentView(v.getId());
				break;
		}
	}

	/**
	 * "cancel" only while the inviter is still waiting; in every other case null makes endLive
	 * record call_time.
	 */
	private void hangUp() {
		endLive(mIsInviter && !iceConnected ? "cancel" : null, false);
	}

	/** 打开底部按钮对应的面板 */
	public void showBottomContentView(int viewId) {
		switch (viewId) {
			case R.id.tacit_game_layout:
				// 网页加载完后由 showTacitPanel 显示
				if (mTacitPanel != null) {
					mTacitPanel.releaseWebView();
				}
				mTacitPanel = new TacitPanel(mActivity, this);
				break;
			case R.id.live_btn_show_detail:
				PeerProfilePanel profilePanel = new PeerProfilePanel(mActivity);
				profilePanel.setData(mPeer);
				profilePanel.setOnPeerProfilePanelListener(new PeerProfilePanel.PeerProfilePanelListener() {
					@Override
					public void onBlack() {
						// Blacklisting from the profile panel also ends the call, with the black
						// flag set.
						endLive(null, true);
					}
				});
				showBottomDialog(profilePanel);
				break;
			case R.id.live_btn_makeup:
				StickerPanel stickerPanel = new StickerPanel(mActivity);
				stickerPanel.setStickSelectListener(new StickerPanel.StickerListener() {
					@Override
					public void onSelectSticker(StickerItemParamInfo param) {
						// Panel values are scaled by 1/100, e.g. 50 becomes 0.5; the fifth
						// argument is always 1.
						mPushStreamClient.setBeautyParam(param.getBigeye() / 100f, param.getThinface() / 100f,
								param.getDermabrasion() / 100f, param.getWhitening() / 100f, 1, param.getChin() / 100f);
					}

					@Override
					public void onClickSticker(StickerItemInfo info) {
					}
				});
				showBottomDialog(stickerPanel);
				break;
			case R.id.live_btn_transmit_pic:
				TransmitPicPanel picPanel = new TransmitPicPanel(mActivity);
				picPanel.setLiveFragment(this);
				showBottomDialog(picPanel);
				break;
			case R.id.live_btn_expression:
				LinearLayout expressionPanel = new LinearLayout(mActivity);
				expressionPanel.setBackgroundResource(R.color.live_panel_bg);
				String[] faces = getResources().getStringArray(R.array.live_expressions);
				for (int i = 0; i < faces.length; i++) {
					// Ids are 1-based (array index 0 is sent as 1), matching faces[faceId - 1] in
					// showExpression.
					final int faceId = i + 1;
					TextView face = new TextView(mActivity);
					face.setText(faces[i]);
					face.setTextSize(32);
					face.setGravity(Gravity.CENTER);
					face.setPadding(0, ViewUtil.dip2px(12), 0, ViewUtil.dip2px(12));
					face.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissBottomDialog();
							sendExpression(faceId);
						}
					});
					// Width 0 with weight 1 gives every face an equal share of the row.
					expressionPanel.addView(face, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				}
				showBottomDialog(expressionPanel);
				break;
		}
	}

	/**
	 * Only one bottom dialog exists at a time: the previous one is dismissed, and the new one
	 * spans the full width at the bottom.
	 */
	private void showBottomDialog(View content) {
		dismissBottomDialog();
		mBottomDialog = new Dialog(mActivity, R.style.DialogStyle);
		mBottomDialog.setContentView(content);
		mBottomDialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = mBottomDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		mBottomDialog.getWindow().setAttributes(lp);
		mBottomDialog.show();
	}

	public void dismissBottomDialog() {
		if (mBottomDialog != null && mBottomDialog.isShowing()) {
			mBottomDialog.dismiss();
		}
	}

	public void showTacitPanel() {
		// A panel finishing its load after the call ended must not open a dialog.
		if (!mEnded && mTacitPanel != null) {
			showBottomDialog(mTacitPanel);
		}
	}

	public void showTextTipTacit(String text, int durationMs) {
		mTextTipTacit.setText(text);
		mTextTipTacit.setVisibility(View.VISIBLE);
		// Showing again restarts the hide timer instead of stacking a second one.
		mHandler.removeMessages(MSG_HIDE_TACIT_TIP);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_TACIT_TIP, durationMs);
	}

	public void hideTextTipTacit() {
		mHandler.removeMessages(MSG_HIDE_TACIT_TIP);
		mTextTipTacit.setVisibility(View.GONE);
	}

	public void showOrHideBottomBtns(int visibility) {
		rlBottomDrag.setVisibility(visibility);
	}

	public TacitInviteDialog getTacitInviteDialog() {
		return mTacitInviteDialog;
	}

	public void sendGetQuestionTask() {
		mTacitAnswerView.sendGetQuestionTask();
	}

	public int getPeerId() {
		return mPeerId;
	}

	private void showTopTips(String text) {
		mTopTipsView.setText(text);
		mTopTipsView.setVisibility(View.VISIBLE);
		mHandler.removeMessages(MSG_HIDE_TOP_TIPS);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_TOP_TIPS, 3000);
	}

	private void showExpression(int faceId) {
		String[] faces = getResources().getStringArray(R.array.live_expressions);
		// Ids from pushes outside 1..length are ignored; the sound id is an offset from
		// EXPRESSION_VOICE_01, e.g. faceId 3 plays EXPRESSION_VOICE_01 + 2.
		if (faceId >= 1 && faceId <= faces.length) {
			showTopTips(faces[faceId - 1]);
			SoundPlayUtils.play(SoundPlayUtils.EXPRESSION_VOICE_01 + faceId - 1);
		}
	}

	/** 表情经推送通道发给对方 */
	private void sendExpression(int faceId) {
		// Shown locally as well, then sent over the push channel only if the websocket exists.
		showExpression(faceId);
		if (WebsocketHelper.getInstance() != null) {
			WebsocketHelper.getInstance().sendMessage(GsonUtil.toJson(new ExpressionSendTask("send_expression", mPeerId,
					UserInfo.getMyUserInfo().getUserid(), faceId)));
		}
	}

	/** 压缩选中的图片后发给对方；path 为空表示没有选图 */
	public void saveAndUploadPic(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first decode reads only the size. Sampling divides the longer side by PIC_MAX_SIDE:
		// 4000x3000 gives 3, which the decoder rounds down to a power of two, 2, giving 2000x1500;
		// images up to 2559 px keep 1.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / PIC_MAX_SIDE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		File file = new TempStorage("transmit", "jpg").getFile();
		// A failed decode or a failed store at quality 80 shows the failure tip without uploading.
		if (bitmap == null || !BitmapUtil.storeBitmapToFile(bitmap, file, 80)) {
			LLog.e(TAG, "save pic fail: " + path);
			mTransmitPicStatusTipText.setTransmitStatus(getString(R.string.live_pic_send_fail), true);
			return;
		}
		mTransmitPicStatusTipText.setTransmitStatus(getString(R.string.live_pic_sending), false);
		new ProsecuteTask.UploadWithFile(mPeerId, file).addFinishedListener(new TaskListener.TaskFinishedListener() {
			@Override
			public void onTaskFinished(Object result) {
				mTransmitPicStatusTipText.setTransmitStatus(getString(R.string.live_pic_sent), true);
			}
		}).addFailedListener(new TaskListener.TaskFailedListener() {
			@Override
			public void onTaskFailed(Object source, TaskException e) {
				mTransmitPicStatusTipText.setTransmitStatus(getString(R.string.live_pic_send_fail), true);
			}
		}).doRequest(this);
	}

	/**
	 * record: 发给对方的通话记录，null 时为通话时长；black: 同时拉黑对方
	 */
	private void endLive(String record, boolean black) {
		if (mEnded) return;
		mEnded = true;
		if (mWayIn == WAY_IN_AUTO_MATCH) {
			if (mPeerId == 0) {
				new AutoMatchStopTask().doRequest(this);
			} else {
				new AutoMatchEndMeetingTask(black ? 1 : 0).doRequest(this);
			}
		} else {
			if (black) {
				new SetConversationBlackTask(mPeerId).doRequest(this);
			}
			new EndConversationLiveTask().doRequest(this);
		}
		if (mIsInviter) {
			sendCallRecord(record != null ? record : "{\"call_time\":" + (iceConnected ? mSeconds : 0) + "}");
		}
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).mNavigator.goBack();
		} else {
			mActivity.finish();
		}
	}

	/**
	 * The record is sent as a private message to the peer's id, using VideoHistoryMessage's raw
	 * content.
	 */
	private void sendCallRecord(String content) {
		RongIM.getInstance().sendMessage(io.rong.imlib.model.Message.obtain(String.valueOf(mPeerId), Conversation.ConversationType.PRIVATE,
				new VideoHistoryMessage(content)));
	}

	@Override
	public void onStart() {
		super.onStart();
		FloatService.stopFloatService(mActivity);
	}

	@Override
	public void onStop() {
		super.onStop();
		// 通话中切到后台时显示悬浮条
		if (iceConnected && !mEnded) {
			FloatService.startFloatService(mActivity);
		}
	}

	@Override
	public void onDestroyView() {
		// Pending ticks and pushes are dropped first, so none runs against released views.
		mHandler.removeCallbacksAndMessages(null);
		WebsocketHelper websocket = WebsocketHelper.getInstance();
		if (websocket != null) {
			for (int subOp : LIVE_SUB_OPS) {
				websocket.removeListener(subOp);
			}
			websocket.setmLiveStatus(1);
		}
		// The static flag is reset so that a later call screen and WebsocketHelper start from not
		// connected.
		iceConnected = false;
		mRtcClient.disconnectFromRoom();

		mTacitAnswerView.endGame(1);
		mTacitInviteDialog.dismiss();
		mTacitAnswerView.dismissResultDialog();
		dismissBottomDialog();
		if (mTacitPanel != null) {
			mTacitPanel.releaseWebView();
		}
		if (mShowPicDialog != null) {
			mShowPicDialog.dismiss();
		}
		if (WebsocketHelper.actDialog != null) {
			WebsocketHelper.actDialog.dismiss();
		}

		// Media is released with the renderers before the shared EGL context, which goes last.
		mPushStreamClient.close();
		mSmallVideoLayout.release();
		mBigVideoLayout.release();
		mRootEglBase.release();
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		FloatService.stopFloatService(mActivity);
		super.onDestroyView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are left to the host.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Back acts as hang up and is always consumed.
		hangUp();
		return true;
	}
}
