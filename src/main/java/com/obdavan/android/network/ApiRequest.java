/*
 * Base for one API call: it holds the URL, method code, headers and form params that
 * GenericRequest reads, and subclasses turn the raw response body into result in parseResponse.
 */
package com.obdavan.android.network;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequest {
	String url;
	String result;
	boolean cacheEnabled = false;
	Map<String, String> headers = new HashMap<String, String>();
	Map<String, String> params;
	/**
	 * 0 is Volley's GET code, which is passed on as the request method.
	 */
	int method = 0;
	private Class<? extends Throwable> exceptionClass;
	public ApiRequest(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public void setExceptionClass(Class<? extends Throwable> clazz) {
		exceptionClass = clazz;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public abstract void parseResponse(byte[] data);
	public String getResult() {
		return result;
	}
	public int getMethod() {
		return method;
	}
	public Map<String, String> getParams() {
		return params;
	}
	public Map<String, String> getHeaders() {
		return headers;
	}
}
