/*
 * Runs a screen where the user films a short face-filtered clip of themselves, saves it through a
 * shared streamer to a temp mp4 file, and can then upload it as their profile video. A
 * WebRTC-style push client draws the mirrored camera preview into a surface renderer, applies
 * beauty parameters picked in a sticker panel, and reports face count and detected face actions
 * back to on-screen hints. Recording runs from beginRecordVideo until an alarm or a message calls
 * endRecordVideo; then the cancel or commit row decides whether the file is discarded or sent by
 * an upload task. Lifecycle callbacks and delayed handler messages start and stop the camera
 * source, and the shared path App.RecordSavePath links recording, thumbnail extraction, deletion
 * and upload.
 */
package com.welnora.beautify.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.cache.storage.TempStorage;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.timer.Alarm;
import com.mirovio.lib.timer.SimpleAlarm;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.ViewUtil;
import com.mirovio.lib.view.AsyncImageView;
import com.mirovio.skeleton.controller.FragmentKeyPressedListener;
import com.lzy.okgo.OkGo;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.activity.BaseActivity;
import com.welnora.beautify.activity.ProfileActivity;
import com.welnora.beautify.activity.RecordVideoActivity;
import com.welnora.beautify.model.StickerItemInfo;
import com.welnora.beautify.model.StickerItemParamInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.permission.PermissionsActivity;
import com.welnora.beautify.request.VideoUploadTask;
import com.welnora.beautify.utils.ScreenUtil;
import com.welnora.beautify.view.CardItemView;
import com.welnora.beautify.view.RoundProgressBar;
import com.welnora.beautify.view.StickerPanel;
import com.welnora.beautify.view.TopRoundRectangle;
import com.welnora.beautify.view.VideoMaxCustomToast;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pusher.XYPusher;
import com.pusher.XYStreamer;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.appspot.apprtc.PushStreamClient;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturerAndroid;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

