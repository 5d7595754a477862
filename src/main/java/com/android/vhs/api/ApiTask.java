/*
 * Base intent service that creates and initialises one ApiClient in onCreate, then routes
 * sendRequest through it, so subclasses may send only after the service has been created.
 */
package com.android.vhs.api;

import org.androidannotations.api.support.app.AbstractIntentService;

public abstract class ApiTask extends AbstractIntentService {

	private ApiClient apiClient;

	public ApiTask(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		apiClient = new ApiClient();
		apiClient.context = this;
		apiClient.init();
	}

	protected String sendRequest(ApiRequest request) throws ApiException {
		return apiClient.request(request);
	}
}
