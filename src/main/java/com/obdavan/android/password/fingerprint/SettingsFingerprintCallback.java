/*
 * Handles the fingerprint switch in settings. startEnrollment replaces the key and shows the
 * FingerprintAuthDialogFragment with an encrypt cipher, and the dialog reports back through the
 * FeedbackCallback methods. Success stores the encrypted master password and ticks the
 * fingerprint_authentication checkbox; error or cancel clears the stored data and unticks it.
 * restoreDialog reconnects a retained dialog after recreation, and cryptoObject holds the cipher
 * that onSuccess encrypts with.
 */
package com.obdavan.android.password.fingerprint;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.preference.CheckBoxPreference;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.prefs.BasePreferenceFragment;

import javax.crypto.Cipher;

public class SettingsFingerprintCallback implements FingerprintFeedback.FeedbackCallback {

    private final BasePreferenceFragment settingsFragment;
    private final FragmentManager fragmentManager;
    private FingerprintManagerCompat.CryptoObject cryptoObject;

    public SettingsFingerprintCallback(BasePreferenceFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
        // Captured once, so the fragment must already be attached when this object is constructed.
        this.fragmentManager = settingsFragment.getFragmentManager();
    }

    private void uncheckPreference() {
        // Expects a CheckBoxPreference under the same key string FingerprintHelper uses for its
        // flag; if none is found, the next line throws NullPointerException.
        CheckBoxPreference preference = (CheckBoxPreference) settingsFragment.getPreferenceScreen().findPreference("fingerprint_authentication");
        preference.setChecked(false);
    }

    public void startEnrollment() {
        try {
            // false keeps the enabled flag, so isConfigured stays true while the new key is set
            // up.
            FingerprintHelper.clearStoredKey(false);
            FingerprintHelper.createKey();
            Cipher cipher = FingerprintHelper.createCipher(null, Cipher.ENCRYPT_MODE);
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
            FingerprintAuthDialogFragment fragment = new FingerprintAuthDialogFragment();
            fragment.setCryptoObject(cryptoObject);
            fragment.setListener(this);
            fragment.show(fragmentManager, "FingerprintLoginFragment");
        } catch (Exception ex) {
            onErrorDismiss();
        }
    }

    public void restoreDialog(Bundle savedInstanceState) {
        // Uses the tag that startEnrollment shows the dialog under; the new cipher reuses the key
        // already in the keystore.
        if (savedInstanceState != null && FingerprintHelper.isAvailable(null)) {
            FingerprintAuthDialogFragment fragment = (FingerprintAuthDialogFragment) fragmentManager.findFragmentByTag("FingerprintLoginFragment");
            if (fragment != null) {
                try {
                    Cipher cipher = FingerprintHelper.createCipher(null, Cipher.ENCRYPT_MODE);
                    cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                } catch (Exception ignored) {
                    // Removes the orphaned dialog before reporting, so it doesn't stay on screen
                    // without a cipher.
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
            // Also writes the flag as true, so the stored state agrees with the checkbox ticked
            // below.
            FingerprintHelper.encryptAndStore(cryptoObject.getCipher());

            CheckBoxPreference preference = (CheckBoxPreference) settingsFragment.getPreferenceScreen().findPreference("fingerprint_authentication");

            preference.setChecked(true);

        } catch (Exception e) {
            e.printStackTrace();
            onErrorDismiss();
        }
    }

    @Override
    public void onErrorDismiss() {
        // Leaves the flag as it is and removes only the key, the password and the IV.
        FingerprintHelper.clearStoredKey(false);
        uncheckPreference();
        settingsFragment.showAlertDialog(R.string.label_fingerprint_authentication, R.string.err_fingerprint_update);
    }

    @Override
    public void onCancelled() {
        FingerprintHelper.clearStoredKey(false);
        uncheckPreference();
    }
}
