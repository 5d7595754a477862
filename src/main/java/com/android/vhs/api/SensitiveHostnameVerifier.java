/*
 * Accepts only one fixed host name, compared exactly; the session is never examined.
 */
package com.android.vhs.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class SensitiveHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return "api2.service.example".equals(hostname);
	}
}
