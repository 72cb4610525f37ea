/*
 * Reads screen metrics from the activity's default display and from the platform status_bar_height
 * dimension. Whether there is a navigation bar, and how tall it is, both come from the gap between
 * the real and the usable display height.
 */
package com.welnora.beautify.utils;

import android.app.Activity;
import android.graphics.Point;

/**
 * 屏幕尺寸、状态栏和导航栏高度
 */
public class ScreenUtil {

    /**
     * 屏幕真实尺寸（含导航栏），x 为宽，y 为高
     */
    public static Point getScreenRealSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension does not exist, and the height is then
        // reported as 0.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static boolean hasNavigationBar(Activity activity) {
        return getNavigationBarHeight(activity) > 0;
    }

    /**
     * 真实高度与可用高度之差
     */
    public static int getNavigationBarHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // For example, a real height of 1920 and a usable height of 1794 give 126.
        return getScreenRealSize(activity).y - size.y;
    }
}
