// Stand-in for xUtils 2's HttpRequest: only the method names the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only POST is defined here; xUtils also has GET, PUT, DELETE and others.
		 */
		POST
	}
}
