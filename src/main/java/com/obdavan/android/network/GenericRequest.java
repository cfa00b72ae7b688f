package com.obdavan.android.network;

import com.android.volley.i;
import com.android.volley.l;
import com.android.volley.n;

import java.util.Map;

public class GenericRequest<T extends ApiRequest> extends l {
	private final n.b_2<T> responseListener;
	private final T request;
	public GenericRequest(String tag, T request, n.b_2<T> responseListener, n.a_2 errorListener) {
		super(request.getStatusCode(), request.getUrl(), errorListener);
		this.request = request;
		this.responseListener = responseListener;
		// 10000 is passed with one retry and a back-off multiplier of 1.
		a((Object) tag);
		a(false);
		a(new com.android.volley.d(10000, 
				1 /* max retries */,
				1f /* Back Off Multiplier */));
	}

	@Override
	protected n<T> a(i response) {
		// A parse failure doesn't fail the request: its exception class is recorded on the
		// request, and the same object still goes to the response listener.
		try {
			request.parseResponse(response.b);
		}
		catch(Exception e) {
			e.printStackTrace();
			request.setExceptionClass(e.getClass());
		}
		return n.a(request, com.android.volley.toolbox.e.a(response));
	}
	protected void notifyListener(T response) {
		this.responseListener.a(response);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void b(Object response) {
		notifyListener((T)response);
	}
	@Override
	public Map<String, String> i() {
		return request == null ? super.i() : request.getHeaders();
	}
	@Override
	protected Map<String, String> n() {
		// May be null, since ApiRequest leaves params unset by default.
		return request.getParams();
	}
}
