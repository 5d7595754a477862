/*
 * Forwards taps to share, which opens a chooser for the saved video.
 */
package com.android.vhs.camera;

import android.view.View;

class ShareClickListener implements View.OnClickListener {

    private final RecordingActivity activity;

    ShareClickListener(RecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.share();
    }
}
