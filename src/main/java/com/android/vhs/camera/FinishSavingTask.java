/*
 * Background task that runs the screen's real saving step. Any throwable is handed to the current
 * thread's uncaught-exception handler rather than being lost inside the executor.
 */
package com.android.vhs.camera;

import org.androidannotations.api.BackgroundExecutor;

class FinishSavingTask extends BackgroundExecutor.Task {

    private final RecordingActivity_ activity;

    FinishSavingTask(RecordingActivity_ activity, String id, int delay, String serial) {
        super(id, delay, serial);
        this.activity = activity;
    }

    @Override
    public void execute() {
        try {
            activity.superFinishSavingVideo();
        } catch (Throwable e) {
            Thread thread = Thread.currentThread();
            thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
        }
    }
}
