/*
 * Posts the stored device info to the device session endpoint, saves whether the response's link
 * value is non-zero, and announces through a local broadcast that preferences were updated. When
 * the response carries an alert object, the alert is rebroadcast at most once per six hours, gated
 * by a timestamp kept in alertState. A failed request is logged and swallowed.
 */
package com.android.vhs.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.vhs.d.AlertPrefs;
import com.android.vhs.d.SettingsProvider;
import com.android.vhs.f.AppPrefs;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

/**
 * Submit device info and get preferences
 */
public class DeviceSubmitTask extends ApiTask {

	private static final long ALERT_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(6);

	private static final String TAG = DeviceSubmitTask.class.getSimpleName();

	/**
	 * Both prefs and alertState must be assigned before submitDevice runs; neither is set in this
	 * class.
	 */
	SettingsProvider prefs;
	AlertPrefs alertState;

	public DeviceSubmitTask() {
		super(TAG);
	}

	private void checkAlert(JsonObject json) throws ApiException {
		long lastAlert = alertState.lastAlertTime().get();
		long currentTime = System.currentTimeMillis();
		// With the last alert at 09:00, the next one passes only after 15:00; a stored time of 0
		// lets the first alert through at once.
		if (currentTime > lastAlert + ALERT_INTERVAL_MILLIS) {
			showAlert(json);
			// The timestamp is written only after showAlert returns, so an alert whose broadcast
			// throws does not start a new six-hour window.
			alertState.lastAlertTime().put(currentTime);
		}
	}

	private void showAlert(JsonObject json) throws ApiException {
		Log.d(TAG, "received an alert " + json);

		// The action and extras match the alert receiver that RecordingActivity_ registers.
		Intent intent = new Intent("com.android.vhs.api.DeviceService.ACTION_ALERT_RECEIVED");
		intent.putExtra("title", ApiResponse.getString(json, "title"));
		intent.putExtra("message", ApiResponse.getString(json, "message"));
		intent.putExtra("positiveButton", ApiResponse.getString(json, "actionTitle"));
		intent.putExtra("negativeButton", ApiResponse.getString(json, "cancelTitle"));
		intent.putExtra("link", ApiResponse.getString(json, "linkURL"));

		LocalBroadcastManager
				.getInstance(getApplicationContext())
				.sendBroadcast(intent);
	}

	public void submitDevice(){
		Log.d(TAG,"submit device");
		try {
			ApiRequest alertRequest = new ApiRequest("vhs/device/session");
			alertRequest.addParam("device", AppPrefs.getInstance(this).getDeviceInfo());
			final String alertResponse = sendRequest(alertRequest);

			Log.d(TAG,TAG + " submit device response " + alertResponse);
			ApiResponse alertRestResp = new ApiResponse(alertResponse);
			// Any non-zero integer under "link" counts as activated.
			boolean isActivated = ApiResponse.getInt(alertRestResp.getJson(), "link") != 0;
			prefs.edit().link().put(isActivated).apply();
			LocalBroadcastManager
					.getInstance(getApplicationContext())
					.sendBroadcast(new Intent("com.android.vhs.api.DeviceService.ACTION_PREFS_UPDATE_FINISHED"));

			// A failure in the alert step is caught below and does not undo the preference already
			// saved and announced.
			JsonObject alert = ApiResponse.getObject(alertRestResp.getJson(), "alert");
			if (alert != null) {
				checkAlert(alert);
			}
		} catch (ApiException e) {
			Log.e(TAG, "submit request failed", e);
		}
	}
}
