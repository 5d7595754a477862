/*
 * Parses a response body into a Gson object and offers lookups on it that tolerate nulls. The
 * constructor accepts only a top-level JSON object: arrays, primitives or malformed text all
 * surface as an ApiException, because Gson reports each of them with an unchecked exception. The
 * static getters treat a missing key and an explicit JSON null alike, giving null, or 0 for
 * getInt.
 */
package com.android.vhs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ApiResponse {

	private final JsonObject json;

	public ApiResponse(String body) throws ApiException {
		try {
			json = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new ApiException(e);
		}
	}

	public JsonObject getJson() {
		return json;
	}

	private static JsonElement member(JsonObject json, String key) {
		JsonElement element = json.get(key);
		return element == null || element.isJsonNull() ? null : element;
	}

	public static String getString(JsonObject json, String key) {
		JsonElement element = member(json, key);
		return element == null ? null : element.getAsString();
	}

	/**
	 * A present value that is not numeric still throws from getAsInt; only absence and null map to
	 * 0.
	 */
	public static int getInt(JsonObject json, String key) {
		JsonElement element = member(json, key);
		return element == null ? 0 : element.getAsInt();
	}

	public static JsonObject getObject(JsonObject json, String key) {
		JsonElement element = member(json, key);
		return element == null ? null : element.getAsJsonObject();
	}
}
