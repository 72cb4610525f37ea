/*
 * Builds a two-button dialog from a fixed layout: the constructor inflates it and wires one shared
 * click handler to both buttons. Setters change the texts, and show or the static showDialog
 * helpers fill in the parts and display it. Text setters skip null arguments, so the layout's own
 * texts remain.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnora.beautify.R;

/**
 * Two-button dialog. A button without a listener only dismisses the dialog; a listener is read at
 * the click, so it may be set after show(), and it must dismiss the dialog itself.
 */
public class TwoButtonDialog extends BaseDialog {
	private TextView mTitle;
	private TextView mContent;
	private View mSubTitleLayout;
	private TextView mSubTitle;
	private TextView mSubDetail;
	private TextView mLeftBtn;
	private TextView mRightBtn;

	private DialogInterface.OnClickListener mLeftBtnListener = null;
	private DialogInterface.OnClickListener mRightBtnListener = null;

	public TwoButtonDialog(Context context) {
		super(context, R.style.customDialog);
		initUI();
	}

	/**
	 * 设置title，空的title不显示
	 */
	@Override
	public void setTitle(CharSequence titleStr) {
		if (!TextUtils.isEmpty(titleStr)) {
			mTitle.setText(titleStr);
			mTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置内容
	 */
	public void setContent(String contentStr) {
		if (contentStr != null) {
			mContent.setText(contentStr);
		}
	}

	/**
	 * 显示标题和灰色的说明，代替内容
	 */
	public void showSubTitle(String title, String detail) {
		// The content line is hidden, so text set through setContent no longer shows.
		mContent.setVisibility(View.GONE);
		mSubTitleLayout.setVisibility(View.VISIBLE);
		mSubTitle.setText(title);
		mSubDetail.setText(detail);
	}

	public void setLeftBtnStr(String leftStr) {
		if (leftStr != null) {
			mLeftBtn.setText(leftStr);
		}
	}

	public void setRightBtnStr(String rightStr) {
		if (rightStr != null) {
			mRightBtn.setText(rightStr);
		}
	}

	public void setLeftBtnListener(DialogInterface.OnClickListener listener) {
		mLeftBtnListener = listener;
	}

	/**
	 * The listener is called with which 0.
	 */
	public void setRightBtnListener(DialogInterface.OnClickListener listener) {
		mRightBtnListener = listener;
	}

	private void initUI() {
		setContentView(R.layout.customdialog_two_btn_dialog);
		mTitle = (TextView) findViewById(R.id.tv_dialog_title);
		mContent = (TextView) findViewById(R.id.tv_dialog_message);
		mSubTitleLayout = findViewById(R.id.ll_dialog_sub_title);
		mSubTitle = (TextView) findViewById(R.id.tv_dialog_sub_title);
		mSubDetail = (TextView) findViewById(R.id.tv_dialog_sub_detail);
		mLeftBtn = (TextView) findViewById(R.id.btn_dialog_left);
		mRightBtn = (TextView) findViewById(R.id.btn_dialog_right);

		View.OnClickListener btnListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The clicked view decides the side; the listener gets which 1 for the left button
				// and 0 for the right.
				boolean left = v == mLeftBtn;
				DialogInterface.OnClickListener listener = left ? mLeftBtnListener : mRightBtnListener;
				if (listener == null) {
					dismiss();
				} else {
					// The dialog itself is passed as the DialogInterface, so the listener can call
					// dismiss on it.
					listener.onClick(TwoButtonDialog.this, left ? 1 : 0);
				}
			}
		};
		mLeftBtn.setOnClickListener(btnListener);
		mRightBtn.setOnClickListener(btnListener);
	}

	/**
	 * 设置按钮并显示
	 */
	protected void show(String leftStr, String rightStr,
			DialogInterface.OnClickListener leftListener,
			DialogInterface.OnClickListener rightListener) {
		setLeftBtnStr(leftStr);
		setRightBtnStr(rightStr);
		// Null listeners are stored as they are, which makes that button just dismiss.
		setLeftBtnListener(leftListener);
		setRightBtnListener(rightListener);
		show();
	}

	/**
	 * 对dialog中的设置进行封装，左按钮只关闭对话框
	 */
	public static void showDialog(Context context, String content,
			String leftStr, String rightStr,
			DialogInterface.OnClickListener rightListener) {
		// A null title fails the isEmpty check in setTitle, so the title view is left unchanged.
		showDialog(context, null, content, leftStr, rightStr, null, rightListener);
	}

	/**
	 * 对dialog中的设置进行封装
	 */
	public static void showDialog(Context context, String title, String content,
			String leftStr, String rightStr,
			DialogInterface.OnClickListener leftListener,
			DialogInterface.OnClickListener rightListener) {
		// Each call builds a new dialog that is neither stored nor returned, so the caller cannot
		// reach it after it is shown.
		TwoButtonDialog dialog = new TwoButtonDialog(context);
		dialog.setTitle(title);
		dialog.setContent(content);
		// Goes through the protected show, which sets both texts and both listeners before
		// display.
		dialog.show(leftStr, rightStr, leftListener, rightListener);
	}
}
