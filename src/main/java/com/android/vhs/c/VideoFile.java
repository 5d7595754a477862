/*
 * Keeps a Uri as a string so it can be serialized, and re-parses it on every read.
 */
package com.android.vhs.c;

import android.net.Uri;

import java.io.Serializable;

public class VideoFile implements Serializable {

    private final String uri;

    public VideoFile(Uri uri) {
        this.uri = uri.toString();
    }

    public Uri getUri() {
        return Uri.parse(uri);
    }
}
