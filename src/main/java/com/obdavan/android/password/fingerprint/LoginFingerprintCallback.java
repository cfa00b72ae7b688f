/*
 * Drives fingerprint use on the login screen. onCreateState decides at start whether to set up a
 * key (createMode, kept across recreation through saveState) or to log in with the stored one.
 * initFingerprint then builds the matching encrypt or decrypt cipher and shows or reattaches the
 * FingerprintAuthDialogFragment. requestSetupOrLaunch, onDialogResult and onErrorDismissed handle
 * the one-time setup offer and its outcome dialogs. onSuccess either stores the master password
 * under the new key or decrypts it, then opens MainActivity; the activity must pass its dialog
 * results and saved state to these methods.
 */
package com.obdavan.android.password.fingerprint;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.support.v4.app.FragmentManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.ui.MainActivity;
import com.obdavan.android.ui.BaseActivity;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

public class LoginFingerprintCallback implements FingerprintFeedback.FeedbackCallback {

    /**
     * True while a new key is being enrolled. It chooses encrypt over decrypt in initFingerprint
     * and selects the branch taken by onSuccess and onCancelled.
     */
    private boolean createMode = false;
    private final BaseActivity activity;
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    /**
     * Created together with the callback, so the delayed dialog is posted to the thread that
     * constructed it.
     */
    private Handler handler = new Handler();

    public LoginFingerprintCallback(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Uses the same tag that initFingerprint searches for after recreation.
     */
    private void showFingerprintDialog() {
        FingerprintAuthDialogFragment fragment = new FingerprintAuthDialogFragment();
        fragment.setCryptoObject(cryptoObject);
        fragment.setListener(LoginFingerprintCallback.this);
        fragment.show(activity.getSupportFragmentManager(), "FingerprintLoginFragment");
    }

    private void launchMain() {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        // Finishing takes the login screen off the back stack, so going back from MainActivity
        // doesn't return here.
        activity.finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initFingerprint(Bundle savedInstanceState) {
        try {
            Cipher cipher = FingerprintHelper.createCipher(null,
                    createMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
            FingerprintAuthDialogFragment fragment = null;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // A dialog found under the tag is the retained instance from before recreation and
            // only needs the new cipher and listener. Otherwise a new one is shown after 500 ms.
            if (savedInstanceState != null) {
                fragment = (FingerprintAuthDialogFragment) fragmentManager.findFragmentByTag("FingerprintLoginFragment");
                if (fragment != null) {
                    fragment.setCryptoObject(cryptoObject);
                    fragment.setListener(LoginFingerprintCallback.this);
                }
            }
            if (fragment == null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFingerprintDialog();
                    }
                }, 500);
            }
        } catch (Exception ex) {
            // Only an invalidated key disables fingerprint login and tells the user why; other
            // failures are just printed, and the screen stays on its normal login.
            if (ex instanceof KeyPermanentlyInvalidatedException) {
                FingerprintHelper.setEnabled(false);
                activity.showAlertDialog(R.string.label_fingerprint_authentication,
                        R.string.msg_fingerprint_changed);
            }
            ex.printStackTrace();

        }
    }

    /**
     * Offers setup only when a fingerprint is enrolled and the flag has never been written. In
     * every other case, including an earlier refusal, it opens MainActivity at once.
     */
    public void requestSetupOrLaunch() {
        if (FingerprintHelper.isAvailable(null) &&
                !FingerprintHelper.isConfigured()) {
            activity.showCancelableConfirmDialog(R.string.fingerprint_authentication_confirm,
                    R.string.label_fingerprint_authentication,
                    R.string.fingerprint_authentication_confirm,
                    false);
        } else {
            launchMain();
        }
    }

    /**
     * Opens MainActivity once the user dismisses either of the two dialogs that end setup in
     * onDialogResult.
     */
    public void onErrorDismissed(int messageRid) {
        if (messageRid == R.string.err_fingerprint_create_key ||
                messageRid ==  R.string.msg_fingerprint_security_future) {
            launchMain();
        }
    }

