/*
 * Wraps an ApiRequest as a Volley request: the ApiRequest supplies the method, URL, headers and
 * form params, and its parseResponse fills it from the response body. The filled ApiRequest itself
 * is the response object delivered to the listener.
 */
package com.obdavan.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

public class GenericRequest<T extends ApiRequest> extends Request<T> {
	private final Response.Listener<T> responseListener;
	private final T request;
	public GenericRequest(String tag, T request, Response.Listener<T> responseListener, Response.ErrorListener errorListener) {
		super(request.getMethod(), request.getUrl(), errorListener);
		this.request = request;
		this.responseListener = responseListener;
		setTag(tag);
		setShouldCache(false);
		// The first attempt waits 10000 ms; on a timeout Volley adds the timeout times the
		// multiplier, so the single retry waits 10000 + 10000 × 1 = 20000 ms.
		setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 
				1 /* max retries */,
				1f /* Back Off Multiplier */));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// A parse failure fails the request: its exception class is recorded on the request, and
		// the error listener gets a ParseError.
		try {
			request.parseResponse(response.data);
		}
		catch(Exception e) {
			e.printStackTrace();
			request.setExceptionClass(e.getClass());
			return Response.error(new com.android.volley.ParseError(e));
		}
		return Response.success(request, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}
	/**
	 * Runs on Volley's delivery thread, which is the main thread by default; subclasses can
	 * override it to change how the result is handed on.
	 */
	protected void notifyListener(T response) {
		this.responseListener.onResponse(response);
	}
	@Override
	protected void deliverResponse(T response) {
		notifyListener(response);
	}
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return request == null ? super.getHeaders() : request.getHeaders();
	}
	@Override
	protected Map<String, String> getParams() {
		return request.getParams();
	}
}
