// Stand-in for uCrop (com.yalantis.ucrop), which no registry here serves: only the members this app calls.
package com.yalantis.ucrop.util;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Converts dp to pixels, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
