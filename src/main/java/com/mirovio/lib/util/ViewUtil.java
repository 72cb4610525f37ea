/*
 * Converts dp to pixels, rounding by adding 0.5: 8dp at density 2.75 gives 22.5, truncated to 22.
 */
package com.mirovio.lib.util;

import com.mirovio.lib.RuntimeContext;

public class ViewUtil {

    public static int dip2px(float dp) {
        return (int) (dp * RuntimeContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
