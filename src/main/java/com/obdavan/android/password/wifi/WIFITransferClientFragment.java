/*
 * Receiving side of the transfer: the user enters the sender's IP address and security code,
 * confirms in a dialog, and a TransferRequest fetches the backup from the sender's HTTP server
 * through the activity's RequestQueue. parseResponse decrypts the body with the code as passphrase
 * and restores it, recording "OK", "NG" or "EMPTY"; onResponse turns that into a toast or a
 * message. onErrorResponse maps the server's HTTP statuses and connection failures to messages.
 * register shows a progress dialog, and setRefreshing, called in finally on both response paths,
 * always dismisses it.
 */
package com.obdavan.android.password.wifi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.fingersoft.android.loginbook.R;
import com.obdavan.android.listener.DialogResultListener;
import com.obdavan.android.network.ApiRequest;
import com.obdavan.android.network.GenericRequest;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.prefs.Preferences;
import com.obdavan.android.password.dropbox.BackupSync;
import com.obdavan.android.ui.dialog.RequestFragment;
import com.obdavan.android.ui.dialog.factory.ConfirmDialogFragment;
import com.obdavan.android.ui.dialog.factory.ProgressDialogFragment;
import com.obdavan.crypto.PassphraseCipher;

public class WIFITransferClientFragment extends RequestFragment implements DialogResultListener {

    @BindView(R.id.ip_address)
    EditText ipAddressView;

