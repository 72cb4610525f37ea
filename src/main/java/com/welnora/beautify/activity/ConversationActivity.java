/*
 * Hosts a one-to-one chat screen built on the RongIM kit. It reads the conversation type and
 * partner id from the launching URI, fetches the partner's profile, and uses it to fill a header
 * card and configure the embedded ConversationFragment. The profile's session status decides
 * whether the fragment's input is locked (1) or unlocked (0 or 2), and send and receive listeners
 * registered with RongIM update that status as messages flow. The static IS_FRONT flag, set in
 * onCreate and cleared in onDestroy, gates those listeners, and onDestroy unregisters all three
 * global listeners. A bottom popup menu offers the partner's profile and a block-and-delete
 * action, and a guide overlay is shown once per signed-in user.
 */
package com.welnora.beautify.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirovio.lib.RuntimeContext;
import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.Checker;
import com.mirovio.lib.util.InputMethodUtil;
import com.mirovio.lib.util.IntentUtil;
import com.welnora.beautify.App;
import com.welnora.beautify.IM.ConversationFragment;
import com.welnora.beautify.R;
import com.welnora.beautify.model.ConversationListItemInfo;
import com.welnora.beautify.model.SelectPersonInfo;
import com.welnora.beautify.model.UserInfo;
import com.welnora.beautify.permission.PermissionsActivity;
import com.welnora.beautify.permission.PermissionsChecker;
import com.welnora.beautify.request.DeleteMsgListItemTask;
import com.welnora.beautify.request.GetUserInfoByIDTask;
import com.welnora.beautify.request.SetConversationBlackTask;
import com.welnora.beautify.request.UpdateConversationStatusTask;
import com.welnora.beautify.view.AvatarView;
import com.welnora.beautify.view.TwoConversationDeleteButtonDialog;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Locale;

