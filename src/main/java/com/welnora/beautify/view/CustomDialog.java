package com.welnora.beautify.view;

import android.content.Context;

/**
 * Dialog whose content view the caller sets.
 */
public class CustomDialog extends BaseDialog {

	public CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