    @BindView(R.id.security_code)
    EditText securityCodeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_transfer_client, container, false);
        ButterKnife.bind(this, view);

        // Prefills the address saved after the last successful transfer in onResponse.
        String savedIPAddress = Preferences.getString(getContext(), "SAVED_IP_ADDRESS", null);
		if (savedIPAddress != null && savedIPAddress.length() > 0) {
        	ipAddressView.setText(savedIPAddress);
        }

		return view;
    }
	
	@Override
	public void onErrorResponse(VolleyError error) {
		try {
			NetworkResponse networkResponse = error.networkResponse;
			if (networkResponse != null) {
		        // The server fragment answers 401 when the request path does not end with its
		        // current security code.
		        if (networkResponse.statusCode == fi.iki.elonen.NanoHTTPD.Response.Status.UNAUTHORIZED.getRequestStatus()) {
		            showMessageDialog(R.string.wifi_data_transfer, R.string.security_code_error);
		        }
		        else if (networkResponse.statusCode == fi.iki.elonen.NanoHTTPD.Response.Status.INTERNAL_ERROR.getRequestStatus()) {
		            showMessageDialog(R.string.wifi_data_transfer, R.string.transfer_internal_error);
		        }
		        else {
		            showMessageDialog(R.string.wifi_data_transfer, R.string.unknown_error);
		        }
			}
			else {
	            // No HTTP response at all means a connection-level failure; NoConnectionError is a
	            // subclass of Volley's NetworkError, so it has to be tested first.
	            error.printStackTrace();
				if (error instanceof NoConnectionError) {
		            showMessageDialog(R.string.wifi_data_transfer, R.string.no_connection_error);
				}
				else if (error instanceof NetworkError) {
		            showMessageDialog(R.string.wifi_data_transfer, R.string.network_error);
				}
				else {
		            showMessageDialog(R.string.wifi_data_transfer, R.string.unknown_error);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
            showMessageDialog(R.string.wifi_data_transfer, R.string.unknown_error);
		}
		finally {
			// Runs even if showing a message throws, so the progress dialog never stays open.
			setRefreshing(false);
		}
	}

	@Override
	public void onResponse(ApiRequest response) {
		try {
			// Holds because TransferRequest is the only ApiRequest this fragment queues.
			TransferRequest request = (TransferRequest) response;
			String result = request.getResult();
			// The result was set by parseResponse; a result matching no branch only dismisses the
			// progress dialog.
			if ("NG".equals(result)) {
	            showMessageDialog(R.string.wifi_data_transfer, R.string.transfer_failed);
	        }
	        else if ("EMPTY".equals(result)) {
	            showMessageDialog(R.string.wifi_data_transfer, R.string.no_data_transfered);
	        }
	        else if ("OK".equals(result)) {
	        	PasswordApplication.showToast(R.string.transfer_succeeded);

	            Preferences.putString(getContext(), "SAVED_IP_ADDRESS", ipAddressView.getText().toString().trim());

				// Backs out of this screen to the option fragment on the activity's back stack.
				getActivity().onBackPressed();
	        }
		}
		finally {
			setRefreshing(false);
		}
	}
	
	@Override
	public void onDialogResult(ConfirmDialogFragment dialog, int reqKey, int keyButton, Bundle extra) {
		// reqKey is the id passed to showConfirmDialog; only the positive button starts a
		// transfer.
		if (reqKey == R.string.transfer_confirmation) {
			if (keyButton == DialogInterface.BUTTON_POSITIVE) {
				String ipAddress = ipAddressView.getText().toString().trim();
				String securityCode = securityCodeView.getText().toString().trim();

				// Cancels earlier requests before queueing the new one, and register shows the
				// progress dialog that setRefreshing later dismisses.
				cancelRequests(false);
				register();
				
				TransferRequest request = new TransferRequest(ipAddress, securityCode);
				getRequestQueue().add(new GenericRequest(getRequestTag(), request, this, this));
			}
		}
	}

	/** Fetches the encrypted backup from the other device and restores it. */
	private static class TransferRequest extends ApiRequest {

		/**
		 * Also used as the decryption passphrase, matching the sender, which encrypts with the
		 * same code.
		 */
		private String securityCode;

		TransferRequest(String ipAddress, String securityCode) {
			super("http://" + ipAddress + ":8080/" + securityCode);
			this.securityCode = securityCode;
		}
		
	    @Override
	    public void parseResponse(byte[] response) {
	    	// The server sends an empty body when it has no backup, and this shows up here as
	    	// "EMPTY".
	    	if (response != null && response.length > 0) {
				try {
		    		// Decodes with the platform default charset.
		    		String backup = new String(response);
		    		PassphraseCipher cipher = new PassphraseCipher(securityCode);
		    		backup = cipher.decrypt(backup);
		    		BackupSync.restoreBackup(PasswordApplication.getInstance(), backup);
					setResult("OK");
				} catch (Exception e) {
					e.printStackTrace();
					setResult("NG");
				}
	    	}
	    	else {
				setResult("EMPTY");
	    	}
	    }
	}  
	
	@Override
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		// Dismisses the progress dialog whatever the flag is.
		ProgressDialogFragment.dismissProgressDialog(getFragmentManager());
	}

	@Override
	public RequestQueue getRequestQueue() {
		// Requires the host activity to be WIFIDataTransferActivity; its shared queue outlives
		// this fragment.
		return ((WIFIDataTransferActivity) getActivity()).getRequestQueue();
	}

	@Override
	public void register() {
		super.register();
		ProgressDialogFragment dialog = ProgressDialogFragment.showProgressDialog(getActivity().getSupportFragmentManager(), R.string.wifi_data_transfer, R.string.receiving, false);
		// The progress dialog targets this fragment, with R.string.receiving as its request code.
		dialog.setTargetFragment(this, R.string.receiving);
	}

	@OnClick(R.id.transfer_from_other_device)
	public void onTransferFromOtherDeviceClicked() {
		// Checks the address first, then the code, focusing the first empty field; only when both
		// are filled does it ask for confirmation, answered in onDialogResult.
		if (ipAddressView.getText().toString().trim().length() == 0) {
            showMessageDialog(R.string.wifi_data_transfer, R.string.ip_address_required);
            ipAddressView.requestFocus();
		}
		else if (securityCodeView.getText().toString().trim().length() == 0) {
            showMessageDialog(R.string.wifi_data_transfer, R.string.security_code_required);
            securityCodeView.requestFocus();
		}
		else {
			showConfirmDialog(R.string.transfer_confirmation, R.string.wifi_data_transfer, R.string.transfer_confirmation, null);
		}
	}
}
