/*
 * Builds a JSON device description from a per-install random id plus the manufacturer and model,
 * returned as a string.
 */
package com.android.vhs.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.JsonObject;

import java.util.UUID;

public class AppPrefs {

	private final SharedPreferences preferences;

	private AppPrefs(Context context) {
		preferences = context.getSharedPreferences("AppPrefs", 0);
	}

	public static AppPrefs getInstance(Context context) {
		return new AppPrefs(context);
	}

	public String getDeviceInfo() {
		String id = preferences.getString("deviceId", null);
		// The id is created once and stored, so later calls and new instances return the same
		// value until app data is cleared. apply writes to disk in the background, but later reads
		// in this process see the new value at once.
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("deviceId", id).apply();
		}
		JsonObject info = new JsonObject();
		info.addProperty("id", id);
		info.addProperty("maker", Build.MANUFACTURER);
		info.addProperty("model", Build.MODEL);
		return info.toString();
	}
}
