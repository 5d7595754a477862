/*
 * Sends form-encoded POST requests over HTTPS to one fixed API host and returns the gzip-decoded
 * response body as a single string. init must run before any request: it builds the socket factory
 * from a keystore bundled as a raw resource, reads the app version and composes the user agent,
 * and executeRequest reads all three. request adds language and locale parameters, then
 * executeRequest merges the app and OS versions with the request's own parameters, logs them
 * through logRequest, encodes and sends them. Every failure, including an HTTP status of 400 or
 * above, reaches the caller as ApiException.
 */
package com.android.vhs.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Class for calling the server API
 */
public class ApiClient {

	private static final String TAG = ApiClient.class.getSimpleName();

	/**
	 * Keys whose values logRequest replaces with asterisks; the set is unmodifiable and built
	 * empty here, so as it stands every value is logged as is.
	 */
	private static final Set sensitiveKeys = Collections.unmodifiableSet(new HashSet<String>());
	/**
	 * One verifier instance is shared by every connection executeRequest opens.
	 */
	static final HostnameVerifier hostnameVerifier = new SensitiveHostnameVerifier();

	/**
	 * Null until init builds it from the bundled keystore; executeRequest sets it on each
	 * connection.
	 */
	private SSLSocketFactory sslSocketFactory;
	
	private String userAgent;
			
	/**
	 * The version name from the package manager, padded to three parts by init, or "unknown" when
	 * the package lookup fails; it is sent as the appVersion parameter and ends the user agent.
	 */
	private String appVersion;
	
	/**
	 * Must be set before init, which reads resources and package info through it.
	 */
	Context context;

	/**
	 * Log a request to the API server, masking the values of sensitive keys
	 */
	private void logRequest(String apiFunction, JsonObject params, String connectUrl) {
		// Values come from JsonElement.toString, so strings appear quoted, e.g. lang = "en";
		// entries follow the insertion order of params: appVersion, osVersion, then the request's
		// own parameters.
		StringBuilder requestSB = new StringBuilder();
		requestSB.append("apiFunction = ").append(apiFunction);
		requestSB.append("  connectUrl = ").append(connectUrl);

		for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue().toString();
			if (sensitiveKeys.contains(key)) {
				value = "********";
			}
			requestSB.append(", ").append(key).append(" = ").append(value);
		}

