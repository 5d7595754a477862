/*
 * Records camera video and audio into a new temporary MP4 under the app's external movies folder,
 * then reports the outcome through an EncodeCallback. start must come before stop, because stop
 * relies on the recorder and path that start set up. filePath stays public so callers can read the
 * path once start has returned.
 */
package com.android.vhs.c;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;

import com.android.vhs.a.EncodeCallback;
import com.android.vhs.camera.ActivityHandler;

import java.io.File;
import java.io.IOException;

public class VideoRecorder {

    private final Context context;
    private MediaRecorder recorder;
    public String filePath;

    private VideoRecorder(Context context) {
        this.context = context;
    }

    public static VideoRecorder getInstance(Context context) {
        return new VideoRecorder(context.getApplicationContext());
    }

    public void start(Camera camera) throws IOException {
        // createTempFile inserts a unique part between prefix and suffix, so successive recordings
        // never overwrite each other.
        File file = File.createTempFile("VHS_", ".mp4", context.getExternalFilesDir(Environment.DIRECTORY_MOVIES));
        filePath = file.getPath();
        recorder = new MediaRecorder();
        // MediaRecorder expects this order: sources, then output format, then encoders and output
        // file, then prepare, then start. A different order throws IllegalStateException.
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(filePath);
        recorder.prepare();
        recorder.start();
    }

    public void stop(EncodeCallback callback, ActivityHandler handler) {
        callback.showProgressDialog();
        RuntimeException error = null;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            error = e;
        }
        recorder.release();
        // The screen hears that recording stopped before it hears the result.
        handler.sendRecordingStopped();
        if (error == null) {
            callback.onVideoReady(new File(filePath));
        } else {
            callback.onError(error);
        }
    }
}
