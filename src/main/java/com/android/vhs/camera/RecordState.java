/*
 * Phases of the recording screen, from live preview through recording and processing to sharing
 * the result.
 */
package com.android.vhs.camera;

public enum RecordState {
    PREVIEW, RECORDING, PROCESSING, SHARE
}
