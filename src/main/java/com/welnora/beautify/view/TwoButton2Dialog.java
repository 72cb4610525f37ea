package com.welnora.beautify.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnora.beautify.R;

/**
 * Two-button dialog with a warning image on top and an optional edit box (account frozen, appeal).
 */
public class TwoButton2Dialog extends TwoButtonDialog {

	public TwoButton2Dialog(Context context) {
		super(context);
	}

	public void setWarningImage(int imgRes) {
		ImageView imageView = (ImageView) findViewById(R.id.iv_dialog_warning);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(imgRes);
	}

	public EditText getEditText() {
		return (EditText) findViewById(R.id.et_dialog_edit);
	}

	public void showEditView() {
		getEditText().setVisibility(View.VISIBLE);
	}
}
