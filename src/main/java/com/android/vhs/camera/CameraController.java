/*
 * Owns at most one open legacy Camera at a time. open releases the current camera, then scans
 * camera ids for the first one facing the requested way, and throws if none matches. startPreview,
 * setTorch, unlock and reconnect act on that camera. release stops it and clears the field, so the
 * next open starts fresh.
 */
package com.android.vhs.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public class CameraController {

    /**
     * Null before the first successful open and after release.
     */
    Camera camera;

    public static CameraController getInstance(Context context) {
        return new CameraController();
    }

    public void open(boolean back) {
        release();
        int facing = back ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
                return;
            }
        }
        throw new RuntimeException("No camera facing " + facing);
    }

    public void startPreview(SurfaceTexture texture) {
        // Returns quietly until both a camera and a texture exist; whichever of openCamera and
        // attachSurfaceTexture arrives second starts the preview.
        if (camera == null || texture == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    public void setTorch(boolean on) {
        // Precondition: a camera must be open.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public Camera unlock() {
        // Unlocking lets MediaRecorder use the camera; reconnect takes it back for this process
        // afterwards.
        camera.unlock();
        return camera;
    }

    public void reconnect() throws IOException {
        if (camera != null) {
            camera.reconnect();
        }
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
