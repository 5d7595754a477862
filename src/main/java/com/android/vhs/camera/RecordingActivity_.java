/*
 * Extends RecordingActivity with its wiring: it creates collaborators, restores and saves instance
 * state under fixed bundle keys, binds view fields and click listeners once content is set, and
 * listens for alert and preference-update broadcasts. onCreate makes eventHub the current
 * view-change notifier while setup and the parent's onCreate run, so a setContentView call made
 * there triggers onViewChanged, and then puts back the previous notifier. Callbacks that may come
 * from other threads are posted to the main looper, encoding work goes to BackgroundExecutor, and
 * both receivers registered during setup are unregistered in onDestroy.
 */
package com.android.vhs.camera;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vhs.AppHelper;
import com.android.vhs.c.VideoFile;
import com.android.vhs.d.SettingsProvider;
import com.android.vhs.ui.CameraControls;
import com.introvd.base.utlisads.CrashAll;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.io.File;

public final class RecordingActivity_
    extends RecordingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notified after every setContentView overload; this activity registers as its listener during
     * setupActivity.
     */
    private final OnViewChangedNotifier eventHub = new OnViewChangedNotifier();
    private final IntentFilter alertFilter = new IntentFilter();
    private final BroadcastReceiver alertReceiver = new AlertReceiver(this);
    private final IntentFilter prefsFilter = new IntentFilter();
    private final BroadcastReceiver prefsUpdateReceiver = new PrefsUpdateReceiver(this);
    /**
     * Bound to the main looper in the constructor, so posted callbacks run on the UI thread.
     */
    private Handler mainHandler;

    public RecordingActivity_()
    {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void setupActivity(Bundle bundle)
    {
        // Everything here runs before super.onCreate, so the parent's onCreate already sees these
        // collaborators and the restored fields.
        mediaSession = new MediaSession(this);
        settingsProvider = new SettingsProvider(this);
        // Registration goes to whichever notifier is current, which during onCreate is eventHub.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        helper = AppHelper.getInstance(this);
        cameraController = CameraController.getInstance(this);
        downloader = Downloader.getInstance(this);
        videoRecorder = com.android.vhs.c.VideoRecorder.getInstance(this);
        restoreState(bundle);
        // requestWindowFeature must come before setContentView, which is why it runs before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The actions match the broadcasts sent by DeviceSubmitTask, delivered through
        // LocalBroadcastManager within this process only.
        alertFilter.addAction("com.android.vhs.api.DeviceService.ACTION_ALERT_RECEIVED");
        LocalBroadcastManager.getInstance(this).registerReceiver(alertReceiver, alertFilter);
        prefsFilter.addAction("com.android.vhs.api.DeviceService.ACTION_PREFS_UPDATE_FINISHED");
        LocalBroadcastManager.getInstance(this).registerReceiver(prefsUpdateReceiver, prefsFilter);
    }

    private void restoreState(Bundle bundle)
    {
        // The bundle is null on a fresh launch, and the fields then keep their initial values.
        if(bundle != null)
        {
            // Each key must match the one written in onSaveInstanceState; renaming only one side
            // silently drops that value on restore.
            filePath = bundle.getString("filePath");
            videoInfo = (VideoFile)bundle.getSerializable("videoInfo");
            frontCameraZoom = bundle.getInt("frontCameraZoom");
            backCameraZoom = bundle.getInt("backCameraZoom");
            flashOnModeBack = bundle.getBoolean("flashOnModeBack");
            camerasSwitchEnabled = bundle.getBoolean("camerasSwitchEnabled");
            flashOnModeFront = bundle.getBoolean("flashOnModeFront");
            shareUri = bundle.getParcelable("shareUri");
            backCamera = bundle.getBoolean("backCamera");
            state = (RecordState)bundle.getSerializable("state");
            hasImmersiveExperience = bundle.getBoolean("hasImmersiveExperience");
            downloadUri = bundle.getParcelable("downloadUri");
            flashSwitchEnabled = bundle.getBoolean("flashSwitchEnabled");
            activityDisabled = bundle.getBoolean("activityDisabled");
            previousHandledOrientation = bundle.getInt("previousHandledOrientation");
            orientationLocked = bundle.getBoolean("orientationLocked");
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // A lookup yields null when the current layout lacks that id, which is why listeners below
        // are attached only to views that were found.
        previewContainer = (ViewGroup)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.cameras_container);
        shareOverlay = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.share_container);
        recordingPoint = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.recording_point);
        switchesContainer = (LinearLayout)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.switches_container);
        importButton = (ImageButton)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.import_from_gallery);
        shutterButton = (ImageButton)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.camera_capture_button);
        timerText = (TextView)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.recording_time);
        placeholderView = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.camera_placeholder);
        bottomButtonsContainer = (LinearLayout)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.bottom_buttons_container);
        playbackSurface = (GLSurfaceView)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.video_texture);
        cameraSurface = (GLSurfaceView)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.camera_texture);
        praiseLabel = (TextView)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.praise);
        flashButton = (ImageButton)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.flash_switch);
        frontFlash = (CameraControls)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.front_flash);
        zoomInView = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.plus);
        shotsButton = (ImageButton)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.shots_button);
        progressBar = (ProgressBar)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.processing_progress);
        reverseIndicator = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.camera_reverse_indicator);
        zoomOutView = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.minus);
        playbackFrame = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.video_container);
        switchCameraButton = (ImageButton)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.cameras_switch);
        decorRoot = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.container);
        statusText = (TextView)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.camera_rec_label);
        recIndicator = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.recording_indicator);
        zoomSeekBar = (SeekBar)hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.zoom_value);
        overlayView = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.zoom_container);
        veil = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.veil);
        if(importButton != null)
            importButton.setOnClickListener(new ImportClickListener(this));
        if(switchCameraButton != null)
            switchCameraButton.setOnClickListener(new CameraSwitchClickListener(this));
        // The share and new-video views have no fields; they are looked up only to attach
        // listeners.
        View view = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.share);
        if(view != null)
            view.setOnClickListener(new ShareClickListener(this));
        if(shareOverlay != null)
            shareOverlay.setOnClickListener(new ShareContainerClickListener(this));
        if(flashButton != null)
            flashButton.setOnClickListener(new FlashClickListener(this));
        View view1 = hasViews.findViewById(com.retrocam.vhscam.vhs.camcorder.vintage.R.id.new_video);
        if(view1 != null)
            view1.setOnClickListener(new NewVideoClickListener(this));
        if(shutterButton != null)
            shutterButton.setOnClickListener(new CaptureClickListener(this));
        if(shotsButton != null)
            shotsButton.setOnClickListener(new ShotsClickListener(this));
        // Runs last, after every field and listener is bound, so setupViews can rely on them.
        setupViews();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // The replaced notifier is returned and restored below, so registrations made after
        // onCreate go back to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(eventHub);
        setupActivity(bundle);
        super.onCreate(bundle);
        CrashAll.init(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        CrashAll.loadAndshow(this, "las_param");
    }

    @Override
    public void onDestroy()
    {
        // Mirrors the two registrations in setupActivity; without this the receivers would keep
        // the destroyed activity reachable.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alertReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(prefsUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // onBackPressed fires only on the first press with no repeats, and only below ECLAIR.
        // The event still goes on to super.
        if(SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The framework's own state is saved first; the fields follow under the keys restoreState
        // reads.
        super.onSaveInstanceState(outState);
        outState.putString("filePath", filePath);
        outState.putSerializable("videoInfo", videoInfo);
        outState.putInt("frontCameraZoom", frontCameraZoom);
        outState.putInt("backCameraZoom", backCameraZoom);
        outState.putBoolean("flashOnModeBack", flashOnModeBack);
        outState.putBoolean("camerasSwitchEnabled", camerasSwitchEnabled);
        outState.putBoolean("flashOnModeFront", flashOnModeFront);
        outState.putParcelable("shareUri", shareUri);
        outState.putBoolean("backCamera", backCamera);
        outState.putSerializable("state", state);
        outState.putBoolean("hasImmersiveExperience", hasImmersiveExperience);
        outState.putParcelable("downloadUri", downloadUri);
        outState.putBoolean("flashSwitchEnabled", flashSwitchEnabled);
        outState.putBoolean("activityDisabled", activityDisabled);
        outState.putInt("previousHandledOrientation", previousHandledOrientation);
        outState.putBoolean("orientationLocked", orientationLocked);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Notifying after the content is set lets onViewChanged find the new views.
        eventHub.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        eventHub.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        eventHub.notifyViewChanged(this);
    }

    @Override
    public void onVideoReady(final File file)
    {
        // The parent's handler runs later on the UI thread, not before this method returns,
        // whichever thread calls it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecordingActivity_.super.onVideoReady(file);
            }
        });
    }

    @Override
    public void onError(final Exception e)
    {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecordingActivity_.super.onError(e);
            }
        });
    }

    @Override
    public void showProgressDialog()
    {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                RecordingActivity_.super.showProgressDialog();
            }
        });
    }

    @Override
    public void stopEncoding()
    {
        // Returns at once; the encoding stop runs on BackgroundExecutor as a StopEncodingTask.
        BackgroundExecutor.execute(new StopEncodingTask(this, "", 0, ""));
    }

    @Override
    public void finishSavingVideo()
    {
        BackgroundExecutor.execute(new FinishSavingTask(this, "", 0, ""));
    }

    /**
     * superStopEncoding and superFinishSavingVideo expose the parent's implementations to other
     * classes in the package, which cannot call super on this object themselves.
     */
    void superStopEncoding()
    {
        super.stopEncoding();
    }

    void superFinishSavingVideo()
    {
        super.finishSavingVideo();
    }

}
