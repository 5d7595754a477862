/*
 * Private shared preferences named AlertPrefs holding one long, lastAlertTime, which reads 0 until
 * it is first written; mode 0 is Context.MODE_PRIVATE.
 */
package com.android.vhs.d;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AlertPrefs
    extends SharedPreferencesHelper
{

    public AlertPrefs(Context context) {
        super(context.getSharedPreferences("AlertPrefs", 0));
    }

    public LongPrefField lastAlertTime() {
        return longField("lastAlertTime", 0L);
    }

}
