/*
 * Broadcast receiver that passes each intent to the recording screen, which builds an alert dialog
 * from the intent's extras.
 */
package com.android.vhs.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AlertReceiver extends BroadcastReceiver {

    private final RecordingActivity_ activity;

    AlertReceiver(RecordingActivity_ activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.showAlert(intent);
    }
}
