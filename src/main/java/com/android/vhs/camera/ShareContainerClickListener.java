/*
 * Forwards taps on the share overlay to playVideo, which opens the saved video in a viewer app.
 */
package com.android.vhs.camera;

import android.view.View;

class ShareContainerClickListener implements View.OnClickListener {

    private final RecordingActivity activity;

    ShareContainerClickListener(RecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.playVideo();
    }
}
