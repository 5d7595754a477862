/*
 * Broadcast receiver that, for any intent, makes the recording screen re-read the stored link flag
 * and show or hide its label.
 */
package com.android.vhs.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PrefsUpdateReceiver extends BroadcastReceiver {

    private final RecordingActivity_ activity;

    PrefsUpdateReceiver(RecordingActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showLink();
    }
}
