/*
 * Names an API function and gathers its string parameters in insertion order; adding a key again
 * overwrites its value but keeps its original position.
 */
package com.android.vhs.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest {

	final String apiFunction;
	final Map<String, String> params = new LinkedHashMap<String, String>();

	public ApiRequest(String apiFunction) {
		this.apiFunction = apiFunction;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}
}
