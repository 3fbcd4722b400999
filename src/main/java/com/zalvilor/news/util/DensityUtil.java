/*
 * Scales a dp length by the display density factor, which is read from the resources on each call.
 */
package com.zalvilor.news.util;

import android.content.Context;

/**
 * Converts between density-independent pixels and pixels.
 */
public class DensityUtil {

    /**
     * The pixel length of dip on this screen, e.g. 1dp is 3px at density 3.0.
     */
    public static float dipToPx(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