		Log.d(TAG, "callServer(): " + requestSB);
	}

	/**
	 * Create SSLSocketFactory that validates SSL cert against certs in our
	 * cert keystore file.
	 */
	private SSLSocketFactory createSslSocketFactory() {
		try {
			// The stream from the raw resource is closed in the finally block even when load
			// throws.
			KeyStore trusted = KeyStore.getInstance("BKS");
			final String certPassword = "KEYSTORE_PASSWORD";
			InputStream in = this.context.getResources().openRawResource(
					R.drawable.abc_ab_share_pack_mtrl_alpha);
			try {
				trusted.load(in, certPassword.toCharArray());
			} finally {
				in.close();
			}

			// Any failure in getInstance, load or this constructor is rethrown unchecked, so it
			// escapes init rather than being reported as ApiException.
			return new PinnedSocketFactory(this, trusted);

		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String request(ApiRequest request)throws ApiException {
		// Both go into the request's own parameter map and are sent with the rest; on a
		// French-Canadian device lang = fr and locale = fr_CA.
		request.addParam("lang", Locale.getDefault().getLanguage());
		request.addParam("locale", Locale.getDefault().toString());
		return executeRequest(request);
	}
	
	void init(){
		sslSocketFactory = createSslSocketFactory();
		try {
			appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
			// TextUtils.split takes a regex, hence the escaped dot: "1.4" gives 2 parts and
			// becomes "1.4.0", while "1.4.2" (3 parts) and "2" (1 part) stay as they are.
			if (TextUtils.split(appVersion, "\\.").length == 2)
				appVersion += ".0";
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = "unknown";
		}
		userAgent = "MediaClient" + "/v103;iOS;" + "AppId/8" + "/Shots/" + appVersion;

	}

	protected String executeRequest(ApiRequest request) throws ApiException {
		// The endpoint path is appended to the fixed base, e.g. apiFunction "vhs/device/session"
		// gives that path under the host.
		final String connectUrl = "https://api2.service.example/" + request.apiFunction;

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		try {
			URL url = new URL(connectUrl);
			HttpsURLConnection httpCon = (HttpsURLConnection) url.openConnection();
			httpCon.setSSLSocketFactory(sslSocketFactory);
			httpCon.setHostnameVerifier(hostnameVerifier);
			httpCon.setRequestProperty("User-Agent", userAgent);

			httpCon.setRequestProperty("Accept", "*/*");
			httpCon.setRequestProperty("Accept-Encoding", "gzip, deflate");

			// Only on API level 18 does the request ask the server to close the connection after
			// the response.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
				httpCon.setRequestProperty("Connection", "Close");
			}

			StringBuilder postData = new StringBuilder();

			JsonObject params = new JsonObject();

			// Added first, so a request parameter with the same key replaces these values, because
			// addProperty overwrites an existing member.
			params.addProperty("appVersion", appVersion);
			params.addProperty("osVersion", String.format("Android:%s", Build.VERSION.RELEASE));

			// add request parameters
			for (Map.Entry<String, String> entry : request.params.entrySet()) {
				params.addProperty(entry.getKey(), entry.getValue());
			}

			logRequest(request.apiFunction, params, connectUrl);

			// Builds an application/x-www-form-urlencoded body: each key and value is UTF-8
			// URL-encoded, pairs are joined with '&', e.g.
			// appVersion=1.4.0&osVersion=Android%3A9&lang=fr.
			for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
				if (postData.length() != 0)
					postData.append('&');

				String key = entry.getKey();
				String val = "";
				if (params.get(key) != null) {
					// Array elements are joined with the literal characters "%2" before encoding,
					// and URLEncoder then turns the '%' into "%25"; an empty array makes get(0)
					// throw, which is reported as ApiException.
					if(params.get(key).isJsonArray()){
						JsonArray jArr = params.get(key).getAsJsonArray();
						val = val + jArr.get(0).getAsString();
						for(int i = 1; i < jArr.size();i++){
							val = val + "%2" + jArr.get(i).getAsString();
						}
					}else{
						val =  params.get(key).getAsString();
					}
				}

				postData.append(URLEncoder.encode(key, "UTF-8"))
						.append('=').append(URLEncoder.encode(val, "UTF-8"));
			}

			httpCon.setDoInput(true);
			httpCon.setDoOutput(true);

			// 30 000 ms applies to connecting and to each read.
			httpCon.setConnectTimeout(30000);
			httpCon.setReadTimeout(30000);

			OutputStreamWriter os = new OutputStreamWriter(httpCon.getOutputStream());
			try {
				os.write(postData.toString());
				os.flush();
			}finally{
				os.close();
			}

			// getResponseCode completes the exchange; statuses below 400, redirects included, fall
			// through to reading the body.
			int respCode = httpCon.getResponseCode();
			if (respCode >= 400) {
				String errorStr = "Unexpected error from server. Code: " + respCode + " Msg: " + httpCon.getResponseMessage();
				Log.e(TAG, errorStr);
				throw new ApiException("Error code " + respCode);
			}

			// The body is always read through GZIPInputStream, so a body not in gzip format makes
			// its constructor throw, and that becomes ApiException; lines are appended without
			// separators, so the body's line breaks are dropped.
			InputStream is = new GZIPInputStream(httpCon.getInputStream());
			try {
				br = new BufferedReader(new InputStreamReader(is));

				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				is.close();
			}
			httpCon.disconnect();
		} catch (Exception e) {
			// This also catches the ApiException thrown for error statuses above, so callers
			// receive that one wrapped inside a new ApiException.
			Log.e(TAG, "", e);
			throw new ApiException(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Log.e(TAG, "br.close error", e);
				}
			}
		}
		String result = sb.toString();
		Log.d(TAG, "response: " + result);
		return result;
	}

}
