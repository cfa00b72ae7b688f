/*
 * Runs fingerprint re-enrollment for a BaseActivity. showFingerprintDialog replaces the keystore
 * key, builds an encrypt cipher and shows the FingerprintAuthDialogFragment with this object as
 * its listener. The dialog reports back through the FeedbackCallback methods: onSuccess encrypts
 * and stores the master password and finishes the activity, while failures disable fingerprint
 * login and show a warning. After recreation, restoreDialog must be called with the saved state so
 * a retained dialog gets a fresh cipher and this new listener. cryptoObject is shared state:
 * whatever the last show or restore put there is what onSuccess encrypts with.
 */
package com.obdavan.android.password.fingerprint;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ui.BaseActivity;

import javax.crypto.Cipher;

public class ActivityFingerprintCallback implements FingerprintFeedback.FeedbackCallback {

    private final BaseActivity activity;

    private FingerprintManagerCompat.CryptoObject cryptoObject;

    public ActivityFingerprintCallback(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Finishes the activity only for the message id that onErrorDismiss passes to
     * showWarningDialogWithId, so other dialogs leave it open.
     */
    public void handleError(int messageRid) {
        if (messageRid ==  R.string.err_fingerprint_update) {
            activity.finish();
        }
    }

    @Override
    public void onErrorDismiss() {
        // The false argument keeps the stored flag, but the next line overwrites it as disabled,
        // so the key, password and IV all go and fingerprint login stays off.
        FingerprintHelper.clearStoredKey(false);
        FingerprintHelper.setEnabled(false);
        activity.showWarningDialogWithId(R.string.err_fingerprint_update,
                R.string.label_fingerprint_authentication,
                R.string.err_fingerprint_update);
    }

    public void showFingerprintDialog(boolean isPassword) {
        try {

            // Passing true also drops the enabled flag; if any step below throws, onErrorDismiss
            // writes it again as disabled.
            FingerprintHelper.clearStoredKey(true);
            FingerprintHelper.createKey();
            // A null key makes createCipher load the key just made from the keystore. Encrypt mode
            // lets the cipher pick its own IV, which encryptAndStore saves later.
            Cipher cipher = FingerprintHelper.createCipher(null, Cipher.ENCRYPT_MODE);
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
            FingerprintAuthDialogFragment fragment = new FingerprintAuthDialogFragment();
            fragment.setCryptoObject(cryptoObject);
            fragment.setListener(this);
            fragment.setDescriptionResId(isPassword ? R.string.update_finger_for_password_change : R.string.update_finger_for_pattern_change);
            fragment.show(activity.getSupportFragmentManager(), "FingerprintLoginFragment");
        } catch (Exception ex) {
            onErrorDismiss();
        }
    }

    /**
     * Does nothing on a fresh start or when no fingerprint is enrolled. The tag must match the one
     * used in showFingerprintDialog.
     */
    public void restoreDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null && FingerprintHelper.isAvailable(null)) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FingerprintAuthDialogFragment fragment = (FingerprintAuthDialogFragment) fragmentManager.findFragmentByTag("FingerprintLoginFragment");
            if (fragment != null) {
                try {
                    // Reuses the key already in the keystore; if it can't be loaded or
                    // initialised, the orphaned dialog is removed before the error is reported.
                    Cipher cipher = FingerprintHelper.createCipher(null, Cipher.ENCRYPT_MODE);
                    cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                } catch (Exception ignored) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                    onErrorDismiss();
                    return;
                }
                fragment.setCryptoObject(cryptoObject);
                fragment.setListener(this);
            }
        }
    }

    @Override
    public void onSuccess() {
        try {
            FingerprintHelper.encryptAndStore(cryptoObject.getCipher());
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            onErrorDismiss();
        }
    }

    @Override
    public void onCancelled() {
        // Cancelling throws away the new key and the enabled flag, which leaves fingerprint login
        // unconfigured.
        FingerprintHelper.clearStoredKey(true);
        activity.finish();
    }
}
