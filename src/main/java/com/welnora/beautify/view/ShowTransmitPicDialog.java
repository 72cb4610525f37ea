/*
 * Shows a picture in a full-screen dialog that the back key and outside touches do not cancel; the
 * built-in way for the user to close it is the close button. A picture arrives either as a path,
 * which Glide decodes asynchronously into a bitmap target, or as a ready bitmap. Both routes set
 * the image view and then call show(), so callers do not show the dialog themselves. Closing
 * dismisses first and then notifies the optional cancel listener.
 */
package com.welnora.beautify.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welnora.beautify.R;

/**
 * 这个对话框用以显示传输的图片
 */
public class ShowTransmitPicDialog extends Dialog implements View.OnClickListener {
	public static final String TAG = ShowTransmitPicDialog.class.getSimpleName();

	private ImageView mImageFore;

	public ShowTransmitPicDialog(Activity context) {
		super(context, R.style.DialogStyle);
		initDialog();
	}

	private void initDialog() {
		View dialogView = View.inflate(getContext(), R.layout.dialog_show_transmit_pic, null);
		setContentView(dialogView);

        final Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the
        // windows behind it. The assignment replaces whatever flags the attributes already held
        // rather than adding to them.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

		// With cancelable false, the back key does not dismiss the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		mImageFore = (ImageView) dialogView.findViewById(R.id.image_fore);
		View btnClose = dialogView.findViewById(R.id.btn_close_dialog);
		btnClose.setOnClickListener(this);
    }

    /**
     * A null or empty path is ignored and the dialog is left as it is. Otherwise show() happens
     * later, when Glide delivers the bitmap to mSimpleTarget, not during this call.
     */
    public void setImage(String path) {
    	if (!TextUtils.isEmpty(path)) {
	    	Glide.with(getContext())
					.load(path)
					.asBitmap()
					.into(mSimpleTarget);
    	}
    }

	public void setImage(Bitmap bitmap) {
		mImageFore.setImageBitmap(bitmap);
		show();
	}

	/**
	 * One target is shared by every path load. Glide ties a request to its target, so a new load
	 * into this target clears the earlier one and only the latest path reaches the view.
	 */
	private SimpleTarget mSimpleTarget = new SimpleTarget<Bitmap>() {
		@Override
		public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
			mImageFore.setImageBitmap(bitmap);
			show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close_dialog:
				// Dismissing comes before the callback, so the listener sees the dialog already
				// closed.
				dismiss();

				if (mOnClickCancelBtnListener != null) {
					mOnClickCancelBtnListener.onClickCancelBtn();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Optional; while it is null, the close button only dismisses.
	 */
	private OnClickCancelBtnListener mOnClickCancelBtnListener;

	public void setOnClickCancelBtnListener(OnClickCancelBtnListener onClickCancelBtnListener) {
		mOnClickCancelBtnListener = onClickCancelBtnListener;
	}

	public interface OnClickCancelBtnListener {
		void onClickCancelBtn();
	}
}
