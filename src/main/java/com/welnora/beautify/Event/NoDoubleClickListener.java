/*
 * Drops any click arriving within 1000 ms of the last accepted one and passes the rest to
 * singleClick; lastTime is static, so separate listeners throttle each other.
 */
package com.welnora.beautify.Event;

import android.view.View;

public abstract class NoDoubleClickListener implements  View.OnClickListener {
    public static long lastTime = 0;

    public abstract void singleClick(View v);

    @Override
    public void onClick(View v) {
        if (!onDoubClick()){
            singleClick(v);
        }
    }

    public boolean onDoubClick(){
        boolean isDouble = false;
        if (System.currentTimeMillis() - lastTime < 1000){
            isDouble = true;
        }else {
            lastTime = System.currentTimeMillis();
        }

        return isDouble;
    }

}
