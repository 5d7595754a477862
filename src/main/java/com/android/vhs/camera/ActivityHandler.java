/*
 * Relays recording events to RecordingActivity on this handler's thread, holding the activity only
 * through a weak reference so that a queued message does not keep a destroyed activity alive. Each
 * send method posts a message code that handleMessage maps back to one activity method, and
 * messages arriving after the activity has been collected are dropped silently.
 */
package com.android.vhs.camera;

import android.os.Handler;
import android.os.Message;

import com.android.vhs.a.EncodeCallback;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {
    /**
     * Cleared by the garbage collector once the activity is otherwise unreachable; handleMessage
     * checks for that.
     */
    WeakReference activityRef;

    ActivityHandler(RecordingActivity recordingActivity) {
        activityRef = new WeakReference(recordingActivity);
    }

    public void sendRecordingStarted() {
        sendEmptyMessage(1);
    }

    public void sendOrientationChanged(int newOrientationDegrees) {
        // The degrees travel in arg1; arg2 is an unused 0.
        sendMessage(obtainMessage(3, newOrientationDegrees, 0));
    }

    public void sendFileSaved(EncodeCallback encodeCallback) {
        sendMessage(obtainMessage(0, encodeCallback));
    }

    public void sendError(RuntimeException runtimeException) {
        sendMessage(obtainMessage(4, runtimeException));
    }

    public void sendRecordingStopped() {
        sendEmptyMessage(2);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        RecordingActivity recordingActivity = (RecordingActivity) this.activityRef.get();
        if (recordingActivity != null) {
            switch (message.what) {
                case 0:
                    // A message sent with a null callback still reaches onFileSaved, with null.
                    if (message.obj != null) {
                        recordingActivity.onFileSaved((EncodeCallback) message.obj);
                        return;
                    } else {
                        recordingActivity.onFileSaved(null);
                        return;
                    }
                case 1:
                    recordingActivity.renderFrame();
                    return;
                case 2:
                    recordingActivity.finishRecording();
                    return;
                case 3:
                    recordingActivity.applyOrientation(message.arg1);
                    return;
                case 4:
                    recordingActivity.showCameraError((RuntimeException) message.obj);
                    return;
                // Only codes 0 to 4 are sent by this class, so any other code means a message
                // posted from outside it.
                default:
                    throw new RuntimeException("Illegal msg");
            }
        }
    }
}
