package com.obdavan.android.password.wifi;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import com.android.volley.m;
import com.fingersoft.android.loginbook.R;
import com.obdavan.android.network.VolleyFactory;
import com.obdavan.android.password.ui.base.LockableActivity;

public class WIFIDataTransferActivity extends LockableActivity {

    private m requestQueue;
    
    @Override
    protected boolean finishActionModeIfActive() {
        android.support.v4.app.m manager = f();
        int count = manager.e();
        if (count > 0) {
            manager.c();
            return true;
        }
        else {
            return super.finishActionModeIfActive();
        }
    }

	@Override
	protected void onDestroy() {
		if (requestQueue != null) {
			requestQueue.b();
			requestQueue = null;
		}
		super.onDestroy();
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_transfer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        android.support.v4.app.m manager = f();
        if (savedInstanceState == null) {
            WIFITransferOptionFragment fragment = new WIFITransferOptionFragment();
            manager.a().a(R.id.fragment_container, fragment, "Logon").c();
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

	public void showClientFragment() {
    	WIFITransferClientFragment fragment = new WIFITransferClientFragment();
        f().a()
        	.b(R.id.fragment_container, fragment, "TransferClient")
        	.a((String) null)
        	.c();
	}
	
	public void showServerFragment() {
    	WIFITransferServerFragment fragment = new WIFITransferServerFragment();
        f().a()
        	.b(R.id.fragment_container, fragment, "TransferServer")
        	.a((String) null)
        	.c();
	}

	public m getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = VolleyFactory.newRequestQueue(this, null, null);
			requestQueue.a();
		}
		return requestQueue;
	}
}
