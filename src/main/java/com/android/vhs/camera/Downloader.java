/*
 * Copies a video from any readable Uri into a new entry in the shared video collection and returns
 * that entry's Uri. The entry gets an MP4 name that embeds the current time in milliseconds.
 */
package com.android.vhs.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Downloader {

    private final ContentResolver resolver;

    private Downloader(Context context) {
        resolver = context.getContentResolver();
    }

    public static Downloader getInstance(Context context) {
        return new Downloader(context.getApplicationContext());
    }

    public Uri save(Uri video) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "VHS_" + System.currentTimeMillis() + ".mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri saved = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Both streams close automatically, including when copying throws.
        try (InputStream in = resolver.openInputStream(video); OutputStream out = resolver.openOutputStream(saved)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks; read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return saved;
    }
}
