/*
 * Starts the recording activity under Robolectric and reports its state. startScreen registers two
 * cameras and a flash, builds the activity, feeds its preview handler a texture and a refresh,
 * then drains the main looper. checkIn runs the service the activity started and drains the looper
 * again, so start prints state only after both have run.
 */
package com.android.vhs.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.android.vhs.api.DeviceSubmitTask_;
import com.android.vhs.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

/**
 * Starts the app against the stand-in server and prints the screen. Not a test: mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Gives the screen what a device would: cameras, a flash and the GL thread's texture. */
    static RecordingActivity_ startScreen() {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        packageManager.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // Facing 0 and 1 are CAMERA_FACING_BACK and CAMERA_FACING_FRONT, each registered as the
        // camera id of the same number.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        RecordingActivity_ activity = Robolectric.buildActivity(RecordingActivity_.class).setup().get();
        // Posts by hand what the renderer's onSurfaceCreated sends from the GL thread; the queued
        // messages are handled only when idle() drains the main looper.
        activity.previewHandler.sendTexture(new SurfaceTexture(0));
        activity.previewHandler.sendRefresh();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void checkIn(RecordingActivity_ activity) {
        // Robolectric starts no services itself, so this peeks at the queued intent, leaving it
        // queued, and runs handleIntent on this thread.
        Robolectric.buildIntentService(DeviceSubmitTask_.class, shadowOf(activity).peekNextStartedService()).create().handleIntent();
        idle();
    }

    @Test
    public void start() throws Exception {
        // Stopped in finally, so its port is freed even when startup or check-in throws.
        ApiServer server = new ApiServer(Collections.emptyList(), null);
        try {
            RecordingActivity_ activity = startScreen();
            checkIn(activity);
            System.out.println("Recording screen: record button enabled " + activity.shutterButton.isEnabled()
                    + ", link stored " + activity.settingsProvider.link().get()
                    + ", praise label shown " + (activity.praiseLabel.getVisibility() == View.VISIBLE));
        } finally {
            server.stop();
        }
    }
}
