package com.cylarel.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the screen's size, read once when the app starts.
 */
public class N_ScreenUtils {
    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
