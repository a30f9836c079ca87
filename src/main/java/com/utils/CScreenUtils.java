/*
 * Holds one process-wide device type, MOBILE_DEVICE until SetDeviceType changes it, and converts
 * between dp and pixels using the display density.
 */
package com.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

public class CScreenUtils {

    public static final int MOBILE_DEVICE = 0;
    public static final int TABLET_DEVICE = 1;
    /**
     * Static, so all callers share one value; SetDeviceType stores any int without checking it.
     */
    private static int m_nDeviceType = MOBILE_DEVICE;


    public static void SetDeviceType(int nDeviceType) {
        Log.d("SCreenUtils", "DEvice type is " + nDeviceType);
        m_nDeviceType = nDeviceType;
    }


    public static int GetDeviceType() {
        return m_nDeviceType;
    }

    public static float convertDpToPixel(float dp, Context oContext) {
        Resources resources = oContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale factor, so at 480 dpi, 10 dp gives 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    // Convert pixel to dp
    public static float convertPixelsToDp(float px, Context oContext) {
        Resources resources = oContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
