/*
 * Forwards import taps to importVideo, which opens a system picker for one video.
 */
package com.android.vhs.camera;

import android.view.View;

class ImportClickListener implements View.OnClickListener {

    private final RecordingActivity activity;

    ImportClickListener(RecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.importVideo();
    }
}
