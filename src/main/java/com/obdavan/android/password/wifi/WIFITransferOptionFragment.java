/*
 * First transfer screen: two buttons that each check that Wi-Fi is on and associated with a
 * network, then ask the host activity to show the server (send) or client (receive) fragment. When
 * Wi-Fi is not connected, a message dialog is shown with R.string.wifi_data_transfer as its
 * request id. onDialogResult matches that id and opens the system Wi-Fi settings.
 */
package com.obdavan.android.password.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ui.dialog.ToolbarFragment;
import com.obdavan.android.ui.dialog.factory.MessageDialogFragment;

public class WIFITransferOptionFragment extends ToolbarFragment implements MessageDialogFragment.OnDialogResultListener {

	private boolean isWifiConnected() {
		WifiManager wifiMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
			// getNetworkId returns -1 when the adapter is on but not associated with any network.
			return wifiMgr.getConnectionInfo().getNetworkId() != -1;
		}
		else {
			return false; // Wi-Fi adapter is OFF
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_transfer_options, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

	@Override
	public void onDialogResult(int reqKey, MessageDialogFragment dialog, Bundle extra) {
		if (reqKey == R.string.wifi_data_transfer) {
			// Sends the user to the system Wi-Fi settings to connect; nothing is returned to this
			// fragment.
			getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
		}
	}

	@OnClick(R.id.transfer_to_other_device)
	public void onTransferToOtherDeviceClicked() {
		// Both handlers share this guard; the cast below requires the host to be
		// WIFIDataTransferActivity.
		if (!isWifiConnected()) {
    		showMessageDialogWithId(R.string.wifi_data_transfer, R.string.wifi_data_transfer, R.string.wifi_connection_required);
			return;
		}

		((WIFIDataTransferActivity) getActivity()).showServerFragment();
	}

	@OnClick(R.id.transfer_from_other_device)
	public void onTransferFromOtherDeviceClicked() {
		if (!isWifiConnected()) {
    		showMessageDialogWithId(R.string.wifi_data_transfer, R.string.wifi_data_transfer, R.string.wifi_connection_required);
			return;
		}

		((WIFIDataTransferActivity) getActivity()).showClientFragment();
	}
}
