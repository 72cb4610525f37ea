/*
 * showDialog builds a new dialog for the given context, fills its header with the title and the
 * grey content line, and then shows it with the two button labels and their listeners.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 屏蔽并删除会话的确认框：标题加灰色说明
 */
public class TwoConversationDeleteButtonDialog extends TwoButtonDialog {

	public TwoConversationDeleteButtonDialog(Context context) {
		super(context);
	}

	public static void showDialog(Context context, String title, String content,
			String leftStr, String rightStr,
			DialogInterface.OnClickListener leftListener,
			DialogInterface.OnClickListener rightListener) {
		TwoConversationDeleteButtonDialog dialog = new TwoConversationDeleteButtonDialog(context);
		// The header is filled before show is called, so the dialog appears complete.
		dialog.showSubTitle(title, content);
		dialog.show(leftStr, rightStr, leftListener, rightListener);
	}
}
