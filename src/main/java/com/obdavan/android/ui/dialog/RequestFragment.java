/*
 * Ties each fragment instance's Volley requests to a tag built from its class's simple name and a
 * counter, cancels those requests in onDestroy, and leaves the queue to subclasses.
 * hasPendingRequest scans the queue without cancelling anything. cancelRequests uses it, cancels
 * by tag and calls setRefreshing, which reruns register(). register() shows the fragment through
 * the host activity when it is a FragmentNavigator and schedules a toolbar update.
 */
package com.obdavan.android.ui.dialog;

import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.obdavan.android.network.ApiRequest;
import com.obdavan.android.network.FragmentNavigator;
import com.obdavan.android.network.RequestCallback;

public abstract class RequestFragment extends ToolbarFragment implements RequestCallback<ApiRequest> {

    private final String requestTag;
    
	private FragmentNavigator getNavigator() {
		FragmentActivity activity = getActivity();
		return activity instanceof FragmentNavigator ? (FragmentNavigator)activity : null;
	}
	/**
	 * Shared by every subclass, so tags run across classes, for example Foo1, Bar2, Foo3.
	 */
	private static long instanceCounter = 1;

    public RequestFragment() {
     	this.requestTag = getClass().getSimpleName() + instanceCounter++;
    }

    @Override
    public void onDestroy() {
    	try {
			// Pending requests are cancelled before super.onDestroy(). Errors are ignored so super.onDestroy()
			// always runs.
			cancelRequests(false);
		} catch (Exception ignore) {
		}
    	super.onDestroy();
    }
    
	public void setRefreshing(boolean refreshing) {
		register();
	}
	
	public boolean hasPendingRequest() {
		// The filter only looks: it cancels nothing and notes a queued request with this tag.
		final boolean[] pending = {false};
		getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// Requests whose tag is null or differs never match, since equals is called on
				// this fragment's tag; |= keeps a match once found.
				pending[0] |= getRequestTag().equals(request.getTag());
				return false;
			}
		});
		return pending[0];
	}

	public abstract RequestQueue getRequestQueue();

	public boolean cancelRequests(boolean forever) {
    	if(hasPendingRequest()){
    		getRequestQueue().cancelAll(getRequestTag());
		    setRefreshing(false);
			return true;
	    }
		return false;
    }
    

    public void register() {
    	try {
			FragmentNavigator navigator = getNavigator();
			if(navigator != null){
				navigator.showFragment(this);
			}
			if(hasOptionsMenu() || toolbar != null){
			    scheduleToolbarUpdate();
			}
    	}catch (Exception e) {
		}
	}

	public String getRequestTag(){
		return requestTag;
	}
}
