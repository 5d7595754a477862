package com.introvd.base.utlisads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad and crash-report library, which can't be had: it only logs.
 */
public class CrashAll {

    private static final String TAG = CrashAll.class.getSimpleName();

    public static void init(Activity activity) {
        Log.d(TAG, "init");
    }

    public static void loadAndshow(Activity activity, String param) {
        Log.d(TAG, "loadAndshow " + param);
    }
}
