/*
 * Shows the prompt a user gets when invited to the game, with a cancel and a start button, and
 * closes it by itself after a timeout. Cancel or the timeout sends a reject request. Start sends
 * an agree request; if that succeeds, the shared TacitGameInfo status becomes OPEN and the
 * fragment fetches the first question. The delayed MSG_DISMISS set up in showTacitTipDialog is
 * removed by either button and by dismiss, so the automatic reject is sent only when the user does
 * nothing.
 */
package com.welnora.beautify.view;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

import com.mirovio.lib.task.TaskException;
import com.mirovio.lib.task.TaskListener;
import com.mirovio.lib.util.LLog;
import com.welnora.beautify.App;
import com.welnora.beautify.R;
import com.welnora.beautify.fragment.LiveFragment;
import com.welnora.beautify.model.TacitGameInfo;
import com.welnora.beautify.request.TacitAgreeTask;
import com.welnora.beautify.request.TacitRejectTask;

public class TacitInviteDialog implements App.HandlerCallback{



	// 关闭被邀请默契游戏对话框的时间，单位毫秒
	public static final int TIME_DIALOG_DISMISS = 1000
			* TacitGameInfo.getInstance().invitedWaitTime;

	// 关闭被邀请默契游戏对话框的消息
	public static final int MSG_DISMISS = 16;

	private LiveFragment mLiveFragment;

	private TwoButtonDialog mTwoButtonDialog;

	private App.AppHandler mHandler = new App.AppHandler(this);

	public TacitInviteDialog(LiveFragment liveFragment) {
		mLiveFragment = liveFragment;
	}

	/**
	 * info supplies only the title and detail text; every request reads its ids from the
	 * TacitGameInfo singleton instead.
	 */
	public void showTacitTipDialog(TacitGameInfo info) {
		mTwoButtonDialog = new TwoButtonDialog(mLiveFragment.getActivity());
		mTwoButtonDialog.showSubTitle(info.name, info.detail);
		mTwoButtonDialog.setLeftBtnStr(mLiveFragment.getString(R.string.cancel));
		mTwoButtonDialog.setRightBtnStr(mLiveFragment.getString(R.string.tacit_begin));
		// Back presses and outside touches can't close the prompt, so it ends only through a
		// button, the timeout or dismiss().
		mTwoButtonDialog.setCancelable(false);
		mTwoButtonDialog.setCanceledOnTouchOutside(false);
		mTwoButtonDialog.show();
		mTwoButtonDialog.setLeftBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendRejectRequest();//取消的话，返回服务器，进行拒绝命令
				mHandler.removeMessages(MSG_DISMISS);
			}
		});
		mTwoButtonDialog.setRightBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mHandler.removeMessages(MSG_DISMISS);
				if (mLiveFragment != null) {
					mLiveFragment.dismissBottomDialog();
				}
				TacitGameInfo info = TacitGameInfo.getInstance();
				new TacitAgreeTask(info.uid, info.peerUid, info.roundId)
						.addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {
					@Override
					public void onTaskFinished(Void result) {
						LLog.d("WBJ_TAG", "tacit agree onTaskFinished");
						// OPEN is set only after the server accepts; on failure the prompt is
						// already gone and the failure is only logged.
						TacitGameInfo.getInstance().status = TacitGameInfo.OPEN;
						if (mLiveFragment != null) {
							mLiveFragment.sendGetQuestionTask();
							mLiveFragment.showOrHideBottomBtns(View.GONE);
						}
					}
				}).addFailedListener(new TaskListener.TaskFailedListener() {
					@Override
					public void onTaskFailed(Object sender, TaskException e) {
						LLog.e("WBJ_TAG", "tacit agree fail");
					}
				}).doRequest(this);
			}
		});
		
		// The auto-close timer starts only after the dialog is shown.
		mHandler.sendEmptyMessageDelayed(MSG_DISMISS, TIME_DIALOG_DISMISS);
	}

	/**
	 * Closes the prompt and cancels the timer without sending a reject; after the first call the
	 * reference is null, so repeat calls do nothing.
	 */
	public void dismiss() {
		if (null != mTwoButtonDialog) {
			if (mTwoButtonDialog.isShowing()) {
				mTwoButtonDialog.dismiss();
			}

			mTwoButtonDialog = null;
			mHandler.removeMessages(MSG_DISMISS);
		}
	}

	@Override
	public void dispatchMessage(Message msg) {
		dismiss();//对话框消失
		sendRejectRequest();//自动取消了，返回服务器，进行拒绝命令
	}

	/**
	 * 关闭默契游戏被邀请对话框之后对后台发送拒绝请求
	 */
	private void sendRejectRequest() {
		TacitGameInfo info = TacitGameInfo.getInstance();
		LLog.d("WBJ_TAG", "uid-->" + info.uid + ", peerUid-->" + info.peerUid + ", roundId-->" + info.roundId);
		// The result of the reject is only logged, whether it succeeds or fails.
		new TacitRejectTask(info.uid, info.peerUid, info.roundId)
			.addFinishedListener(new TaskListener.TaskFinishedListener<Void>() {
				@Override
				public void onTaskFinished(Void result) {
					LLog.d("WBJ_TAG", "tacit reject onTaskFinished");
				}
			}).addFailedListener(new TaskListener.TaskFailedListener() {
				@Override
				public void onTaskFailed(Object sender, TaskException e) {
					LLog.e("WBJ_TAG", "tacit reject fail");
				}
			}).doRequest(this);
	}

}
