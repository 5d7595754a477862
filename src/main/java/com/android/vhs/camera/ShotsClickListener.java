/*
 * Forwards taps to openShots, which shows the device's shared video collection.
 */
package com.android.vhs.camera;

import android.view.View;

class ShotsClickListener implements View.OnClickListener {

    private final RecordingActivity activity;

    ShotsClickListener(RecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openShots();
    }
}
