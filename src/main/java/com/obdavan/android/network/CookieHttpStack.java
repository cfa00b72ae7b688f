/*
 * Apache HttpClient stack for Volley that adds the CookieJar's cookie header to each request and
 * hands each response's headers back to the jar under the URL's host. With a null jar it acts as
 * the plain stack.
 */
package com.obdavan.android.network;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpClientStack;
import com.obdavan.android.util.CookieJar;

import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

public class CookieHttpStack extends HttpClientStack {
	private CookieJar cookies;
	public CookieHttpStack(CookieJar cookieJar, HttpClient httpClient) {
		super(httpClient);
		this.cookies = cookieJar;
	}
	@Override
	public HttpResponse performRequest(Request<?> request,
            Map<String, String> additionalHeaders) {
		try {
			if(cookies != null) {
				additionalHeaders = cookies.addCookieHeader(request.getUrl(), additionalHeaders);
			}
			HttpResponse response = super.performRequest(request, additionalHeaders);
			if(response != null && cookies != null) {
				cookies.storeCookies(new URL(request.getUrl()).getHost(), response.getAllHeaders());
			}
			return response;
		} catch (Throwable t) {
			// Errors leave unchanged, checked ones such as IOException included, even though this
			// override declares none.
			throw rethrow(t);
		}
	}

	// Rethrows the given exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