public class ConversationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared across instances; true from onCreate until onDestroy, and checked by the send and
	 * receive listeners before they change the session state.
	 */
	public static boolean IS_FRONT = false;

	private PopupWindow mSetPopView;
	private TextView mTitleTv;
	private TextView mBackTv;
	private TextView mTextTacitDegree; // 默契度
	private ImageView mImageView;
	private ImageView mMask;
	private View mMainView;
	private TextView mNameTv;
	private TextView mAgeTv;
	private TextView mConTv;
	private TextView mLocationTv;
	private ImageView mSexIv;
	private AvatarView mAvatarView;
	/**
	 * Null until the profile request succeeds; the send and receive listeners check for null
	 * before touching it.
	 */
	private SelectPersonInfo mPersonInfo;
	private Button mDataBtn;
	private View mRlProfile;
	private Conversation.ConversationType mConversationType;
	private String  mTargetId;
	/**
	 * Set when the date button launches the detail screen and cleared in onResume, so every tap
	 * handled by onClick is ignored while that launch is pending.
	 */
	private boolean entering = false;

	private View  mGuideView;
	/**
	 * Makes enterFragment do its work at most once, although both getIntentDate and the reconnect
	 * path call it.
	 */
	private boolean isFirstEnter = false;
	ConversationFragment fragment;
	
	private PermissionsChecker mPermissionsChecker; // 权限检测器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		Intent intent = getIntent();
		IS_FRONT = true;
		mTitleTv = (TextView) findViewById(R.id.tv_header_title);
		mTextTacitDegree = (TextView) findViewById(R.id.text_tacit_degree);
		mBackTv = (TextView) findViewById(R.id.tv_header_left_entry);
		mImageView = (ImageView) findViewById(R.id.iv_header_right_entry);
		mMask = (ImageView) findViewById(R.id.iv_mask);
		mMainView = findViewById(R.id.rl_main);
		mNameTv = (TextView) findViewById(R.id.tv_video_select_name);
		mAgeTv = (TextView) findViewById(R.id.tv_video_select_age);
		mConTv = (TextView) findViewById(R.id.tv_video_select_con);
		mLocationTv = (TextView) findViewById(R.id.tv_video_select_location);
		mSexIv = (ImageView) findViewById(R.id.tv_video_select_sex);
		mAvatarView = (AvatarView) findViewById(R.id.iv_avatar);
		mRlProfile = findViewById(R.id.rl_profile);
		mGuideView = findViewById(R.id.rl_guide);
		// The key is scoped by the current user's id and defaults to true, so the overlay appears
		// on a user's first visit; the flag is written false right away, so later visits skip it
		// even if the overlay was never tapped.
		if( RuntimeContext.getSharedPreferences().getBoolean(UserInfo.getMyUserInfo().userid + "_conversation_guide", true)){
			mGuideView.setVisibility(View.VISIBLE);
			mGuideView.setOnClickListener(this);
			RuntimeContext.getSharedPreferences().edit().putBoolean(UserInfo.getMyUserInfo().userid + "_conversation_guide", false).commit();
		}else{
			mGuideView.setVisibility(View.GONE);
		}
		mDataBtn = (Button) findViewById(R.id.btn_date);
		mNameTv.setOnClickListener(this);
		mAgeTv.setOnClickListener(this);
		mConTv.setOnClickListener(this);
		mLocationTv.setOnClickListener(this);
		mSexIv.setOnClickListener(this);
		mAvatarView.setOnClickListener(this);
		mRlProfile.setOnClickListener(this);
		mDataBtn.setOnClickListener(this);
		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		mTitleTv.setText("消息记录");
		initPopView();
		
		// Must run before isReconnect, because the reconnect path reuses mConversationType and
		// mTargetId set here.
		getIntentDate(intent);
		isReconnect(intent);
		mPermissionsChecker = new PermissionsChecker(this);
	}
	private void getIntentDate(Intent intent) {
		mTargetId =  intent.getData().getQueryParameter("targetId");
		mConversationType  = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.US));
		enterFragment(mConversationType,mTargetId);
	}

	/**
	 * The parameters shadow the fields of the same names, so the callbacks below capture these
	 * final parameter values.
	 */
	private void enterFragment(final Conversation.ConversationType mConversationType, final String mTargetId) {
		if(!isFirstEnter){
			isFirstEnter = true;
		fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
		// The target id must be a decimal integer; Integer.parseInt throws NumberFormatException
		// otherwise.
		GetUserInfoByIDTask getUserInfoByIDTask = new GetUserInfoByIDTask(Integer.parseInt(mTargetId));
		getUserInfoByIDTask.addFinishedListener(new TaskListener.TaskFinishedListener<SelectPersonInfo>() {
			@Override
			public void onTaskFinished(SelectPersonInfo info) {
				if(info!=null){
				mPersonInfo = info;
				// View updates are posted through runOnUiThread, so they happen on the UI thread
				// whichever thread delivers the task result.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mNameTv.setText(mPersonInfo.u_nick);
						// Age and constellation are shown or hidden together, keyed only on
						// whether the constellation is empty.
						if(Checker.isEmpty(mPersonInfo.u_constellation)){
							mAgeTv.setVisibility(View.GONE);
							mConTv.setVisibility(View.GONE);
						}else{
							mAgeTv.setVisibility(View.VISIBLE);
							mConTv.setVisibility(View.VISIBLE);
							mAgeTv.setText(mPersonInfo.u_age + "岁");
							mConTv.setText(mPersonInfo.u_constellation);
						}
						// 会话锁定
						if(info.session_status == 0 || info.session_status == 2) {
							// Status 0 and 2 unlock input and 1 locks it; any other value, such as
							// 3, leaves the fragment's current lock state unchanged.
							fragment.unLockEditText();
						} else if(info.session_status  == 1) {
							fragment.lockEditText();
						}
						// Enabled only when status is 1 and session_status is not 3; e.g. status 1
						// with session_status 3 disables it, and status 0 disables it whatever the
						// session value.
						mDataBtn.setEnabled(!(mPersonInfo.status != 1 || mPersonInfo.session_status == 3));
						mLocationTv.setText(mPersonInfo.u_distance);
						mSexIv.setBackgroundResource(mPersonInfo.u_sex == UserInfo.FEMALE ? R.drawable.ic_female : R.drawable.ic_male);
						mAvatarView.setImage(mPersonInfo.u_img);
						mRlProfile.setVisibility(View.VISIBLE);

						// 更新聊天窗口用户信息
						io.rong.imlib.model.UserInfo updateInfo = new io.rong.imlib.model.UserInfo(mTargetId, mPersonInfo.u_nick, Checker.isEmpty(mPersonInfo.u_img) ? Uri.parse("") : Uri.parse(mPersonInfo.u_img));
						RongIM.getInstance().refreshUserInfoCache(updateInfo);
						// This listener is global to RongIM and is cleared in onDestroy. A tap on
						// the partner's portrait opens the detail screen, a tap on one's own opens
						// RecordVideoActivity with request code 10020, which onActivityResult
						// answers by refreshing the adapter; any other user id is ignored.
						RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
							@Override
							public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, io.rong.imlib.model.UserInfo userInfo) {
								if (!userInfo.getUserId().equals(UserInfo.getMyUserInfo().userid)) {
									if (userInfo.getUserId().equals(mTargetId)) {
										DetailActivity.startDetailActivity(mPersonInfo);
									}
								} else {
									Intent intent = new Intent(ConversationActivity.this, RecordVideoActivity.class);
									IntentUtil.startActivityWrapper(ConversationActivity.this, intent, 10020);
								}
								return false;
							}

							@Override
							public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, io.rong.imlib.model.UserInfo userInfo) {
								return false;
							}

							@Override
							public boolean onMessageClick(Context context, View view, Message message) {
								return false;
							}

							@Override
							public boolean onMessageLinkClick(Context context, String s) {
								return false;
							}

							@Override
							public boolean onMessageLongClick(Context context, View view, Message message) {
								return false;
							}
						});
				
				Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(mConversationType.getName().toLowerCase()).appendQueryParameter("targetId", mTargetId).appendQueryParameter("session_status", "" + info.status).build();
				fragment.setUri(uri);
				
				Integer itemInfoKey = Integer.parseInt(mTargetId);
				// The badge appears only when a cached list entry exists for this partner with a
				// degree of at least 5; a degree of 4 keeps it hidden.
				if (ConversationListItemInfo.getInstance().mapBean.containsKey(itemInfoKey)) {
					final ConversationListItemInfo itemInfo = ConversationListItemInfo.getInstance().mapBean.get(itemInfoKey);
					if (itemInfo != null && itemInfo.tacit_degree >= 5) {
						mTextTacitDegree.setText(itemInfo.tacit_degree + "");
						mTextTacitDegree.setVisibility(View.VISIBLE);
						}
					}
				}
					
						});
				}
				
			}
		}).addFailedListener(new TaskListener.TaskFailedListener() {
			@Override
			public void onTaskFailed(Object o, TaskException ex) {
				// A failed profile fetch closes the screen.
				finish();
			}
		}).doRequest(this);
	    
		// onSend returns the message unchanged, so outgoing messages are not altered here.
		RongContext.getInstance().setOnSendMessageListener(new RongIM.OnSendMessageListener() {
			@Override
			public Message onSend(Message message) {
				return message;
			}

			@Override
			public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
				// A null error code means the send succeeded; only then, and only while the
				// session is still at status 0, is the server asked for the new status, which is
				// applied with the same lock rule as the profile.
				if(mPersonInfo != null && sentMessageErrorCode == null && IS_FRONT && mPersonInfo.session_status == 0) {
					UpdateConversationStatusTask task = new UpdateConversationStatusTask(Integer.parseInt(message.getTargetId()));
					task.addFinishedListener(new TaskListener.TaskFinishedListener<Integer>() {
						@Override
						public void onTaskFinished(Integer status) {
							mPersonInfo.session_status = status;
							if (status == 0 || status == 2) {
								fragment.unLockEditText();
							} else if (status == 1) {
								fragment.lockEditText();
							}
                        }
                    }).doRequest(this);
                }
                return false;
            }
        });
        // 会话解锁
		RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			@Override
			public boolean onReceived(Message message, int i) {
				// An incoming message from the chat partner while locked (1) changes the local state
				// to 2 and unlocks input. This runs on the UI thread because the callback may arrive
				// off it.
				if(IS_FRONT && mPersonInfo != null && mPersonInfo.session_status == 1 && mTargetId.equals(message.getTargetId())) {
					mPersonInfo.session_status = 2;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							fragment.unLockEditText();
						}
					});
				}
				
				return true;
			}
		});
	}
	}

	private void isReconnect(Intent intent) {
		// Read before the scheme check, with an empty string as the default when no token is
		// stored.
		String token = RuntimeContext.getSharedPreferences().getString("string_rong_token", "");
		// Only intents with the rong scheme go further; for others, enterFragment has already been
		// called from getIntentDate.
		if (intent == null || intent.getData() == null || !intent.getData().getScheme().equals("rong")) {
			return;
		}
		// A launch from a push always reconnects; otherwise a reconnect happens only when the
		// RongIM instance or its client is absent.
		if (intent.getData().getQueryParameter("isFromPush") != null && intent.getData().getQueryParameter("isFromPush").equals("true")) {
			reconnect(token);
		} else {
			if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
				reconnect(token);
			} else {
				enterFragment(mConversationType, mTargetId);
			}
		}
	}

	private void reconnect(String token) {
		// Connects only in the app's main process, found by comparing the package name with the
		// current process name.
		if (getApplicationInfo().packageName.equals(App.getCurProcessName(getApplicationContext()))) {
			// Only success has handling, which calls the guarded enterFragment.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {

				}

				@Override
				public void onSuccess(String s) {

					enterFragment(mConversationType, mTargetId);

				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

				}
			});
		}
	}

	/**
	 * The window is configured once here; its content is inflated fresh on each showSelectPop
	 * call, and the dismiss listener hides the mask whatever closes the popup.
	 */
	public void initPopView() {
		mSetPopView = new PopupWindow(this);
		mSetPopView.setBackgroundDrawable(new BitmapDrawable());
		mSetPopView.setFocusable(true);
		mSetPopView.setTouchable(true);
		mSetPopView.setOutsideTouchable(false);
		mSetPopView.setOnDismissListener(new poponDismissListener());
		mSetPopView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mSetPopView.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mSetPopView.setAnimationStyle(R.style.bottomStyle);
	}

	public void showSelectPop() {
		// The mask covers the screen while the popup is open and the keyboard is hidden so it does
		// not overlap the menu.
		mMask.setVisibility(View.VISIBLE);
		InputMethodUtil.hiddenInput(this, mTitleTv);
		View mainView = LayoutInflater.from(this).inflate(R.layout.alert_conversion_pop_menu_layout, null);
		Button btnProfile = (Button) mainView.findViewById(R.id.btn_conversion_profile);
		btnProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPopView.dismiss();
				DetailActivity.startDetailActivity(mPersonInfo);
			}
		});
		Button btnDel = (Button) mainView.findViewById(R.id.btn_conversion_del);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPopView.dismiss();
				// The first listener only closes the dialog; the second carries out the blocking.
				TwoConversationDeleteButtonDialog.showDialog(ConversationActivity.this, "确定要屏蔽并删除对方吗", "Ta将不能再向你发出文字消息或视频邀约", "取消", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {     //确定删除
						dialog.dismiss();
						// Blacklists the partner on the server, removes the local private
						// conversation, deletes the message-list entry, then closes; the requests
						// are fired without waiting for their results.
						SetConversationBlackTask task = new SetConversationBlackTask(Integer.parseInt(mTargetId));
						task.doRequest(this);
						RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, mTargetId, null);

                        new DeleteMsgListItemTask(mTargetId).doRequest(this);
						finish();
					}
				});

			}
		});
		Button btnCancle = (Button) mainView.findViewById(R.id.btn_cancel);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPopView.dismiss();
			}
		});
		mSetPopView.setContentView(mainView);
		mSetPopView.showAtLocation(mMainView, Gravity.BOTTOM, 0, 0);
		mSetPopView.update();
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			mMask.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// While entering is true, every click is dropped, including back, the guide overlay and
		// the menu button.
		if (!entering) {
			switch (v.getId()) {
			case R.id.tv_video_select_name:
			case R.id.tv_video_select_sex:
			case R.id.tv_video_select_age:
			case R.id.tv_video_select_con:
			case R.id.tv_video_select_location:
			case R.id.rl_profile:
			case R.id.iv_avatar:
				DetailActivity.startDetailActivity(mPersonInfo);
				break;
			case R.id.btn_date: // 去约会
				// 检查是否开启摄像头和录音权限
	            if (mPermissionsChecker.lacksPermissions(PermissionsActivity.MEDIA_PERMISSIONS)) {
	                Intent intent = new Intent(this, PermissionsActivity.class);
	                intent.putExtra("com.welnora.beautify.permission.extra_permission", PermissionsActivity.MEDIA_PERMISSIONS);
	                startActivityForResult(intent, 34);
	            } else {
	            	 // Set before the launch so further taps are ignored until onResume clears it.
	            	 entering = true;
					 DetailActivity.startDetailActivityToData(mPersonInfo);
	            }
				break;
			case R.id.rl_guide:
				mGuideView.setVisibility(View.GONE);
				break;
			case R.id.tv_header_left_entry:
				back();
				break;
			case R.id.iv_header_right_entry:
				showSelectPop();
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		entering = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared flag and the three global RongIM listeners, whose callbacks refer to
		// this activity's fields.
		IS_FRONT = false;
		RongIM.setConversationBehaviorListener(null);
		RongContext.getInstance().setOnSendMessageListener(null);
		RongIM.setOnReceiveMessageListener(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for request 10020 is acted on; the fragment's adapter is refreshed
		// after the recording screen returns.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 10020:  //修改语音视频后返回
				fragment.refreshAdapter();
				break;

			default:
				break;
			}
		}
	}

	private void back() {
		// Reports RESULT_OK to the caller and hides the keyboard before finishing.
		setResult(RESULT_OK);
		InputMethodUtil.hiddenInput(this, mTitleTv);
		finish();
	}
}
