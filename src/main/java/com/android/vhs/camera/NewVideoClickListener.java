/*
 * Forwards taps to newVideo, which hides the share overlay and returns to preview.
 */
package com.android.vhs.camera;

import android.view.View;

class NewVideoClickListener implements View.OnClickListener {

    private final RecordingActivity activity;

    NewVideoClickListener(RecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.newVideo();
    }
}
