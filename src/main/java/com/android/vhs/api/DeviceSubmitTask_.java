/*
 * Concrete service that fills the two inherited preference fields once it is created, then runs
 * submitDevice for each intent it handles, without reading the intent's contents.
 */
package com.android.vhs.api;

import android.content.Intent;

import com.android.vhs.d.AlertPrefs;
import com.android.vhs.d.SettingsProvider;

public final class DeviceSubmitTask_
    extends DeviceSubmitTask
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        prefs = new SettingsProvider(this);
        alertState = new AlertPrefs(this);
    }

    @Override
    public void onHandleIntent(Intent intent)
    {
        submitDevice();
    }

}