    public void onDialogResult(int messageRid, int resultCode) {
        if (messageRid == R.string.fingerprint_authentication_confirm) {
            if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                try {
                    // The new key is passed directly, which skips the keystore lookup; createMode
                    // is set only after the cipher was built.
                    SecretKey key = FingerprintHelper.createKey();
                    Cipher cipher = FingerprintHelper.createCipher(key, Cipher.ENCRYPT_MODE);
                    cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                    createMode = true;
                    showFingerprintDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FingerprintHelper.clearStoredKey(false);
                    FingerprintHelper.setEnabled(false);
                    activity.showWarningDialogWithId(R.string.err_fingerprint_create_key,
                            R.string.label_fingerprint_authentication, R.string.err_fingerprint_create_key);
                }
            } else {
                // Refusing writes the flag as false, so isConfigured reports true and the offer is
                // not repeated.
                FingerprintHelper.clearStoredKey(false);
                FingerprintHelper.setEnabled(false);
                activity.showAlertDialogWithId(R.string.msg_fingerprint_security_future,
                        R.string.label_fingerprint_authentication, R.string.msg_fingerprint_security_future);
            }
        }
    }

    public void onCreateState(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (FingerprintHelper.isAvailable(null)) {
                // Restores the mode that saveState wrote; a fresh start is always login mode.
                createMode = savedInstanceState != null &&
                        savedInstanceState.getBoolean("mCreateFingerprintKey", false);
                if (!createMode) {
                    // Skipped in create mode, because no IV exists yet and clearing would delete
                    // the key being set up.
                    FingerprintHelper.resetIfKeyMissing();
                }
                if (createMode || FingerprintHelper.isEnabled()) {
                    initFingerprint(savedInstanceState);
                }
            } else if (FingerprintHelper.isEnabled()) {
                FingerprintHelper.clearStoredKey(true);
                activity.showAlertDialog(R.string.label_fingerprint_authentication, R.string.fingerprint_auth_changed);
            }
        }
    }

    @Override
    public void onSuccess() {
        try {
            // The branch must match how the cipher was initialised, so createMode has to agree
            // with the cipher built in initFingerprint or onDialogResult.
            if (createMode) {
                FingerprintHelper.encryptAndStore(cryptoObject.getCipher());
            } else {
                String password = FingerprintHelper.decryptPassword(cryptoObject.getCipher());
                PasswordApplication.getInstance().setMasterPassword(password);
            }
            launchMain();
        } catch (IllegalBlockSizeException e) {
            // User must have re-enrolled
            FingerprintHelper.setEnabled(false);
            activity.showAlertDialog(R.string.label_fingerprint_authentication,
                    R.string.msg_fingerprint_changed);
        } catch (Exception e) {
            e.printStackTrace();

            // In create mode, dismissing the warning reaches onErrorDismissed and opens
            // MainActivity; in login mode the user stays here to unlock with the password or
            // pattern.
            if (createMode) {
                FingerprintHelper.setEnabled(false);
                activity.showWarningDialogWithId(R.string.err_fingerprint_create_key,
                        R.string.label_fingerprint_authentication, R.string.err_fingerprint_create_key);
            } else {
                onErrorDismiss();
            }

        }
    }

    @Override
    public void onErrorDismiss() {
        // Picks the message that names the unlock method the user falls back to.
        boolean isPattern = PreferencesHelper.getBoolean(PasswordApplication.getInstance(),
                "pattern_unlock", false);
        activity.showWarningDialog(R.string.label_fingerprint_authentication,
                isPattern ?
                        R.string.err_fingerprint_authentication_pattern:
                        R.string.err_fingerprint_authentication_password);
    }

    @Override
    public void onCancelled() {

        // Cancelling setup drops the new key and the flag, so the offer appears again, and moves
        // on. Cancelling a login leaves the screen open for manual unlock.
        if (createMode) {
            FingerprintHelper.clearStoredKey(true);
            launchMain();
        }

    }

    public void saveState(Bundle outState) {
        // The key name must match what onCreateState reads.
        outState.putBoolean("mCreateFingerprintKey", createMode);
    }
}
