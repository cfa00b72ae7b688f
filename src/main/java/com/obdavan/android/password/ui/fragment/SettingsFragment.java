/*
 * Hosts the app's settings screens and reacts to changes made in them. onCreatePreferences loads
 * three preference XML files into PreferencesHelper's named shared preferences, records whether
 * encryption is on, and wires up the listeners. Toggling "security_encryption" runs
 * applyEncryption, which re-encrypts all stored data on a background job and rolls the checkbox
 * back if that fails. Enabling fingerprint login first asks for confirmation, and onDialogResult
 * starts enrollment. Every shared-preference change clears the encryption cache, and a sorting
 * change also bumps PreferencesHelper.lastActivityTime so the password list reloads.
 */
package com.obdavan.android.password.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.arasthel.asyncjob.AsyncJob;
import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.listener.DialogResultListener;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.fingerprint.SettingsFingerprintCallback;
import com.obdavan.android.password.fingerprint.FingerprintHelper;
import com.obdavan.android.password.ui.MPLogonChangeActivity;
import com.obdavan.android.prefs.BasePreferenceFragment;
import com.obdavan.android.ui.dialog.factory.ConfirmDialogFragment;
import com.obdavan.android.ui.dialog.factory.ProgressDialogFragment;
import com.obdavan.crypto.Cipher2;
import com.obdavan.crypto.PlainCipher;

public class SettingsFragment extends BasePreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, DialogResultListener {


    /**
     * The mode the stored data is actually in. It changes only after a re-encryption succeeds and
     * is used to roll the checkbox back after a failure.
     */
    private boolean isEncrypted;
    /**
     * Created when enrollment is confirmed, or in onActivityCreated when a fingerprint dialog is
     * being restored.
     */
    private SettingsFingerprintCallback fingerprintCallback;


    private void applyEncryption(final boolean encrypt) {

        // The message follows the current state, so data that is encrypted now shows the
        // decryption message.
        ProgressDialogFragment.showProgressDialog(getFragmentManager(), -1,
                isEncrypted ? R.string.msg_decryption_in_progress : R.string.msg_encryption_in_progress, false);

        new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(new AsyncJob.AsyncAction<Boolean>() {
                    @Override
                    public Boolean doAsync() {
                        return reencryptPasswords(encrypt);
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // The cache is cleared on success and on failure alike, so no values from
                        // the old mode stay cached.
                        PasswordApplication.getInstance().clearEncryptionCache();
                        ProgressDialogFragment.dismissProgressDialog(getFragmentManager());
                        // A null result counts as a failure.
                        if (result == null || !result) {
                            showAlertDialog(R.string.label_encryption, R.string.msg_save_failure);
                            CheckBoxPreference ckb = (CheckBoxPreference) getPreferenceScreen().findPreference("security_encryption");
                            // onPreferenceChange already accepted the new value, so the box is set
                            // back to the mode the data is still in.
                            ckb.setChecked(isEncrypted);
                        } else {
                            isEncrypted = encrypt;
                            ThemedApplication.showToast(R.string.encryption_changed);
                        }
                    }
                })
                .create()
                .start();
    }


    /**
     * Returns false on any exception, after printing its stack trace.
     */
    private boolean reencryptPasswords(boolean encrypt) {
        boolean ok = true;
        PasswordApplication app = PasswordApplication.getInstance();
        try {
            Cipher2 encryption;
            Cipher2 decryption;

            // Turning encryption on reads the data with PlainCipher and writes it with the app
            // cipher. Turning it off does the reverse.
            if (encrypt) {
                encryption = app.getCipher();
                decryption = new PlainCipher();
            } else {
                encryption = new PlainCipher();
                decryption = app.getCipher();
            }
            // the cipher of the stored data goes first, the new one second
            app.reencryptAll(decryption, encryption);

        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        return ok;
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName(PreferencesHelper.preferencesName);
        // The three XML files are added in this order, which sets the order of their sections on
        // the screen.
        addPreferencesFromResources(new int[]{R.xml.settings_general, R.xml.settings_security, R.xml.settings_random_password});
        // Encryption counts as on when the key has never been saved.
        isEncrypted = PreferencesHelper.getBoolean(PasswordApplication.getInstance(), "security_encryption", true);

        PreferenceScreen rootPref = getPreferenceScreen();
        SharedPreferences sharedPref = rootPref.getSharedPreferences();
        sharedPref.registerOnSharedPreferenceChangeListener(this);

        setClickListeners(rootPref, this,
                new String[]{"change_master_password"}
        );

        Preference pref = rootPref.findPreference("fingerprint_authentication");
        // The fingerprint option is disabled when FingerprintHelper reports it is not available.
        pref.setEnabled(FingerprintHelper.isAvailable(null));

        // Only these three keys pass through onPreferenceChange.
        setChangeListeners(rootPref, this,
                new String[]{"security_encryption", "color_theme", "fingerprint_authentication"});
    }


    @Override
    public void onDialogResult(ConfirmDialogFragment dialog, int actionId, int which, Bundle data) {

        // The confirm dialog uses its message resource as its action id, and that id is matched
        // here.
        if (actionId == R.string.msg_fingerprint_security) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (fingerprintCallback == null) {
                    fingerprintCallback =  new SettingsFingerprintCallback(this);
                }
                // Declining the dialog instead unchecks the fingerprint box, which
                // onPreferenceChange had left unchecked anyway.
                fingerprintCallback.startEnrollment();
            } else {
                ((CheckBoxPreference) getPreferenceScreen().findPreference("fingerprint_authentication")).setChecked(false);
            }
        }
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("change_master_password".equals(key)) {
            startActivity(new Intent(getActivity(), MPLogonChangeActivity.class));
            return true;
        } else
            return false;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("security_encryption".equals(key)) {
            // A null value is treated as turning encryption off.
            boolean encrypt = newValue != null && (boolean) newValue;
            // Returning true below saves the new value while the background job is still running.
            applyEncryption(encrypt);


        } else if ("color_theme".equals(key)) {

            onColorThemeChanged(newValue);

        } else if ("fingerprint_authentication".equals(key)) {
            if (newValue != null && (boolean) newValue) {
                showConfirmDialog(R.string.msg_fingerprint_security, R.string.title_fingerprint_security, R.string.msg_fingerprint_security, null);
                // Returning false keeps the box unchecked until the user confirms and enrollment
                // runs.
                return false;
            } else {
                // Turning the option off clears the stored fingerprint key and lets the unchecked
                // value be saved.
                FingerprintHelper.clearStoredKey(false);
                return true;
            }

        } else
            return false;

        // Encryption and theme changes are accepted and saved. Unknown keys above are rejected.
        return true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Only a recreated fragment, which has saved state, looks for a fingerprint dialog to
        // restore.
        if (activity != null && savedInstanceState != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("FingerprintLoginFragment");
            // A new callback is made only when the tagged fragment is still present and
            // fingerprint login is available.
            if (fragment != null && FingerprintHelper.isAvailable(null)) {
                fingerprintCallback =  new SettingsFingerprintCallback(this);
                fingerprintCallback.restoreDialog(savedInstanceState);
            }
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        PasswordApplication app = PasswordApplication.getInstance();
        if (key.equals("sorting_type")) {
            // Only a sorting change bumps the stamp that PasswordListFragment compares in
            // onResume.
            PreferencesHelper.lastActivityTime = System.currentTimeMillis();
        }
        app.clearEncryptionCache();
    }

}
