/*
 * Forwards shutter taps to onCaptureClicked, which starts or stops recording depending on state.
 */
package com.android.vhs.camera;

import android.view.View;

class CaptureClickListener implements View.OnClickListener {

    private final RecordingActivity activity;

    CaptureClickListener(RecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onCaptureClicked();
    }
}
