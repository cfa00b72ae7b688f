package com.obdavan.android.network;

import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.obdavan.android.util.CookieJar;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicHeader;

/**
 * Adds stored cookies and a fixed User-Agent header to each request, then saves the response's
 * cookies by host.
 */
public class UserAgentHttpStack extends HurlStack {
	private CookieJar cookies;
    public UserAgentHttpStack(CookieJar cookieJar) {
        super();
        this.cookies = cookieJar;
    }
    @Override
    public HttpResponse executeRequest(Request<?> request,
            Map<String, String> additionalHeaders) {
    	try {
			// Volley passes an unmodifiable map (empty when there is no cache entry), or none: the
			// cookies and the User-Agent go into a copy.
			additionalHeaders = additionalHeaders == null ? new HashMap<String, String>() : new HashMap<String, String>(additionalHeaders);
	    	if(cookies != null) {
	    		additionalHeaders = cookies.addCookieHeader(request.getUrl(), additionalHeaders);
	    	}
			// put replaces any User-Agent already in the map, so every request carries this one
			// value.
			additionalHeaders.put("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.10; rv:34.0) Gecko/20100101 Firefox/34.0");
	    	HttpResponse response = super.executeRequest(request, additionalHeaders);
			if(cookies != null) {
				cookies.storeCookies(new URL(request.getUrl()).getHost(), toApacheHeaders(response.getHeaders()));
			}
	        return response;
    	} catch (Throwable t) {
    		// Checked exceptions from the superclass or URL parsing reach the caller unwrapped.
    		throw rethrow(t);
    	}
    }

    // CookieJar reads Apache headers; Volley's stack returns its own.
    private static org.apache.http.Header[] toApacheHeaders(List<Header> headers) {
        org.apache.http.Header[] result = new org.apache.http.Header[headers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new BasicHeader(headers.get(i).getName(), headers.get(i).getValue());
        }
        return result;
    }

    // Rethrows the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
