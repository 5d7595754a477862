/*
 * Drives a camera screen that previews through a GL renderer, records to a temporary MP4, copies
 * the result into the shared video collection and offers sharing. state moves from PREVIEW to
 * RECORDING on a shutter tap and to PROCESSING when recording finishes. It then becomes SHARE on a
 * successful save, or returns to PREVIEW on failure. While a stop or save is under way,
 * activityDisabled makes onCaptureClicked ignore taps. The EncodeCallback methods receive the
 * recorder's result, and work posted between threads goes through activityHandler and
 * previewHandler. The camera is released in onPause and reopened in onResume.
 */
package com.android.vhs.camera;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vhs.AppHelper;
import com.android.vhs.a.EncodeCallback;
import com.android.vhs.api.DeviceSubmitTask_;
import com.android.vhs.c.VideoFile;
import com.android.vhs.c.VideoRecorder;
import com.android.vhs.d.SettingsProvider;
import com.android.vhs.gl.VhsRenderer;
import com.android.vhs.ui.CameraControls;
import com.retrocam.vhscam.vhs.camcorder.vintage.R;

import java.io.File;
import java.util.Locale;

public class RecordingActivity extends Activity implements EncodeCallback {

    private static final String TAG = RecordingActivity.class.getSimpleName();
    /**
     * Ties the picker's result in onActivityResult back to importVideo.
     */
    private static final int REQUEST_IMPORT = 1;

    final ActivityHandler activityHandler = new ActivityHandler(this);
    final PreviewHandler previewHandler = new PreviewHandler(this);
    OrientationListener orientationListener;
    private SurfaceTexture surfaceTexture;
    /**
     * Taken from elapsedRealtime, so the on-screen timer is unaffected by wall-clock changes.
     */
    private long recordingStartTime;

    MediaSession mediaSession;
    SettingsProvider settingsProvider;
    WindowManager windowManager;
    AppHelper helper;
    CameraController cameraController;
    Downloader downloader;
    VideoRecorder videoRecorder;

    String filePath;
    VideoFile videoInfo;
    /**
     * Both point at the saved collection entry; share and playVideo read shareUri.
     */
    Uri shareUri, downloadUri;
    RecordState state = RecordState.PREVIEW;
    boolean backCamera = true;
    /**
     * Torch choice is stored per camera, so switching cameras restores each camera's own setting.
     */
    boolean flashOnModeBack, flashOnModeFront, flashSwitchEnabled, camerasSwitchEnabled, hasImmersiveExperience, activityDisabled, orientationLocked;
    /**
     * Last angle applied to the buttons; updateOrientation drops repeats of it.
     */
    int frontCameraZoom, backCameraZoom, previousHandledOrientation;

    ViewGroup previewContainer;
    View shareOverlay, recordingPoint, placeholderView, zoomInView, reverseIndicator, zoomOutView, playbackFrame, decorRoot, recIndicator, overlayView, veil;
    LinearLayout switchesContainer, bottomButtonsContainer;
    ImageButton importButton, shutterButton, flashButton, shotsButton, switchCameraButton;
    TextView timerText, praiseLabel, statusText;
    GLSurfaceView playbackSurface, cameraSurface;
    CameraControls frontFlash;
    ProgressBar progressBar;
    SeekBar zoomSeekBar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        orientationListener = new OrientationListener(this);
        setContentView(R.layout.activity_recording);
        // Starts the check-in service on every creation of the screen, including recreation.
        startService(new Intent(this, DeviceSubmitTask_.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume surfaceTexture may still be null; startPreview then waits for
        // attachSurfaceTexture to supply it.
        openCamera();
        orientationListener.enable();
        cameraSurface.onResume();
    }

    @Override
    protected void onPause() {
        // An active recording is stopped before the camera is released, so the file is finalised
        // first. Shutter taps stay blocked until the save completes.
        if (state == RecordState.RECORDING) {
            activityDisabled = true;
            videoRecorder.stop(this, activityHandler);
        }
        cameraController.release();
        orientationListener.disable();
        cameraSurface.onPause();
        super.onPause();
    }

    // HasViews needs findViewById to return View.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    void setupViews() {
        // GLSurfaceView needs the ES 2 choice before setRenderer, and setRenderer may be called
        // only once.
        cameraSurface.setEGLContextClientVersion(2);
        cameraSurface.setRenderer(new VhsRenderer(previewHandler));
        // Stays disabled until enableRecordButton runs.
        shutterButton.setEnabled(false);
        PackageManager packageManager = getPackageManager();
        // The flash and camera-switch buttons appear only when the device reports the matching
        // hardware feature.
        flashSwitchEnabled = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        camerasSwitchEnabled = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        flashButton.setVisibility(flashSwitchEnabled ? VISIBLE : GONE);
        switchCameraButton.setVisibility(camerasSwitchEnabled ? VISIBLE : GONE);
        // A screen rebuilt with state SHARE shows the overlay again.
        shareOverlay.setVisibility(state == RecordState.SHARE ? VISIBLE : GONE);
        showLink();
    }

