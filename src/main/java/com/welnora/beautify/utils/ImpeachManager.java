package com.welnora.beautify.utils;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.welnora.beautify.R;
import com.welnora.beautify.view.OneButtonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the report-user dialogs. List rows come from the illegal_info_array resource.
 */
public class ImpeachManager {

    private static final String KEY_ARRAY_TITLE = "title";

    public static OneButtonDialog createImpeachDialog(Context context) throws Exception {
        OneButtonDialog rev = new OneButtonDialog(context);
        rev.setBottomBtnStr(context.getString(R.string.cancel));
        rev.setTitle(context.getString(R.string.impeach_the_user));
        rev.setContentTipTvStr(context.getString(R.string.impeach_tip));
        rev.setWarningImage(R.drawable.warning_top_angry);
        rev.setCommitButtonBg(R.drawable.bg_dialog_cancel);
        rev.showListView();
        String[] prosecuteArray = context.getResources().getStringArray(R.array.illegal_info_array);
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (String title : prosecuteArray) {
            Map<String, String> mapTitle = new HashMap<String, String>();
            // This key must match the from-array given to SimpleAdapter, so that each row's text
            // view receives its title.
            mapTitle.put(KEY_ARRAY_TITLE, title);
            data.add(mapTitle);
        }
        rev.setListAdapter(new SimpleAdapter(context, data, R.layout.dialog_listview_item, new String[]{KEY_ARRAY_TITLE}, new int[]{R.id.dialog_listview_item_tv}));
        rev.show();
        return rev;
    }

    /**
     * Maps a list position back to its text in the same array. A negative or too-large position
     * gives "" instead of throwing.
     */
    public static String getListViewItemByPst(Context context, int pst) {
        String[] prosecuteArray = context.getResources().getStringArray(R.array.illegal_info_array);
        if (pst >= 0 && pst < prosecuteArray.length) {
            return prosecuteArray[pst];
        } else {
            return "";
        }
    }

    public static void createFeedbackDialog(Context context) {
        OneButtonDialog rev = new OneButtonDialog(context);
        rev.setTitle(R.string.impeach_success);
        rev.setContent(context.getString(R.string.impeach_success_tip));
        rev.setWarningImage(R.drawable.warning_top_happay);
        rev.setBottomTipTvStr(context.getString(R.string.impeach_success_thank));
        rev.setBottomBtnStr(context.getString(R.string.i_know));
        rev.show();
    }
}
