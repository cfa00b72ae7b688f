/*
 * Drives a fingerprint prompt's icon and status text from FingerprintManagerCompat authentication
 * events and passes the outcome to a FeedbackCallback. startListening creates a fresh
 * CancellationSignal and registers this object as the authentication callback. cancelListening
 * raises the cancelled flag before cancelling, so the error event that follows a cancel is
 * ignored. Failures, help messages and errors show a warning state that resetHintTask turns back
 * into the hint after 1500 ms. Errors also call onErrorDismiss after 1500 ms, and success calls
 * onSuccess after 800 ms; all delays are posted on the two views.
 */
package com.obdavan.android.password.fingerprint;

import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;

public class FingerprintFeedback extends FingerprintManagerCompat.AuthenticationCallback {
    private final FingerprintManagerCompat fingerprintManager;
    private final ImageView iconView;
    private final TextView statusText;

    /**
     * Set by cancelListening and cleared by startListening; onAuthenticationError checks it so a
     * cancel we asked for neither shows an error nor notifies the callback.
     */
    private boolean cancelled;
    private CancellationSignal cancellationSignal;
    private final FeedbackCallback callback;

    /**
     * Restores the hint colour, hint text and default fingerprint icon. It is one shared instance,
     * so removeCallbacks can drop a reset that is still pending.
     */
    private Runnable resetHintTask = new Runnable() {

        @Override
        public void run() {
            statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.hint_color));
            statusText.setText(statusText.getResources().getString(R.string.fingerprint_hint));
            iconView.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    FingerprintFeedback(FingerprintManagerCompat fingerprintManager, ImageView iconView, TextView statusText, FeedbackCallback callback) {
        this.fingerprintManager = fingerprintManager;
        this.iconView = iconView;
        this.statusText = statusText;
        this.callback = callback;
    }

    private void showError(CharSequence error) {
        iconView.setImageResource(R.drawable.ic_fingerprint_error);
        statusText.setText(error);
        statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.warning_color));
        // Dropping the pending reset first restarts the timer instead of queuing several resets:
        // errors at 0 ms and 1000 ms give a single reset at 2500 ms.
        statusText.removeCallbacks(resetHintTask);
        statusText.postDelayed(resetHintTask, 1500);
    }

    /*
     * Authentication callback functions
     */
    @Override
    public void onAuthenticationFailed() {
        showError(iconView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationError(final int errMsgId,
                               final CharSequence errString) {
        // A cancel from cancelListening reaches here as an error, and is swallowed.
        if (cancelled) return;
        showError(errString);
        // Posted on the icon view while the hint reset is posted on the status text, so both fire
        // about 1500 ms after the error.
        iconView.postDelayed(new Runnable() {

            @Override
            public void run() {
                callback.onErrorDismiss();
            }
        }, 1500);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // Cancels any pending hint reset, which would otherwise overwrite the success state.
        statusText.removeCallbacks(resetHintTask);
        iconView.setImageResource(R.drawable.ic_fingerprint_success);
        statusText.setTextColor(ContextCompat.getColor(statusText.getContext(), R.color.success_color));
        statusText.setText(statusText.getResources().getString(R.string.fingerprint_success));
        iconView.postDelayed(new Runnable() {

            @Override
            public void run() {
                callback.onSuccess();
            }
        }, 800);
    }

    /**
     * Start listening for authentication events and switch icon to fingerprint
     */
    void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        // When no fingerprint hardware is usable, nothing is registered and the icon is left
        // unchanged.
        if (FingerprintHelper.isAvailable(fingerprintManager)) {
            cancellationSignal = new CancellationSignal();
            cancelled = false;
            fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, this, null);
            iconView.setImageResource(R.drawable.ic_fp_40px);
        }
    }

    /**
     * Stop listening for authentication events
     */
    void cancelListening() {
        if (cancellationSignal != null) {
            // The flag must be set before cancel(), because cancelling triggers
            // onAuthenticationError.
            cancelled = true;
            cancellationSignal.cancel();
            // Cleared so a second call is a no-op until startListening runs again.
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages use the same warning display and 1500 ms reset as failures, but do not
        // reach the callback.
        showError(helpString);
    }

    public static interface FeedbackCallback {
        public void onCancelled();

        public void onErrorDismiss();

        public void onSuccess();
    }
}
