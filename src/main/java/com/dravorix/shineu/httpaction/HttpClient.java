/*
 * Sends every request through one shared AsyncHttpClient as a POST to the base address followed
 * directly by the action. The default base ends in a slash, so an action "act" is appended as base
 * + "act".
 */
package com.dravorix.shineu.httpaction;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Posts each action to the server's base address. The address is a setting: the system property
 * shineu.server, by default the backend replacement on this machine.
 */
public class HttpClient {
	private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static String getBaseUrl() {
		// The property is read on every call, so a change applies to the next post.
		return System.getProperty("shineu.server", DEFAULT_BASE_URL);
	}

	public static void post(String action, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getBaseUrl() + action, params, responseHandler);
	}
}
