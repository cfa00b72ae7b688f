/*
 * Sending side of the transfer: runs a NanoHTTPD server on port 8080 and shows this device's IP
 * address and a random six-digit security code for the other device to enter. A request whose path
 * ends with the code gets the app's backup JSON encrypted with that code, and any other request
 * gets 401. serve runs off the main thread and posts progress and completion UI work through
 * mainHandler; a finished transfer replaces the code. serverStarted records that the server should
 * run, so onPause stops the server, onResume restarts it, and the flag survives recreation through
 * saved state.
 */
package com.obdavan.android.password.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import fi.iki.elonen.NanoHTTPD;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.dropbox.BackupSync;
import com.obdavan.android.password.util.RandomPasswordGenerator;
import com.obdavan.android.ui.dialog.ToolbarFragment;
import com.obdavan.android.ui.dialog.factory.ProgressDialogFragment;
import com.obdavan.crypto.PassphraseCipher;

import java.net.InetAddress;

public class WIFITransferServerFragment extends ToolbarFragment { 

    @BindView(R.id.ip_address)
    TextView ipAddressView;

    @BindView(R.id.security_code)
    TextView securityCodeView;

    @BindView(R.id.start_server)
    Button startButton;

    private String securityCode;
    private TransferHttpServer server;
    /**
     * Bound to the looper of the thread that constructs the fragment; serve posts UI work here
     * because it runs on the server's own threads.
     */
    private Handler mainHandler = new Handler();
    /**
     * Intended running state, kept separate from server, which is null while the fragment is
     * paused.
     */
    private boolean serverStarted;

    /**
     * Inner class so serve can read securityCode and post to this fragment's handler.
     */
    private class TransferHttpServer extends NanoHTTPD {

		TransferHttpServer() {
            super(8080);
        }

        // Serves the encrypted backup when the request path ends with the current security code
        @Override
        public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
            NanoHTTPD.Response response = null;
            
            // The client requests /C for code C, which passes this check; any other path gets 401.
            if (session.getUri().endsWith(securityCode)) {
            	boolean finished = false;
            	
            	try {
            		mainHandler.post(new Runnable() {
						@Override
						public void run() {
							showProgress();
						}
					});
		            
		            String backup = BackupSync.buildBackupJson(PasswordApplication.getInstance());
		    		if (backup != null && backup.length() > 0) {
		        		PassphraseCipher cipher = new PassphraseCipher(securityCode);
		        		backup = cipher.encrypt(backup);
		    		}
		
		    		// An empty or missing backup is sent unencrypted as an empty body, which the
		    		// client reports as "EMPTY".
		    		response = newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", backup != null ? backup : "");
		    		finished = true;
	            }
            	catch (Exception ex) {
	            	NanoHTTPD.Response.Status status = NanoHTTPD.Response.Status.INTERNAL_ERROR;
		            // The body is the status description; the client maps status 500 to its
		            // internal error message.
		            response = newFixedLengthResponse(status, "text/plain", status.getDescription());
	            }
            	finally {
            		// Copied into a final local so the posted Runnable can read it.
            		final boolean isFinished = finished;
            		mainHandler.post(new Runnable() {
						@Override
						public void run() {
		            		onServerRequestFinished(isFinished);
						}
	            	});
            	}
            }
            else {
            	NanoHTTPD.Response.Status status = NanoHTTPD.Response.Status.UNAUTHORIZED;
	            response = newFixedLengthResponse(status, "text/plain", status.getDescription());
            }
            return response;
        }
    }

    private void onServerRequestFinished(boolean finished) {
		ProgressDialogFragment.dismissProgressDialog(getActivity().getSupportFragmentManager());
		if (finished) {
    		// Only a completed transfer rotates the code, so after one success the old code gets
    		// 401; after a failure the same code can be retried.
    		generateSecurityCode();
		}
	}

	private void generateSecurityCode() {
		// Six characters drawn from the ten digits.
		securityCode = RandomPasswordGenerator.randomString(6, "0123456789");
		securityCodeView.setText(securityCode);
	}
	
	private void showProgress() {
		ProgressDialogFragment dialog = ProgressDialogFragment.showProgressDialog(getActivity().getSupportFragmentManager(), R.string.wifi_data_transfer, R.string.sending, false);
		dialog.setTargetFragment(this, R.string.sending);
	}
	
	private void startServer() {
		// Does nothing if a server object exists; on failure it resets both fields so the button
		// still offers start, then shows a message.
		if (server == null) {
			try {
				server = new TransferHttpServer();
				server.start();
				serverStarted = true;
	            // Shows the address and generates a fresh code each time the server starts.
	            updateConnectionInfo();
	            startButton.setText(R.string.stop);
			} catch (Exception e) {
				e.printStackTrace();
				server = null;
				serverStarted = false;
				showMessageDialog(R.string.wifi_data_transfer, R.string.transfer_server_failed);
			}
		}
	}
	
	private void stopServer() {
		// Clears the address and code and sets serverStarted false, unlike onPause, which keeps it
		// true.
		if (server != null) {
			server.stop();
			server = null;
			serverStarted = false;

            ipAddressView.setText("");
            securityCodeView.setText("");
            startButton.setText(R.string.start);
		}
	}
	
	private void updateConnectionInfo() {
		String ipAddress = null;
		
		try {
			// On Android this can return a loopback address, which the checks below replace.
			ipAddress = InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if (ipAddress == null || ipAddress.startsWith("127.") || ipAddress.equals("::1")) {
			// Formats the Wi-Fi adapter's integer address as a dotted IPv4 string.
			int ipAddr = ((WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
			ipAddress = Formatter.formatIpAddress(ipAddr);
		}

		// Falls back to a placeholder when no usable address was found.
		if (ipAddress == null || ipAddress.startsWith("127.")) {
			ipAddress = "<Unknown IP Address>";
		}
        ipAddressView.setText(ipAddress);

        generateSecurityCode();
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Restarts only when the server should be running but was stopped by onPause; the restart
		// shows a new code.
		if (serverStarted && server == null) {
			startServer();
		}
    }
	
	@Override
    public void onPause() {
		super.onPause();
        // serverStarted stays true here, so the next onResume restarts the server.
        if (server != null) {
        	server.stop();
        	server = null;
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_transfer_server, container, false);
        ButterKnife.bind(this, view);

		// 1 is passed as the fallback, so whenever getIntArg uses it, serverStarted is true and
		// onResume starts the server without a tap.
		serverStarted = getIntArg(savedInstanceState, "isServerStarted", 1) != 0;
        
        return view;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as 1 or 0 and read back as an int in onCreateView.
		outState.putInt("isServerStarted", serverStarted ? 1 : 0);
	}

	@OnClick(R.id.start_server)
	public void onStartButtonClick() {
		// The button toggles on serverStarted, whose state its label (stop or start) also shows.
		if (serverStarted) {
			stopServer();
		}
		else {
			startServer();
		}
	}
}
