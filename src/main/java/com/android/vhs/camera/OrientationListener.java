/*
 * Rounds the raw sensor orientation to the nearest quarter turn and passes it to
 * RecordingActivity, held through a weak reference.
 */
package com.android.vhs.camera;

import android.content.Context;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

class OrientationListener extends OrientationEventListener {
    WeakReference activityRef;

    public OrientationListener(Context context) {
        super(context);
        if (context instanceof RecordingActivity) {
            this.activityRef = new WeakReference(context);
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        RecordingActivity recordingActivity = (RecordingActivity) this.activityRef.get();
        // Unknown readings are skipped; 44 gives 89/90*90 = 0, 46 gives 90, and 350 wraps to 395 %
        // 360 = 35, then 0.
        if (!(orientation == ORIENTATION_UNKNOWN || recordingActivity == null)) {
            // round to the nearest multiple of 90 degrees
            recordingActivity.updateOrientation(((45 + orientation) % 360) / 90 * 90);
        }
    }
}
