/*
 * Delivers preview events to RecordingActivity on this handler's thread through a weak reference:
 * a refresh enables the record button, a texture is attached to the activity, and a boolean
 * reports whether the front camera is active. Messages arriving after the activity is collected
 * are ignored.
 */
package com.android.vhs.camera;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class PreviewHandler extends Handler {
    private WeakReference activityRef;

    PreviewHandler(RecordingActivity activity) {
        this.activityRef = new WeakReference(activity);
    }

    public void sendRefresh() {
        sendEmptyMessage(0);
    }

    public void sendTexture(SurfaceTexture texture) {
        sendMessage(obtainMessage(1, texture));
    }

    public void sendFrontState(boolean isFront) {
        // The flag is boxed into obj and unboxed again in handleMessage.
        sendMessage(obtainMessage(2, Boolean.valueOf(isFront)));
    }

    @Override
    public void handleMessage(Message msg) {
        RecordingActivity recordingActivity = (RecordingActivity) this.activityRef.get();
        if (recordingActivity != null) {
            switch (msg.what) {
                case 0:
                    recordingActivity.enableRecordButton();
                    break;
                case 1:
                    recordingActivity.attachSurfaceTexture((SurfaceTexture) msg.obj);
                    break;
                case 2:
                    recordingActivity.onFrontStateChanged(((Boolean) msg.obj).booleanValue());
                    break;
                // Codes other than 0 to 2 are never sent by this class and fail loudly.
                default:
                    throw new RuntimeException("Unknown message");
            }
            // The base handler sees only messages that were handled, and only while the activity
            // is still alive.
            super.handleMessage(msg);
        }
    }
}
