/*
 * Checked exception for API failures, built from either a message or an underlying exception.
 */
package com.android.vhs.api;

public class ApiException extends Exception {

	public ApiException(String message) {
		super(message);
	}

	public ApiException(Exception cause) {
		super(cause);
	}
}
