/*
 * Forwards each tap to switchCamera, which flips between the back and front cameras.
 */
package com.android.vhs.camera;

import android.view.View;

class CameraSwitchClickListener implements View.OnClickListener {

    private final RecordingActivity activity;

    CameraSwitchClickListener(RecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.switchCamera();
    }
}