public class RecordVideoFragment extends RoboFragment
						implements View.OnClickListener, FragmentKeyPressedListener, App.HandlerCallback {

	public static final String TAG = RecordVideoFragment.class.getSimpleName();

	@InjectView(R.id.record_root) private View mRootView;

	@InjectView(R.id.record_video_progress) private RoundProgressBar mViewRecordProgress;

	@InjectView(R.id.layout_video_upload) private View mLayoutVideoUpload;

	private static final int MSG_TIME_TO_RECORD_VIDEO = 17;

	private static final int REQUEST_EDIT_USER_INFO = 16;

	private static final int MSG_SHOW_STICK_PANEL = 19;

	/**
	 * Fires once a recording has run its length and ends it on the UI thread; it is cancelled in
	 * onPause.
	 */
	SimpleAlarm mRecordAlarm;

	/**
	 * Drives the round progress ring during recording; its callback returns true and increments
	 * mCurrentProgress on each firing.
	 */
	SimpleAlarm mUpdateProcessAlarm;
	
	/**
	 * Written both from the alarm callback and from UI-thread runnables, so it is volatile to keep
	 * each thread seeing the latest count.
	 */
	private volatile int mCurrentProgress = 0;

	private Activity mActivity;

	private File mFileVideo;

	private Toast mVideoMaxToast;

	@InjectView(R.id.btn_show_sticker) private ImageButton mBtnShowStickerPanel;
	@InjectView(R.id.view_stick_panel) private StickerPanel mStickerPanel;
	@InjectView(R.id.tv_action) private TextView mFaceActionTv;
	@InjectView(R.id.tv_noface) private TextView mNoFaceTv;

	@InjectView(R.id.dayanpicker) NumberPicker dayanPk;
	@InjectView(R.id.meibaipicker) NumberPicker meibaPk;
	@InjectView(R.id.pinghuapicker) NumberPicker pinghuaPk;
	@InjectView(R.id.shoulianpicker) NumberPicker shoulianPk;
	@InjectView(R.id.duibidupicker) NumberPicker duibiduPk;
	@InjectView(R.id.xiabapicker) NumberPicker xiabaPk;

	// --------------大眼---瘦脸---磨皮---美白---对比度---下巴----
	private float bigEyeRatio = 0.06f;
	private float shrinkFaceRatio = 0.10f;
	private float smoothRatio = 0.1f;
	private float whiteRatio = 0.2f;
	private float duibiduRatio = 1.0f;
	private float xiabaRatio = 0.08f;

	@InjectView(R.id.image_card_video_thumbnail)
	private AsyncImageView mImageCardVideoThumbnail;

	@InjectView(R.id.btn_video_thumbnail)
	private AsyncImageView mImageVideoThumbnail;

	@InjectView(R.id.card_btn_center) private ImageButton mIBtnCenter;

	@InjectView(R.id.view_uploading_shade) private TopRoundRectangle mViewUploadingShade;

	@InjectView(R.id.rl_video_choose) private View mVideoChooseRl;
	@InjectView(R.id.btn_video_cancel) private Button mVideoChooseCancel;
	@InjectView(R.id.btn_video_commit) private Button mVideoChooseCommit;
	@InjectView(R.id.view_record_video) private SurfaceViewRenderer mViewRecordRenderer;

	@InjectView(R.id.root_card_video_play) private ViewGroup mRootPlayVideo;

	/**
	 * Player view built on demand by createVideoView and torn down by removeTextureView; null
	 * means no player is attached to mRootPlayVideo.
	 */
	private PLVideoTextureView mViewPlayerVideo;

	/**
	 * When true the card is showing the uploaded video instead of the live camera; it changes what
	 * the center button does and suppresses the no-face hint.
	 */
	private boolean mIsPreviewingVideo;

	@InjectView(R.id.text_name_sex) private EmojiconTextView mTextNameSex;
	@InjectView(R.id.text_age_constellation_address) private TextView mTextAgeConstellation;

	PushStreamClient pushStreamClient;
	private EglBase rootEglBase;

	/**
	 * Static, so every instance of this fragment shares the one streamer handed out by XYPusher.
	 */
	private static XYStreamer mXYStreamer;
	private static final int MSG_CONNECT_WEB_RTC = 18;
	
	/**
	 * Delivers delayed messages back to dispatchMessage on this fragment.
	 */
	private App.AppHandler mHandler = new App.AppHandler(this);

	/**
	 * Action code the current sticker asks the user to perform; 0 stands for no required action,
	 * and the hint hides when the capturer reports this same code.
	 */
	private int mCurFaceActionNeed = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.record_video_frg, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((BaseActivity) mActivity).tintManager.setStatusBarTintResource(R.color.black);

		// Fetched before anything can call pushStream, which configures and starts this streamer.
		mXYStreamer = XYPusher.getXYStreamer();

		final Point point = ScreenUtil.getScreenRealSize(mActivity);
		final int screenWidth = point.x;
		final int screenHeight = point.y;
		// 录制视频框体宽高初步计算
		final FrameLayout cardTopLayout = (FrameLayout) view.findViewById(R.id.card_top_layout);
		ViewGroup.LayoutParams lp = cardTopLayout.getLayoutParams();
		// The card fills the screen width minus the card paddings and keeps a 3:4 width-to-height
		// ratio; for a 900 px width the height is 900 * 4 / 3 = 1200 px.
		lp.width = screenWidth - ViewUtil.dip2px(CardItemView.CARD_PADDING_LEFT) - ViewUtil.dip2px(CardItemView.CARD_PADDING_RIGHT);
		lp.height = (lp.width * 4) / 3;
		cardTopLayout.setLayoutParams(lp);

		// 白色框体宽高计算
		final CardView layoutCardParent = (CardView) view.findViewById(R.id.layout_card_parent);
		RelativeLayout.LayoutParams layoutCardLp = (RelativeLayout.LayoutParams) layoutCardParent.getLayoutParams();
		layoutCardLp.width = lp.width;
		// Centers the card vertically in the space left after the top card margin, plus 4 px; e.g.
		// screen 1920, card 1200, margin 40 gives (1920 - 1200 - 40) / 2 + 4 = 344.
		int topMargin = (screenHeight - lp.height - ViewUtil.dip2px(CardItemView.CARD_MARGIN_TOP)) / 2 + 4;
		layoutCardLp.setMargins(0, topMargin, 0, 0);
		layoutCardParent.setLayoutParams(layoutCardLp);

		// The sticker panel gets whatever height remains below the card; with the numbers above
		// and a 60 px status bar this is 1920 - 344 - 1200 - 60 = 316, or 316 - (96 + 9) = 211
		// with a 96 px navigation bar.
		int buttomLayoutHeight = screenHeight - topMargin - lp.height - ScreenUtil.getStatusBarHeight(mActivity);
		if (ScreenUtil.hasNavigationBar(mActivity))
			buttomLayoutHeight -= (ScreenUtil.getNavigationBarHeight(mActivity) + 9);
		mStickerPanel.setPanelHeight(buttomLayoutHeight);

		view.findViewById(R.id.top_title_bar).setOnClickListener(this);
		view.findViewById(R.id.btn_edit_user_info).setOnClickListener(this);

		mBtnShowStickerPanel.setOnClickListener(this);

		mIBtnCenter.setOnClickListener(this);
		mImageVideoThumbnail.setOnClickListener(this);
		mVideoChooseCancel.setOnClickListener(this);
		mVideoChooseCommit.setOnClickListener(this);
		mVideoChooseRl.setOnClickListener(this);

		setUserBasicInfo();

		// Any touch on the root hides the sticker panel; returning false leaves the event
		// unconsumed so child views still receive it.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideStickPanel();
				return false;
			}
		});

		mStickerPanel.setStickSelectListener(new StickerPanel.StickerListener() {
			@Override
			public void onSelectSticker(StickerItemParamInfo param) {
				// The client may be null if connectWebRtc failed, so sticker choices are silently
				// ignored then.
				if (pushStreamClient != null) {
					// Sticker params are percentages scaled to 0..1, e.g. a bigeye of 30 becomes
					// 0.3; the contrast argument is always 1.
					pushStreamClient.setBeautyParam(param.getBigeye()/100f, param.getThinface()/100f,
							param.getDermabrasion()/100f, param.getWhitening()/100f, 1, param.getChin()/100f);
				}
			}

			@Override
			public void onClickSticker(StickerItemInfo info) {
				// A null info means the sticker was cleared, so the action hint is hidden and the
				// required action reset to none.
				if (info == null) {
					mFaceActionTv.setVisibility(View.GONE);
					mCurFaceActionNeed = 0;
					return;
				}
				if (!Checker.isEmpty(info.tips)) {
					mFaceActionTv.setVisibility(View.VISIBLE);
					mFaceActionTv.setText(info.tips);
					// If the action string does not parse, mCurFaceActionNeed keeps its previous
					// value while the new tip is still shown.
					try {
						mCurFaceActionNeed = Integer.parseInt(info.action);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mFaceActionTv.setVisibility(View.GONE);
				}
			}
		});

		mGuideTopView.setOnClickListener(mGuideClickListener);
		mGuideView.setOnClickListener(mGuideClickListener);
		mGuideCardAllView.setOnClickListener(mGuideClickListener);
		mGuideBottomView.setOnClickListener(mGuideClickListener);
		// Runs last so every view and listener above is in place before the camera renderer and
		// client are created.
		connectWebRtc();
	}

	private void setUserBasicInfo() {
		if (mTextNameSex != null) {
			// The name label is hidden when no nickname is set; otherwise it gets a sex icon on
			// its right side.
			if (TextUtils.isEmpty(UserInfo.getMyUserInfo().nickname)) {
				mTextNameSex.setVisibility(View.GONE);
			} else {
				mTextNameSex.setText(UserInfo.getMyUserInfo().nickname);

				Drawable drawable;
				// Only the sex value "2" selects the record_video_male drawable; every other
				// value, including null, selects the female one.
				if ("2".equals(UserInfo.getMyUserInfo().sex)) {
					drawable = getResources().getDrawable(R.drawable.record_video_male);
				} else {
					drawable = getResources().getDrawable(R.drawable.record_video_female);
				}

				// Bounds must be set explicitly because setCompoundDrawables, unlike the
				// intrinsic-bounds variant, draws with the bounds as given; here they are 2 px
				// larger than the minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth() + 2, drawable.getMinimumHeight() + 2);
				mTextNameSex.setCompoundDrawables(null, null, drawable, null);
			}
			if (mTextAgeConstellation != null) {
				StringBuilder builder = new StringBuilder();
				// Age and constellation are shown only when a constellation is present, as age
				// plus the text_age string, three spaces, then the constellation.
				if (!TextUtils.isEmpty(UserInfo.getMyUserInfo().constellation)) {
					builder.append(UserInfo.getMyUserInfo().age + getString(R.string.text_age))
							.append("   ");
					builder.append(UserInfo.getMyUserInfo().constellation);
				}
				if (!TextUtils.isEmpty(builder.toString())) {
					mTextAgeConstellation.setText(builder.toString());
					mTextAgeConstellation.setVisibility(View.VISIBLE);
				} else {
					mTextAgeConstellation.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Creates the EGL context shared by the renderer and the push client, then wires
	 * face-detection callbacks; any exception is logged and leaves pushStreamClient null, which is
	 * why every caller checks it.
	 */
	private void connectWebRtc() {
		try {
			rootEglBase = EglBase.create();
			mViewRecordRenderer.init(rootEglBase.getEglBaseContext(), null);
			mViewRecordRenderer.setZOrderMediaOverlay(true);
			mViewRecordRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
			// The front camera preview is mirrored so the user sees themselves as in a mirror.
			mViewRecordRenderer.setMirror(true);
			mViewRecordRenderer.requestLayout();

			pushStreamClient = new PushStreamClient(mActivity, rootEglBase.getEglBaseContext(), mViewRecordRenderer);
			pushStreamClient.setHumanActionChangeListener(new VideoCapturerAndroid.HumanActionChangeListener() {
				@Override
				public void onHumanActionChange(final int action) {
					// Capturer callbacks are posted to the UI thread before they touch any view.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mCurFaceActionNeed == action) {
								mFaceActionTv.setVisibility(View.GONE);
							}
						}
					});
				}

				@Override
				public void onHumanActionFaceCount(final int count) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The no-face hint appears only while the live camera is showing and
							// zero faces are detected.
							if (count > 0 || mIsPreviewingVideo) {
								mNoFaceTv.setVisibility(View.GONE);
							} else {
								mNoFaceTv.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "connect web rtc exception -->" + e.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);

		// The camera source is restarted 500 ms after each resume through dispatchMessage; onStop
		// removes this message if the fragment stops first.
		mHandler.sendEmptyMessageDelayed(MSG_CONNECT_WEB_RTC, 500);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);

		// Both alarms are cancelled so no timer callback runs against the fragment while it is
		// paused.
		if (mRecordAlarm != null) {
			mRecordAlarm.cancel();
		}

		if (mUpdateProcessAlarm != null) {
			mUpdateProcessAlarm.cancel();
		}

		// Releases the camera while paused; the MSG_CONNECT_WEB_RTC message posted in onResume
		// starts it again.
		if (pushStreamClient != null) {
			pushStreamClient.stopVideoSource();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (mVideoMaxToast != null)
			mVideoMaxToast.cancel();

		mHandler.removeMessages(MSG_CONNECT_WEB_RTC);
		// A recording still in progress is ended when the screen stops, and the progress ring is
		// reset.
		if (App.isRecording()) {
			App.endRecord();
			stopUpdateRoundProgress();
		}
		mHandler.removeMessages(MSG_SHOW_STICK_PANEL);
		mLayoutVideoUpload.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tears down in this order: EGL context, leftover recording file, push client, renderer,
		// then any OkGo requests tagged with this fragment.
		if (rootEglBase != null) {
			rootEglBase.release();
		}
		if (mFileVideo != null && mFileVideo.exists()) {
			mFileVideo.delete();
		}

		if (pushStreamClient != null) {
			pushStreamClient.close();
			pushStreamClient = null;
		}

		if (mViewRecordRenderer != null) {
			mViewRecordRenderer.release();
			mViewRecordRenderer = null;
		}

		OkGo.getInstance().cancelTag(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_EDIT_USER_INFO:
			setUserBasicInfo();
			break;
		// Result code 34 comes back from the permissions screen; if permissions were denied the
		// whole screen closes.
		case 34:
			if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
				mActivity.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves key handling to the activity.
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Closes the hosting activity with RESULT_OK and reports the back press as handled.
		mActivity.setResult(Activity.RESULT_OK);
		mActivity.finish();
		return true;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		// Ends the recording whenever this message is delivered through the handler.
		case MSG_TIME_TO_RECORD_VIDEO:
			endRecordVideo();
			break;

		case MSG_CONNECT_WEB_RTC:
			if (pushStreamClient != null) {
				pushStreamClient.startVideoSource();
			}
			// In camera mode the sticker panel opens 300 ms after the camera source starts; in
			// preview mode only the center button is brought back.
			if (!mIsPreviewingVideo)
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_STICK_PANEL, 300);
			else {
				mIBtnCenter.setVisibility(View.VISIBLE);
			}
			break;
		case MSG_SHOW_STICK_PANEL:
			// The upload thumbnail appears only when the user already has both a head image and a
			// video on the server.
			if (!TextUtils.isEmpty(UserInfo.getMyUserInfo().head_url)
					&& !TextUtils.isEmpty(UserInfo.getMyUserInfo().video_url)) {
					mImageVideoThumbnail.setImage(UserInfo.getMyUserInfo().head_url);

					mLayoutVideoUpload.setVisibility(View.VISIBLE);
					mImageCardVideoThumbnail.setImage(UserInfo.getMyUserInfo().head_url);
			}

			mIBtnCenter.setVisibility(View.VISIBLE);
			mViewRecordProgress.setVisibility(View.VISIBLE);
			showStickPanel();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_title_bar:
			onBackPressed();
			break;
		case R.id.card_btn_center:
			// In camera mode the center button starts a recording; in preview mode it switches
			// back to the live camera.
			if (!mIsPreviewingVideo) {
					// A new recording is allowed only while video_num is below max_video_num; at
					// the limit a custom toast is shown instead.
					if (UserInfo.getMyUserInfo().video_num < UserInfo.getMyUserInfo().max_video_num) {
						beginRecordVideo();
					} else {
						Point point = ScreenUtil.getScreenRealSize(mActivity);
						int screenWidth = point.x;
						int screenHeight = point.y;
						// Recomputes the same card geometry as onViewCreated so the toast lines up
						// with the card; its y offset is card height plus top margin minus 183
						// dip, e.g. 1200 + 344 - 549 = 995 px when 183 dip is 549 px.
						int vWidth = screenWidth - ViewUtil.dip2px(CardItemView.CARD_PADDING_LEFT) - ViewUtil.dip2px(CardItemView.CARD_PADDING_RIGHT);
						int vHeight = (vWidth * 4) / 3;

						int topMargin = (screenHeight - vHeight - ViewUtil.dip2px(CardItemView.CARD_MARGIN_TOP)) / 2 + 4;
						mVideoMaxToast = VideoMaxCustomToast.getInstance(mActivity,
								ViewUtil.dip2px(13),
								vHeight + topMargin - ViewUtil.dip2px(183.0f));
						mVideoMaxToast.show();
					}
			} else {
				// Leaves preview mode and restores the camera renderer, progress ring,
				// start-button size and background, and sticker panel.
				mIsPreviewingVideo = false;

				mViewRecordRenderer.setVisibility(View.VISIBLE);
				mViewRecordProgress.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = mIBtnCenter.getLayoutParams();
				params.width = getResources().getDimensionPixelOffset(R.dimen.record_card_center_btn_size);
				params.height = params.width;

				mIBtnCenter.setBackgroundResource(R.drawable.record_video_begin_bg);
				showStickPanel();

				mImageVideoThumbnail.setVisibility(View.VISIBLE);
				mViewUploadingShade.setVisibility(View.GONE);
				mLayoutVideoUpload.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_video_thumbnail:
			// The push client is closed before navigating away to the video management fragment.
			if (pushStreamClient != null) {
				pushStreamClient.close();
			}
			((RecordVideoActivity) mActivity).mNavigator.navigateTo("record_video_man_frg");
			break;
		case R.id.btn_video_cancel:
			// Cancel discards the just-recorded file and puts the server head image back on both
			// thumbnails.
			File file = new File(App.RecordSavePath);
			if(!Checker.isEmpty(file)){
				file.delete();
			}
			mVideoChooseRl.setVisibility(View.GONE);
			mImageVideoThumbnail.setImage(UserInfo.getMyUserInfo().head_url);
			mImageCardVideoThumbnail.setImage(UserInfo.getMyUserInfo().head_url);
			break;
		case R.id.btn_video_commit:
			mVideoChooseRl.setVisibility(View.GONE);
			beginUploadVideo();
			break;
		case R.id.btn_edit_user_info:

			// When the sticker panel is open, this tap only closes it; a second tap opens the
			// profile editor.
			if (mStickerPanel.getVisibility() == View.VISIBLE) {
				hideStickPanel();
				break;
			}

			// The camera is stopped before the profile screen opens; onResume restarts it on
			// return, and the result refreshes the name labels.
			if (pushStreamClient != null) {
				pushStreamClient.stopVideoSource();
			}
			Intent intent = new Intent(mActivity, ProfileActivity.class);
			startActivityForResult(intent, REQUEST_EDIT_USER_INFO);
			break;
		case R.id.btn_show_sticker:
			showStickPanel();
			break;
		default:
			break;
		}
	}

	private void beginRecordVideo() {
		// Hides the center button and upload row and drops any playing video so the camera has the
		// card to itself.
		mIBtnCenter.setVisibility(View.GONE);
		mViewUploadingShade.setProgress(0);
		mLayoutVideoUpload.setVisibility(View.GONE);
		removeTextureView();

		showStickPanel();

		mViewRecordRenderer.setVisibility(View.VISIBLE);

		// At this point App.RecordSavePath still holds the previous recording's path, so that old
		// file is removed before pushStream picks a new path.
		mFileVideo = new File(App.RecordSavePath);
		if (mFileVideo != null && mFileVideo.exists()) {
			mFileVideo.delete();
		}
		// Any recording still marked active is ended before the new one starts.
		if (App.isRecording())
			App.endRecord();

		pushStream();

		App.startRecord();

		// Reports the currently saved sticker id, or an empty string when none is stored, with the
		// recording-start event.
		String category = RuntimeContext.getSharedPreferences().getString("sticker_id","");
		Map<String,String> value = new HashMap<>();
		value.put("face",category);
		App.report("re_f_id",value);

		// When this alarm fires the recording is ended on the UI thread both in this fragment and
		// in App; the callback returns false.
		mRecordAlarm = SimpleAlarm.set(10000, 10000, new Alarm.AlarmListener() {
			@Override
			public boolean onAlarmWentOff(Alarm alarm) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						endRecordVideo();
						App.endRecord();
					}
				});
				return false;
			}
		});

		// The counter restarts at 0 for every recording so the ring begins empty.
		mCurrentProgress = 0;
		mUpdateProcessAlarm = SimpleAlarm.set(100, 0, new Alarm.AlarmListener() {
			@Override
			public boolean onAlarmWentOff(Alarm alarm) {
				mCurrentProgress++;

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The counter wraps from 100 (or past it, when ticks ran ahead) back to 0, so
						// the ring keeps cycling. It compares against the literal 100, not
						// getMaxProgress().
						if (mCurrentProgress >= 100)
							mCurrentProgress = 0;
						mViewRecordProgress.setProgress(mCurrentProgress);
					}
				});
				return true;
			}
		});
	}

	/**
	 * Restores the center button, shows the cancel/commit row and closes the sticker panel; it
	 * relies on beginRecordVideo having created mUpdateProcessAlarm.
	 */
	private void endRecordVideo() {
		if (!TextUtils.isEmpty(UserInfo.getMyUserInfo().head_url)
				&& !TextUtils.isEmpty(UserInfo.getMyUserInfo().video_url)) {
			mLayoutVideoUpload.setVisibility(View.VISIBLE);
		}
		mIBtnCenter.setVisibility(View.VISIBLE);

		// Cancelling the progress alarm before stopUpdateRoundProgress keeps further ticks from
		// advancing the ring after it is reset.
		mUpdateProcessAlarm.cancel();

		mVideoChooseRl.setVisibility(View.VISIBLE);

		stopUpdateRoundProgress();

		hideStickPanel();
	}

	private void stopUpdateRoundProgress() {
		// Pushes the counter past getMaxProgress(), e.g. to 102 when the maximum is 100, so a late
		// tick only wraps it back to 0. The bar itself is reset to 0 on the next line.
		mCurrentProgress = mViewRecordProgress.getMaxProgress() + 2;
		mViewRecordProgress.setProgress(0);
	}

	/**
	 * Deletes the file mFileVideo points to, takes a thumbnail from the current recording, then
	 * uploads the file at App.RecordSavePath.
	 */
	private void beginUploadVideo() {
		if (mFileVideo != null && mFileVideo.exists()) {
			mFileVideo.delete();
		}

		if (!TextUtils.isEmpty(UserInfo.getMyUserInfo().head_url)
				&& !TextUtils.isEmpty(UserInfo.getMyUserInfo().video_url)) {
			mLayoutVideoUpload.setVisibility(View.VISIBLE);
		}
		// The thumbnail is taken from the recorded file before the upload starts, so both image
		// views show the new clip right away.
		setVideoThumbnail();

		mFileVideo = new File(App.RecordSavePath);

		new VideoUploadTask(mFileVideo)
				.addFinishedListener(new TaskListener.TaskFinishedListener<String[]>() {
					@Override
					public void onTaskFinished(String[] responseInfo) {
						try {
							// The response holds the new video URL at index 0 and the new head
							// image URL at index 1; the count is raised first, and any exception,
							// such as a too-short array, is only logged.
							UserInfo.getMyUserInfo().video_num++;
							String videoUrl = responseInfo[0];
							UserInfo.getMyUserInfo().video_url = videoUrl;
							String headUrl = responseInfo[1];
							UserInfo.getMyUserInfo().head_url = headUrl;

							// Refreshes the chat SDK's cached profile so the new head image
							// appears there too.
							io.rong.imlib.model.UserInfo user = new io.rong.imlib.model.UserInfo(UserInfo.getMyUserInfo().userid,
									UserInfo.getMyUserInfo().nickname,
									Uri.parse(UserInfo.getMyUserInfo().head_url));
							RongIM.getInstance().refreshUserInfoCache(user);
							endUploadVideo();
							showGuide();
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}
				}).addFailedListener(new TaskListener.TaskFailedListener() {
					@Override
					public void onTaskFailed(Object sender, TaskException ex) {
						Log.e(TAG, "ex.getErrorCode()-->" + ex.getErrorCode()
								+ ", ex.getMessage()-->" + ex.getMessage());
						Toast.makeText(
								mActivity,
								mActivity.getString(R.string.video_upload_fail) + ": "
										+ ex.getMessage(), Toast.LENGTH_LONG)
								.show();

						// On failure the shade is reset and hidden and the thumbnail becomes
						// clickable again, so the user can act on it again.
						mViewUploadingShade.setProgress(0);
						mImageVideoThumbnail.setEnabled(true);
						mViewUploadingShade.setVisibility(View.GONE);
					}
				}).addProcessUpdateListener(
						new TaskListener.TaskProgressUpdatedListener() {
							@Override
							public void onTaskProgressUpdated(int totalSize, int currentSize) {
								// Upload share as a fraction; e.g. 512 of 2048 bytes gives 0.25,
								// which on a shade whose maximum is 100 becomes 25.
								double uploadPercent = (double) currentSize
										/ totalSize;
								Log.d(TAG, "uploadPercent-->" + uploadPercent);
								mViewUploadingShade.setProgress((int) (mViewUploadingShade.getMaxProgress() * uploadPercent));
							}
						}).doRequest(this);
		// The thumbnail stays disabled until the upload succeeds or fails, so it cannot be tapped
		// mid-upload.
		mImageVideoThumbnail.setEnabled(false);

		mViewUploadingShade.setVisibility(View.VISIBLE);
		mLayoutVideoUpload.setVisibility(View.VISIBLE);
	}

	private void endUploadVideo() {
		mImageVideoThumbnail.setEnabled(true);
		mViewUploadingShade.setVisibility(View.GONE);
	}

	/**
	 * The show button and the panel are kept in opposite states; the visibility check skips
	 * redundant updates.
	 */
	private void showStickPanel() {
		if (mStickerPanel.getVisibility() != View.VISIBLE) {
			mStickerPanel.setVisibility(View.VISIBLE);
			mBtnShowStickerPanel.setVisibility(View.GONE);
		}
	}

	private void hideStickPanel() {
		if (mStickerPanel.getVisibility() != View.GONE) {
			mStickerPanel.setVisibility(View.GONE);
			mBtnShowStickerPanel.setVisibility(View.VISIBLE);
		}
	}

	private void setVideoThumbnail() {
		MediaMetadataRetriever metaRetrv = new MediaMetadataRetriever();
		try {
			metaRetrv.setDataSource(App.RecordSavePath);
			// The frame is taken 300000 microseconds, i.e. 0.3 s, into the clip, using the frame
			// closest to that time rather than the nearest key frame.
			Bitmap currbit = metaRetrv.getFrameAtTime(300000, MediaMetadataRetriever.OPTION_CLOSEST);
			if (currbit != null) {
				mImageVideoThumbnail.setImageBitmap(currbit);
				mImageCardVideoThumbnail.setImageBitmap(currbit);
			}
		} catch (Exception e) {
			Log.e(TAG, "set video thumbnail exception-->" + e.toString());
		} finally {
			try {
				// The retriever is always released; any exception from release itself is
				// swallowed.
				metaRetrv.release();
			} catch (Exception e) {
			}
		}
	}

	private void showGuide() {
		// The guide overlay appears only once, while the saved counter is still 0 or below.
		int cnt = RuntimeContext.getSharedPreferences().getInt("external_guide_record", 0);
		if (cnt <= 0) {
			mGuideTopView.setVisibility(View.VISIBLE);
			mGuideView.setVisibility(View.VISIBLE);
			mGuideCardAllView.setVisibility(View.VISIBLE);
			mGuideBottomView.setVisibility(View.VISIBLE);
			// While the guide is up, tapping the thumbnail dismisses the guide instead of opening
			// video management.
			mImageVideoThumbnail.setOnClickListener(mGuideClickListener);

			// commit writes the flag synchronously, so the guide does not appear again even if the
			// process ends right after.
			RuntimeContext.getSharedPreferences().edit().putInt("external_guide_record", 1).commit();
		}
	}

	private void createVideoView() {
		// Nothing is built when the user has no video URL; otherwise any existing player is
		// removed before a new one is created.
		if (!TextUtils.isEmpty(UserInfo.getMyUserInfo().video_url)) {
			removeTextureView();

			mViewPlayerVideo = new PLVideoTextureView(mActivity);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mViewPlayerVideo.setLayoutParams(params);

			AVOptions options = new AVOptions();
			// Extra timeouts and the live-streaming flag are set only for URLs that
			// isLiveStreaming accepts.
			if (isLiveStreaming(UserInfo.getMyUserInfo().video_url)) {
				options.setInteger("timeout", 10 * 1000);
				options.setInteger("get-av-frame-timeout", 10 * 1000);
				options.setInteger("live-streaming", 1);
			}

			options.setInteger("mediacodec", 0);
			options.setInteger("start-on-prepared", 0);

			mViewPlayerVideo.setAVOptions(options);
			mViewPlayerVideo.setDisplayAspectRatio(2);
			// The player loops the profile video and is attached to the card container only after
			// start is called.
			mViewPlayerVideo.setLooping(true);
			mViewPlayerVideo.setVideoPath(UserInfo.getMyUserInfo().video_url);

			mViewPlayerVideo.start();

			mRootPlayVideo.addView(mViewPlayerVideo);
		}
	}

	private void playCardVideo() {
		// Without a player the thumbnail stays visible while a new player is built; with an
		// existing one the thumbnail is hidden.
		if (mViewPlayerVideo == null) {
			mImageCardVideoThumbnail.setVisibility(View.VISIBLE);
			createVideoView();
		} else {
			mImageCardVideoThumbnail.setVisibility(View.GONE);
		}

		mViewPlayerVideo.start();
	}

	private boolean isLiveStreaming(String videoPath) {
		return videoPath.startsWith("rtmp://")
				|| (videoPath.startsWith("http://") && videoPath.endsWith(".m3u8"))
				|| (videoPath.startsWith("http://") && videoPath.endsWith(".flv"));
	}

	private void removeTextureView() {
		// Removes the listener and stops playback before detaching the view, then clears the field
		// so createVideoView knows to build a new player.
		if (mViewPlayerVideo != null) {
			mViewPlayerVideo.setOnInfoListener(null);
			mViewPlayerVideo.stopPlayback();
			mViewPlayerVideo.setVideoPath("");
			mRootPlayVideo.removeView(mViewPlayerVideo);
			mViewPlayerVideo = null;
		}
	}

	// Configures the streamer and starts recording into a new temp mp4 file
	private void pushStream() {
		// The main picture is encoded at 480x640 and 15 fps with a bitrate of 1200; the mixer's
		// second picture is 108x192.
		int fps = 15;
		int bitrate = 1200;

		int mainwidth=480;
		int mainheight=640;
		int subwidth = 108;
		int subheight = 192;
		mXYStreamer.encoder_param_set(mainwidth, mainheight, fps, bitrate);
		mXYStreamer.av_mixer_set(1, 1, subwidth, subheight);
		mXYStreamer.audio_mute_set(0);
		mXYStreamer.pusher_mode_set(1, 0);//（video开关，audio开关）

		TempStorage tempStorage = new TempStorage("record","mp4");
		// A fresh temp mp4 path is stored in App.RecordSavePath before the streamer starts, so the
		// later thumbnail, cancel and upload steps all read this same file.
		App.RecordSavePath = tempStorage.getFile().getAbsolutePath();
		mXYStreamer.start(null, App.RecordSavePath);
	}

	//---------------显示引导-----------------------------
	View.OnClickListener mGuideClickListener = new View.OnClickListener() {
		// Hides all four guide overlays and gives thumbnail clicks back to this fragment's
		// onClick.
		@Override
		public void onClick(View v) {
			mGuideTopView.setVisibility(View.GONE);
			mGuideView.setVisibility(View.GONE);
			mGuideCardAllView.setVisibility(View.GONE);
			mGuideBottomView.setVisibility(View.GONE);
			mImageVideoThumbnail.setOnClickListener(RecordVideoFragment.this);
		}
	};

	/**
	 * These overlays cover the screen on first upload; a click on any of them goes to
	 * mGuideClickListener.
	 */
	@InjectView(R.id.guide_top_iv)  private ImageView mGuideTopView;
	@InjectView(R.id.guide_iv)  private ImageView mGuideView;
	@InjectView(R.id.guide_card_all_iv) private ImageView mGuideCardAllView;
	@InjectView(R.id.guide_card_bottom_iv) private ImageView mGuideBottomView;

}
