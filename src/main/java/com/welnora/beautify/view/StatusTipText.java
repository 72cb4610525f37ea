/*
 * Displays a centered white status message and can hide it after a delay through a handler
 * message. Each new non-empty message cancels any pending hide, replaces the overtime listener,
 * makes the view visible and, if asked, schedules MSG_DISMISS. When that message reaches
 * dispatchMessage, the view is hidden and the listener is told. Detaching from the window or
 * calling removeDismissMsg cancels the pending hide.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welnora.beautify.App;
import com.welnora.beautify.R;

public class StatusTipText extends TextView implements App.HandlerCallback {
	private static final int MSG_DISMISS = 10;

	public static final int UPLOAD_RESULT_STAY_TIME = 3000; // 上传结果文字提示的停留时间

	private App.AppHandler mHandler = new App.AppHandler(this);

	public StatusTipText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setGravity(Gravity.CENTER);

		final int pV = getResources().getDimensionPixelSize(R.dimen.indicator_right_padding);
		final int pH = getResources().getDimensionPixelSize(R.dimen.size_large);
		this.setPadding(pH, pV, pH, pV);
		this.setTextColor(getResources().getColor(R.color.white));
		this.setTextSize(18);
		this.setBackgroundResource(R.drawable.transmit_pic_tip_text_bg);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops a pending hide so it cannot fire on a view that is no longer attached.
		mHandler.removeMessages(MSG_DISMISS);
	}

	public void setTransmitStatus(String msg, boolean needDismiss) {
		// Uses the 3000 ms default and passes no listener, so this call also clears any overtime
		// listener set earlier.
		setTransmitStatus(msg, needDismiss, UPLOAD_RESULT_STAY_TIME, null);
	}

	public void setTransmitStatus(String msg, boolean needDismiss, int stayTime, OvertimeListener overtimeListener) {
		// Null or empty text is ignored entirely: the current text, any pending hide and the
		// listener stay as they were.
		if (!TextUtils.isEmpty(msg)) {
			mOvertimeListener = overtimeListener;
			// Cancelling first means only the latest timer counts. For example, two calls 1 s
			// apart, each with 3000 ms, hide the view 4 s after the first call.
			mHandler.removeMessages(MSG_DISMISS);
			this.setText(msg);
			if (this.getVisibility() != View.VISIBLE) {
				this.setVisibility(View.VISIBLE);
			}
			if (needDismiss) {
				mHandler.sendEmptyMessageDelayed(MSG_DISMISS, stayTime);
			}
		}
	}

	/**
	 * Hides at once without calling the overtime listener.
	 */
	public void removeDismissMsg() {
		this.setText("");
		this.setVisibility(View.GONE);
		mHandler.removeMessages(MSG_DISMISS);
	}

	private OvertimeListener mOvertimeListener;

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case MSG_DISMISS:
			this.setVisibility(View.GONE);
			// The listener is called only when the timed hide fires, not on removeDismissMsg.
			if (mOvertimeListener != null) {
				mOvertimeListener.dismiss();
			}
			break;
		default:
			break;
		}
	}

	public interface OvertimeListener {
		void dismiss();
	}
}
