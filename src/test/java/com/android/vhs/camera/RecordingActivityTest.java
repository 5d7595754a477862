/*
 * Robolectric tests that drive the recording screen through clicks, lifecycle calls and an
 * ApiServer, then check state, views, started intents and stored preferences. After actions the
 * tests call idle to run queued work, and waitFor polls for conditions reached on other threads.
 * tearDown stops the server whenever a test created one.
 */
package com.android.vhs.camera;

import static com.android.vhs.camera.StartApp.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.android.vhs.api.ApiException;
import com.android.vhs.api.ApiResponse;
import com.android.vhs.api.DeviceSubmitTask_;
import com.android.vhs.d.AlertPrefs;
import com.android.vhs.f.AppPrefs;
import com.android.vhs.stub.ApiServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.retrocam.vhscam.vhs.camcorder.vintage.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    /**
     * A field initializer, so JUnit builds a fresh screen for each test method.
     */
    RecordingActivity_ activity = StartApp.startScreen();
    ApiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times, sleeping 10 ms and idling between checks, so it gives up after
        // about five seconds and then fails the assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Clicks, runs queued work, and returns the next activity the screen started, or null if there
     * was none.
     */
    Intent click(View view) {
        view.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsWithBackCameraPreviewAndCheckIn() {
        // onCreate must have started the check-in service, and camera id 0 must be the last one
        // opened.
        assertEquals(DeviceSubmitTask_.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.shutterButton.isEnabled());
        assertEquals(View.GONE, activity.placeholderView.getVisibility());
        // With taps disabled, a shutter click must leave the state at PREVIEW.
        activity.activityDisabled = true;
        click(activity.shutterButton);
        assertEquals(RecordState.PREVIEW, activity.state);
    }

    @Test
    public void recordsSavesSharesAndKeepsItOnRecreation() throws Exception {
        click(activity.shutterButton);
        assertEquals(View.VISIBLE, activity.recIndicator.getVisibility());
        // Right after recording starts, the timer must read 00:00.
        assertEquals("00:00", activity.timerText.getText().toString());
        click(activity.shutterButton);
        // Stopping and saving finish asynchronously, so the test polls until SHARE.
        waitFor(() -> activity.state == RecordState.SHARE);
        assertEquals(View.VISIBLE, activity.shareOverlay.getVisibility());
        assertTrue(activity.shareUri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));

        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = click(activity.findViewById(R.id.share)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.shareUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        Intent play = click(activity.shareOverlay);
        assertEquals(activity.shareUri, play.getData());

        // A screen rebuilt from the saved bundle must keep the share Uri and the visible overlay.
        Bundle saved = new Bundle();
        activity.onSaveInstanceState(saved);
        RecordingActivity_ recreated = Robolectric.buildActivity(RecordingActivity_.class).setup(saved).get();
        assertEquals(activity.shareUri, recreated.shareUri);
        assertEquals(View.VISIBLE, recreated.shareOverlay.getVisibility());

        click(activity.findViewById(R.id.new_video));
        assertEquals(RecordState.PREVIEW, activity.state);
        assertEquals(View.GONE, activity.shareOverlay.getVisibility());
    }

    @Test
    public void importsPickedVideoOrShowsFailure() throws Exception {
        Intent pick = click(activity.importButton);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://gallery/video/1");
        // Only this Uri has readable content; the second pick below has none, so its save must
        // fail with the save error.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1}));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> activity.state == RecordState.SHARE);

        // Returns to PREVIEW so the second import starts from preview.
        activity.newVideo();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/video/2")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.save_error), ShadowToast.getTextOfLatestToast());
        assertEquals(RecordState.PREVIEW, activity.state);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void opensGalleryVideos() {
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, click(activity.shotsButton).getData());
    }

    @Test
    public void switchesCameraAndFlashOfEach() {
        click(activity.flashButton);
        assertTrue(activity.flashButton.isSelected());
        // Turning the flash on with the back camera must switch the hardware torch on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.cameraController.camera.getParameters().getFlashMode());
        // performClick without idle lets the test see the indicator before queued work hides it.
        activity.switchCameraButton.performClick();
        assertEquals(View.VISIBLE, activity.reverseIndicator.getVisibility());
        idle();
        assertEquals(View.GONE, activity.reverseIndicator.getVisibility());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera has its own flash setting, still off; turning it on must show the
        // frontFlash view.
        assertFalse(activity.flashButton.isSelected());
        click(activity.flashButton);
        assertEquals(View.VISIBLE, activity.frontFlash.getVisibility());
    }

    @Test
    public void turnsButtonsUnlessRecording() {
        // An angle of 80 must be handled as 90, giving -90. Once recording, a turn to 180 must
        // leave the rotation unchanged.
        activity.orientationListener.onOrientationChanged(80);
        idle();
        assertEquals(-90f, activity.shutterButton.getRotation(), 0);
        click(activity.shutterButton);
        activity.orientationListener.onOrientationChanged(180);
        idle();
        assertEquals(-90f, activity.shutterButton.getRotation(), 0);
    }

    @Test
    public void showsCameraError() {
        // With no camera info registered, open throws; the new screen must show the camera error
        // and disable the shutter.
        ShadowCamera.clearCameraInfo();
        RecordingActivity_ noCamera = Robolectric.buildActivity(RecordingActivity_.class).setup().get();
        idle();
        assertEquals(noCamera.getString(R.string.camera_error), ShadowToast.getTextOfLatestToast());
        assertFalse(noCamera.shutterButton.isEnabled());
    }

    @Test
    public void activatedDeviceIsLinkedAndAlertedOnce() throws Exception {
        // Reads the stored device id so the server can be set up to treat this device as known.
        String id = JsonParser.parseString(AppPrefs.getInstance(activity).getDeviceInfo()).getAsJsonObject().get("id").getAsString();
        JsonObject alert = new JsonObject();
        alert.addProperty("title", "News");
        alert.addProperty("actionTitle", "Open");
        alert.addProperty("linkURL", "https://example.com/vhs");
        // The server accepts this id and returns an alert whose title and link the dialog must
        // show.
        server = new ApiServer(Collections.singleton(id), alert);
        StartApp.checkIn(activity);
        assertTrue(activity.settingsProvider.link().get());
        assertEquals(View.VISIBLE, activity.praiseLabel.getVisibility());
        // Showing the alert must store a positive lastAlertTime.
        assertTrue(new AlertPrefs(activity).lastAlertTime().get() > 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("News", shadowOf(dialog).getTitle().toString());
        assertEquals(Uri.parse("https://example.com/vhs"), click(dialog.getButton(AlertDialog.BUTTON_POSITIVE)).getData());

        // A second check-in must not show another dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        StartApp.checkIn(activity);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void unknownDeviceIsNotLinkedAndRequestCarriesVersions() throws Exception {
        // The server knows only another id, so this device must end up unlinked.
        server = new ApiServer(Collections.singleton("another-device"), null);
        activity.praiseLabel.setVisibility(View.VISIBLE);
        StartApp.checkIn(activity);
        assertEquals(View.GONE, activity.praiseLabel.getVisibility());
        assertFalse(activity.settingsProvider.link().get());
        // The submitted form must carry the app version, OS version, language and locale.
        assertEquals("1.0.0", server.lastForm.get("appVersion"));
        assertEquals("Android:" + Build.VERSION.RELEASE, server.lastForm.get("osVersion"));
        assertEquals("en", server.lastForm.get("lang"));
        assertEquals("en_US", server.lastForm.get("locale"));
    }

    @Test
    public void unreachableServerStoresAndBroadcastsNothing() {
        // No server is created here, so the check-in fails; the label must stay as it was and the
        // link key must not be written at all.
        activity.praiseLabel.setVisibility(View.VISIBLE);
        StartApp.checkIn(activity);
        assertEquals(View.VISIBLE, activity.praiseLabel.getVisibility());
        assertFalse(activity.settingsProvider.link().exists());
    }

    @Test
    public void responseMustBeObjectAndMissingMembersAreEmpty() throws Exception {
        // An explicit null must read like a missing key, a missing int must read as 0, and a
        // top-level array must be rejected.
        JsonObject json = new ApiResponse("{\"a\":null}").getJson();
        assertEquals(0, ApiResponse.getInt(json, "b"));
        assertNull(ApiResponse.getObject(json, "a"));
        assertThrows(ApiException.class, () -> new ApiResponse("[1]"));
    }
}
