/*
 * Hosts the Wi-Fi transfer screens in a single fragment container: it starts with the option
 * fragment, and showClientFragment or showServerFragment swaps in the receive or send screen on
 * the back stack. Home and back therefore return to the options. The screen is kept on while this
 * activity is shown. One Volley RequestQueue is created lazily by getRequestQueue, shared by the
 * fragments, and stopped in onDestroy.
 */
package com.obdavan.android.password.wifi;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.fingersoft.android.loginbook.R;
import com.obdavan.android.network.VolleyFactory;
import com.obdavan.android.password.ui.base.LockableActivity;

public class WIFIDataTransferActivity extends LockableActivity {

    private RequestQueue requestQueue;
    
    @Override
    protected boolean finishActionModeIfActive() {
        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count > 0) {
            manager.popBackStack();
            return true;
        }
        else {
            return super.finishActionModeIfActive();
        }
    }

	@Override
	protected void onDestroy() {
		// Stopping and clearing the queue means any later getRequestQueue call builds and starts a
		// new one.
		if (requestQueue != null) {
			requestQueue.stop();
			requestQueue = null;
		}
		super.onDestroy();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_transfer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
        // On recreation the FragmentManager restores the existing fragment, so adding another here
        // would put a second one in the container.
        if (savedInstanceState == null) {
            WIFITransferOptionFragment fragment = new WIFITransferOptionFragment();
            manager.beginTransaction().add(R.id.fragment_container, fragment, "Logon").commit();
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Home is consumed only when a fragment was popped or the base class reports it handled;
	    // otherwise the normal menu handling runs.
	    if (item.getItemId() == android.R.id.home &&
	    		finishActionModeIfActive()) {
	    	return true;
	    }
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 72:
			// Results for this request code are not passed on
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * Putting the replacement on the back stack lets back or home pop it and reveal the option
	 * fragment again.
	 */
	public void showClientFragment() {
    	WIFITransferClientFragment fragment = new WIFITransferClientFragment();
        getSupportFragmentManager().beginTransaction()
        	.replace(R.id.fragment_container, fragment, "TransferClient")
        	.addToBackStack(null)
        	.commit();
	}
	
	public void showServerFragment() {
    	WIFITransferServerFragment fragment = new WIFITransferServerFragment();
        getSupportFragmentManager().beginTransaction()
        	.replace(R.id.fragment_container, fragment, "TransferServer")
        	.addToBackStack(null)
        	.commit();
	}

	public RequestQueue getRequestQueue() {
		// Built on the first call and started at once, so every caller gets the same running queue
		// until onDestroy.
		if (requestQueue == null) {
			requestQueue = VolleyFactory.newRequestQueue(this, null, null);
			requestQueue.start();
		}
		return requestQueue;
	}
}
