package com.android.vhs.camera;

import android.view.View;

/**
 * Forwards flash taps to toggleFlash, which flips the flash setting of the active camera.
 */
class FlashClickListener implements View.OnClickListener {

    private final RecordingActivity activity;

    FlashClickListener(RecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleFlash();
    }
}
