/*
 * Builds a short, centred toast from the custom_toast layout, filling the title and showing or
 * hiding the second line by whether a sub-title was given.
 */
package com.welnora.beautify.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welnora.beautify.R;

/**
 * Centred toast with a title and an optional second line.
 */
public class CustomToast {

    public static void showToast(Context context, String title, String subTitle) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        ((TextView) toastRoot.findViewById(R.id.tv_toast_title)).setText(title);
        TextView subTitleTv = (TextView) toastRoot.findViewById(R.id.tv_toast_sub_title);
        // A null sub-title hides the second line.
        subTitleTv.setText(subTitle);
        subTitleTv.setVisibility(subTitle == null ? View.GONE : View.VISIBLE);
        // A Toast with a custom view needs setView; CENTER gravity with zero offsets puts it in
        // the middle of the screen.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();
    }
}
