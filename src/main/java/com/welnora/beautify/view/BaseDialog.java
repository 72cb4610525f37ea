package com.welnora.beautify.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs: a Dialog shown with the given theme.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
}
