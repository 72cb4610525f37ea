package com.welnora.beautify.Interface;

import android.view.View;

/**
 * Supplies the view to display for a given item position.
 */
public interface OnCreateItemViewListener {
    public View getItemView(int position);
}
