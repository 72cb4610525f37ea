/*
 * Builds the report dialogs: a one-button dialog listing the entries of a string-array resource, a
 * lookup that maps a tapped row back to its text, and a thank-you dialog. The list and the lookup
 * read the same array, so row positions match array indexes.
 */
package com.welnora.beautify.utils;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.welnora.beautify.R;
import com.welnora.beautify.view.OneButtonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImpeachManager {

    private static final String KEY_ARRAY_TITLE = "title";

    public static OneButtonDialog createImpeachDialog(Context context) throws Exception {
        OneButtonDialog dialog = new OneButtonDialog(context);
        dialog.setBottomBtnStr(context.getString(R.string.cancel));
        dialog.setTitle(context.getString(R.string.impeach_the_user));
        dialog.setContentTipTvStr(context.getString(R.string.impeach_tip));
        dialog.setWarningImage(R.drawable.warning_top_angry);
        dialog.setCommitButtonBg(R.drawable.bg_dialog_cancel);
        dialog.showListView();
        String[] prosecuteArray = context.getResources().getStringArray(R.array.illegal_info_array);
        // SimpleAdapter binds by key, so each entry is wrapped in a one-key map whose "title"
        // value goes to the row's text view.
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (String title : prosecuteArray) {
            Map<String, String> mapTitle = new HashMap<String, String>();
            mapTitle.put(KEY_ARRAY_TITLE, title);
            data.add(mapTitle);
        }
        dialog.setListAdapter(new SimpleAdapter(context, data, R.layout.dialog_listview_item, new String[]{KEY_ARRAY_TITLE}, new int[]{R.id.dialog_listview_item_tv}));
        dialog.show();
        return dialog;
    }

    /**
     * Returns the entry at position, or "" when position is outside the array. With five entries,
     * 4 gives the last one, and 5 or -1 give "".
     */
    public static String getListViewItemByPst(Context context, int position) {
        String[] prosecuteArray = context.getResources().getStringArray(R.array.illegal_info_array);
        if (position >= 0 && position < prosecuteArray.length) {
            return prosecuteArray[position];
        } else {
            return "";
        }
    }

    public static void createFeedbackDialog(Context context) {
        OneButtonDialog dialog = new OneButtonDialog(context);
        dialog.setTitle(R.string.impeach_success);
        dialog.setContent(context.getString(R.string.impeach_success_tip));
        dialog.setWarningImage(R.drawable.warning_top_happay);
        dialog.setBottomTipTvStr(context.getString(R.string.impeach_success_thank));
        dialog.setBottomBtnStr(context.getString(R.string.i_know));
        dialog.show();
    }
}