    void showLink() {
        // Follows the stored link flag, which defaults to false.
        praiseLabel.setVisibility(settingsProvider.link().get() ? VISIBLE : GONE);
    }

    void showAlert(Intent intent) {
        // Every dialog text comes from the intent's extras; with a null link, the positive button
        // only closes the dialog.
        final String link = intent.getStringExtra("link");
        new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra("title"))
                .setMessage(intent.getStringExtra("message"))
                .setPositiveButton(intent.getStringExtra("positiveButton"), (dialog, which) -> {
                    if (link != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    }
                })
                .setNegativeButton(intent.getStringExtra("negativeButton"), null)
                .show();
    }

    private void openCamera() {
        // Any RuntimeException, including open's no-matching-camera error, is passed to
        // activityHandler instead of escaping onResume or switchCamera.
        try {
            cameraController.open(backCamera);
            cameraController.startPreview(surfaceTexture);
            previewHandler.sendFrontState(!backCamera);
        } catch (RuntimeException e) {
            activityHandler.sendError(e);
        }
    }

    void attachSurfaceTexture(SurfaceTexture texture) {
        // Kept so later openCamera calls, after a switch or a resume, can restart the preview on
        // the same texture.
        surfaceTexture = texture;
        cameraController.startPreview(texture);
        placeholderView.setVisibility(GONE);
    }

    void enableRecordButton() {
        shutterButton.setEnabled(true);
    }

    void onFrontStateChanged(boolean isFront) {
        // Ends the switch feedback that switchCamera shows.
        reverseIndicator.setVisibility(GONE);
        boolean flashOn = isFront ? flashOnModeFront : flashOnModeBack;
        flashButton.setSelected(flashOn);
        // On the front camera, the flash setting only shows the frontFlash view. The hardware
        // torch is driven only on the back camera, and only when flash hardware exists.
        frontFlash.setVisibility(isFront && flashOn ? VISIBLE : GONE);
        if (!isFront && flashSwitchEnabled) {
            cameraController.setTorch(flashOn);
        }
    }

    void onCaptureClicked() {
        if (activityDisabled) {
            return;
        }
        if (state == RecordState.RECORDING) {
            // A tap during recording blocks further taps and stops the recorder; the result
            // returns through onVideoReady or onError.
            activityDisabled = true;
            stopEncoding();
            return;
        }
        try {
            // If start throws, the error is shown and state stays PREVIEW, because the updates
            // below are skipped.
            videoRecorder.start(cameraController.unlock());
        } catch (Exception e) {
            showCameraError(new RuntimeException(e));
            return;
        }
        filePath = videoRecorder.filePath;
        state = RecordState.RECORDING;
        // Locks the buttons at the rotation they had when recording began.
        orientationLocked = true;
        recordingStartTime = SystemClock.elapsedRealtime();
        activityHandler.sendRecordingStarted();
    }

    void renderFrame() {
        if (state != RecordState.RECORDING) {
            return;
        }
        recIndicator.setVisibility(VISIBLE);
        // Whole elapsed seconds; for example, 125 seconds prints as 02:05. Past 99 minutes, the
        // minute field simply widens.
        long seconds = (SystemClock.elapsedRealtime() - recordingStartTime) / 1000;
        timerText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        // finishRecording removes any pending message 1, which ends this ticking.
        activityHandler.sendEmptyMessageDelayed(1, 1000);
    }

    void finishRecording() {
        activityHandler.removeMessages(1);
        recIndicator.setVisibility(GONE);
        state = RecordState.PROCESSING;
        // Taps stay blocked until onFileSaved, while orientation tracking resumes.
        activityDisabled = true;
        orientationLocked = false;
        try {
            // Takes the camera back from the recorder; a failure is only logged, so the save can
            // still proceed.
            cameraController.reconnect();
        } catch (Exception e) {
            Log.e(TAG, "camera reconnect failed", e);
        }
    }

    @Override
    public void showProgressDialog() {
        // The spinner and veil stay until onFileSaved hides them.
        progressBar.setVisibility(VISIBLE);
        veil.setVisibility(VISIBLE);
    }

    @Override
    public void onVideoReady(File file) {
        // A file Uri lets recordings and imported content Uris share one saving path.
        videoInfo = new VideoFile(Uri.fromFile(file));
        finishSavingVideo();
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "recording failed", e);
        // A null callback tells onFileSaved to show the save error and return to PREVIEW.
        onFileSaved(null);
    }

    public void stopEncoding() {
        // Runs the stop synchronously on the caller's thread.
        videoRecorder.stop(this, activityHandler);
    }

    public void finishSavingVideo() {
        try {
            // sendFileSaved receives this screen on success and null on any failure, and
            // onFileSaved uses that to choose SHARE or PREVIEW.
            downloadUri = downloader.save(videoInfo.getUri());
            shareUri = downloadUri;
            activityHandler.sendFileSaved(this);
        } catch (Exception e) {
            Log.e(TAG, "saving failed", e);
            activityHandler.sendFileSaved(null);
        }
    }

    void onFileSaved(EncodeCallback callback) {
        progressBar.setVisibility(GONE);
        veil.setVisibility(GONE);
        // Re-enables taps in both outcomes.
        activityDisabled = false;
        if (callback != null) {
            state = RecordState.SHARE;
            shareOverlay.setVisibility(VISIBLE);
        } else {
            Toast.makeText(this, R.string.save_error, Toast.LENGTH_LONG).show();
            state = RecordState.PREVIEW;
        }
    }

    void updateOrientation(int degrees) {
        // Forwards only angles that differ from the last applied one, and never while recording.
        if (!orientationLocked && degrees != previousHandledOrientation) {
            activityHandler.sendOrientationChanged(degrees);
        }
    }

    void applyOrientation(int degrees) {
        for (View button : new View[] {flashButton, switchCameraButton, importButton, shutterButton, shotsButton}) {
            // Counter-rotates each button to keep its icon upright; an angle of 90 turns it to
            // -90.
            button.setRotation(-degrees);
        }
        previousHandledOrientation = degrees;
    }

    void showCameraError(RuntimeException e) {
        Log.e(TAG, "camera failed", e);
        Toast.makeText(this, R.string.camera_error, Toast.LENGTH_LONG).show();
        // Without a working camera the shutter stays off.
        shutterButton.setEnabled(false);
    }

    void switchCamera() {
        reverseIndicator.setVisibility(VISIBLE);
        // open releases the current camera first, so flipping the flag and reopening is enough.
        backCamera = !backCamera;
        openCamera();
    }

    void toggleFlash() {
        // Flips only the active camera's setting, then reapplies it through onFrontStateChanged.
        if (backCamera) {
            flashOnModeBack = !flashOnModeBack;
        } else {
            flashOnModeFront = !flashOnModeFront;
        }
        onFrontStateChanged(!backCamera);
    }

    void share() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }

    void playVideo() {
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(shareUri, "video/*"));
    }

    void newVideo() {
        // Returns to preview and leaves the saved video where it is.
        shareOverlay.setVisibility(GONE);
        state = RecordState.PREVIEW;
    }

    void importVideo() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_IMPORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a Uri starts a save; cancelled or empty results are
        // ignored.
        if (requestCode == REQUEST_IMPORT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            videoInfo = new VideoFile(data.getData());
            // Follows the same saving path as a recording, with taps blocked and progress shown.
            activityDisabled = true;
            showProgressDialog();
            finishSavingVideo();
        }
    }

    void openShots() {
        startActivity(new Intent(Intent.ACTION_VIEW, MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }
}
