/*
 * Robolectric tests for changing the master password. Helpers drive Settings into
 * MPLogonChangeActivity, type the new password twice and go on, and a fresh LogonActivity then
 * shows which password works. Rows are stored with encryptField under the current password, so the
 * tests can check they are re-encrypted with the new one, or left untouched when the change fails.
 * changePasswordTo is public and the other helpers package-private, so other test classes can call
 * them.
 */
package com.obdavan.android.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.password.ui.fragment.SettingsFragmentTest;
import com.obdavan.crypto.PassphraseCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MPLogonChangeActivityTest {

    /** Settings -> change_master_password, then the password step with the new password typed and Finish clicked. */
    public static MPLogonChangeActivity changePasswordTo(String newPassword) throws Exception {
        // The change_master_password preference starts MPLogonChangeActivity without a result, so
        // its intent is read with getNextStartedActivity.
        ActivityController<PasswordPreferenceActivity> settings = SettingsFragmentTest.openSettings();
        SettingsFragmentTest.settings(settings).findPreference("change_master_password").performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        return typeNewPassword(Robolectric.buildActivity(MPLogonChangeActivity.class, intent).setup().get(), newPassword);
    }

    static MPLogonChangeActivity typeNewPassword(MPLogonChangeActivity change, String newPassword) {
        // The first Next click leaves the opening step. Idling lets the password step appear
        // before both fields get the same text, and the second Next starts the change.
        change.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) change.findViewById(R.id.input_password)).setText(newPassword);
        ((EditText) change.findViewById(R.id.confirm_password)).setText(newPassword);
        change.findViewById(R.id.next).performClick();
        return change;
    }

    /**
     * Inserts a "bank" row whose password is encrypted under the current master password,
     * returning its id.
     */
    static long storeLogin(String password) throws Exception {
        ContentValues row = new ContentValues();
        row.put("title", "bank");
        row.put("password", PasswordApplication.getInstance().encryptField(password));
        return PasswordApplication.getInstance().getEntryTable().insert(row);
    }

    /** Types the password on a fresh logon screen; returns the screen it opens, or null. */
    static Intent logOnWith(String password) {
        // Polling until null empties the queue, so the intent returned below can only come from
        // this logon.
        while (shadowOf(PasswordApplication.getInstance()).getNextStartedActivity() != null) {
            // drop what earlier screens started
        }
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        ((EditText) logon.findViewById(R.id.input_password)).setText(password);
        logon.findViewById(R.id.login).performClick();
        // Idling runs the logon check; a refused password starts nothing, so null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(logon).getNextStartedActivity();
    }

    @Test
    public void changedPasswordReencryptsAndLogsOn() throws Exception {
        TestApp.logOn("pw");
        final long id = storeLogin("secret");
        final MPLogonChangeActivity change = changePasswordTo("new pw");
        // The test waits for the change screen to finish before it checks the toast.
        TestApp.idleUntil(() -> change.isFinishing());
        assertEquals(change.getString(R.string.master_password_changed), ShadowToast.getTextOfLatestToast());

        PasswordApplication app = PasswordApplication.getInstance();
        // The master_password preference must hold "new pw" encrypted with itself, and the stored
        // row must now decrypt under "new pw".
        assertEquals(new PassphraseCipher("new pw").encrypt("new pw"), PreferencesHelper.getString(app, "master_password", ""));
        String stored = app.getEntryTable().queryRowById(id).getAsString("password");
        assertEquals("secret", new PassphraseCipher("new pw").decrypt(stored));

        // Clearing the in-memory password logs off, so the two logons that follow check that "pw"
        // is refused with a dialog and "new pw" opens MainActivity.
        app.setMasterPassword(null);
        assertEquals(null, logOnWith("pw"));
        assertEquals(app.getString(R.string.msg_password_incorrect), TestApp.dialogMessage());
        assertEquals(MainActivity.class.getName(), logOnWith("new pw").getComponent().getClassName());
        assertEquals("secret", app.decryptField(stored));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        TestApp.logOn("pw");
        final long id = storeLogin("secret");
        String stored = PasswordApplication.getInstance().getEntryTable().queryRowById(id).getAsString("password");
        ActivityController<MPLogonChangeActivity> change = Robolectric.buildActivity(MPLogonChangeActivity.class).setup();
        // the password in memory is not the one the data was stored with
        PasswordApplication.getInstance().setMasterPassword("wrong");
        typeNewPassword(change.get(), "new pw");
        // the spinner shows first, with no message; the task's result replaces it
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !TestApp.dialogMessage().isEmpty());

        // The failure leaves the screen open, and both the preference and the stored row stay
        // exactly as they were under "pw".
        assertEquals(change.get().getString(R.string.msg_save_failure), TestApp.dialogMessage());
        assertFalse(change.get().isFinishing());
        PasswordApplication app = PasswordApplication.getInstance();
        assertEquals(new PassphraseCipher("pw").encrypt("pw"), PreferencesHelper.getString(app, "master_password", ""));
        assertEquals(stored, app.getEntryTable().queryRowById(id).getAsString("password"));
        // getBoolean defaults to true here, so this only passes if pattern_unlock was stored as
        // false.
        assertFalse(PreferencesHelper.getBoolean(app, "pattern_unlock", true));
    }
}
