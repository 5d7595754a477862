/*
 * Holds no state; its constructor ignores the given context.
 */
package com.android.vhs.camera;

import android.content.Context;

public class MediaSession {

    public MediaSession(Context context) {
    }
}
