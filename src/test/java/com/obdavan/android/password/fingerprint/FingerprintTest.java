/*
 * Tests fingerprint log-on under Robolectric with a shadowed FingerprintManager and a keystore
 * stub: enabling it in settings, unlocking at the logon screen, enrolling again after a master
 * password change, and the unset, true and false states of the preference. fingerprintDevice makes
 * the device report fingerprint hardware with one enrolled finger before each test. touch waits
 * for the fingerprint dialog fragment, reports a successful match and waits for the result to be
 * handled. logon clears the master password and drains earlier starts, so started() reports only
 * what the new screens start.
 */
package com.obdavan.android.password.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.widget.EditText;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.password.ui.LogonActivity;
import com.obdavan.android.password.ui.MPLogonChangeActivity;
import com.obdavan.android.password.ui.MainActivity;
import com.obdavan.android.password.ui.PasswordPreferenceActivity;
import com.obdavan.android.password.ui.MPLogonChangeActivityTest;
import com.obdavan.android.password.ui.fragment.SettingsFragmentTest;
import com.obdavan.keystorestub.AndroidKeyStoreStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    /**
     * The shadow is kept so tests can report a successful match on demand.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void fingerprintDevice() {
        // The keystore stub is installed before any code asks the platform keystore for a key.
        AndroidKeyStoreStub.install();
        PasswordApplication app = PasswordApplication.getInstance();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    /** Touches the sensor while the fingerprint dialog shows, and waits for its result. */
    private void touch(FragmentActivity activity) {
        // The fingerprint fragment is added by posted work, so 600 ms of looper time passes before
        // checking for it, and 900 ms after the match lets its result be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FingerprintLoginFragment"));
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    private static void clickPositive() {
        // Idling first makes the latest dialog the one just shown; idling after the click runs
        // what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LogonActivity logon() {
        // With no master password the logon screen must log on again, by fingerprint or password.
        PasswordApplication.getInstance().setMasterPassword(null);
        while (shadowOf(PasswordApplication.getInstance()).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
        return Robolectric.buildActivity(LogonActivity.class).setup().get();
    }

    private static LogonActivity logOnWithPassword(String password) {
        LogonActivity logon = logon();
        ((EditText) logon.findViewById(R.id.input_password)).setText(password);
        logon.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return logon;
    }

    private static String started() {
        Intent next = shadowOf(PasswordApplication.getInstance()).getNextStartedActivity();
        // Gives the class name of the next started activity, or null if nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void enableInSettingsUnlockAtLogonAndReenrolAfterChange() throws Exception {
        ActivityController<PasswordPreferenceActivity> screen = SettingsFragmentTest.openSettings();
        CheckBoxPreference box = (CheckBoxPreference) SettingsFragmentTest.settings(screen).findPreference("fingerprint_authentication");
        assertTrue(box.isEnabled());
        // Ticking the box asks for confirmation first; the positive answer shows the fingerprint
        // dialog, and only a match checks the box.
        box.performClick();
        clickPositive();
        touch(screen.get());
        assertTrue(box.isChecked());
        assertTrue(FingerprintHelper.isEnabled());

        LogonActivity logon = logon();
        touch(logon);
        // The fingerprint unlock gives back the master password that was current when it was
        // enrolled and starts MainActivity.
        assertEquals("pw", PasswordApplication.getInstance().getMasterPassword());
        assertEquals(MainActivity.class.getName(), started());

        // After a password change the change screen shows the fingerprint dialog again; the match
        // finishes it, and the next fingerprint log-on yields the new password.
        final MPLogonChangeActivity change = MPLogonChangeActivityTest.changePasswordTo("new pw");
        TestApp.idleUntil(() -> change.getSupportFragmentManager().findFragmentByTag("FingerprintLoginFragment") != null);
        touch(change);
        assertTrue(change.isFinishing());
        touch(logon());
        assertEquals("new pw", PasswordApplication.getInstance().getMasterPassword());
    }

    @Test
    public void threeStatesOfFingerprintAuthentication() throws Exception {
        TestApp.logOn("pw");
        // unset: never asked, so a password logon offers it; yes enrols it
        LogonActivity logon = logOnWithPassword("pw");
        // After a password log-on with the preference unset, nothing starts yet, because the offer
        // dialog comes first.
        assertNull(started());
        clickPositive();
        touch(logon);
        assertTrue(PreferencesHelper.getBoolean(logon, "fingerprint_authentication", false));
        assertEquals(MainActivity.class.getName(), started());

        // true: the logon screen asks for the finger at once
        touch(logon());
        assertEquals(MainActivity.class.getName(), started());

        // false: turned down, so no offer and no fingerprint dialog
        FingerprintHelper.setEnabled(false);
        logon = logOnWithPassword("pw");
        assertEquals(MainActivity.class.getName(), started());
        // The test waits as long as touch does before looking for the fragment, so its absence is
        // not just a matter of time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(logon.getSupportFragmentManager().findFragmentByTag("FingerprintLoginFragment"));
    }
}
