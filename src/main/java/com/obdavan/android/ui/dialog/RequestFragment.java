package com.obdavan.android.ui.dialog;

import android.support.v4.app.i;

import com.android.volley.m;
import com.obdavan.android.network.ApiRequest;
import com.obdavan.android.network.FragmentNavigator;
import com.obdavan.android.network.RequestCallback;

public abstract class RequestFragment extends ToolbarFragment implements RequestCallback<ApiRequest> {

    /**
     * Unique per instance within the process: the simple class name plus a static counter, for
     * example "MyFragment1".
     */
    private final String requestTag;
    
	private FragmentNavigator getListener() {
		i activity = p();
		// Null when the host activity does not implement FragmentNavigator. Callers then skip
		// navigation.
		return activity instanceof FragmentNavigator ? (FragmentNavigator)activity : null;
	}
	private static long instanceCounter = 1;

    public RequestFragment() {
     	this.requestTag = getClass().getSimpleName() + instanceCounter++;
    }

    @Override
    public void C() {
    	try {
			// Pending requests are cancelled before super.C(). Errors are ignored so super.C()
			// always runs.
			cancelRequests(false);
		} catch (Exception ignore) {
		}
    	super.C();
    }
    
	public void setRefreshing(boolean refreshing) {
		try {
			FragmentNavigator navigator = getListener();
	    	if(navigator != null){
	    		navigator.showFragment(this, refreshing);
	    	}
	    	// The toolbar update runs when x() is true or a toolbar exists.
	    	if(x() || toolbar != null){
			    scheduleToolbarUpdate();
		    }
		}catch (Exception e) {
		}
	}
	
	public boolean hasPendingRequest() {
		return getRequestQueue().b(getRequestTag());
	}

	public abstract m getRequestQueue();

	public boolean cancelRequests(boolean forever) {
    	// Cancels only requests carrying this fragment's tag. Returns whether any were pending.
    	if(hasPendingRequest()){
    		getRequestQueue().a(getRequestTag());
		    setRefreshing(true);
			return true;
	    }
		return false;
    }
    

    public void register() {
    	try {
			FragmentNavigator navigator = getListener();
			if(navigator != null){
				navigator.showFragment(this);
			}
			if(x() || toolbar != null){
			    scheduleToolbarUpdate();
			}
    	}catch (Exception e) {
		}
	}

	public String getRequestTag(){
		return requestTag;
	}
}
