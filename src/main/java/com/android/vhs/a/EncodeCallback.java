/*
 * Callbacks a video producer uses to report progress, a finished file, or failure.
 */
package com.android.vhs.a;

import java.io.File;

public interface EncodeCallback {

    void showProgressDialog();

    void onVideoReady(File file);

    void onError(Exception e);
}
