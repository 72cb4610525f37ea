package com.welnora.beautify.Interface;

/**
 * Callback that receives the position of the newly selected page.
 */
public interface OnItemPageSelectListener {
    public void pageSelect(int position);
}
