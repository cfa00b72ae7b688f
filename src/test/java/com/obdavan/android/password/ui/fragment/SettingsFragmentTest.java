/*
 * Checks the settings screen that MainActivity's drawer opens after a logon with "pw".
 * openSettings returns the activity's controller, and settings() finds SettingsFragment by its
 * "Preferences" tag, so a test can drive preferences and also reach the activity. The tests check
 * that every preference key has the expected type and default, and that a colour theme change
 * recreates the screen and carries over to new screens. They also cover the encryption switch,
 * which rewrites every entry in the background behind a progress dialog, reports completion with a
 * toast, and on a failure restores the data and shows an error dialog.
 */
package com.obdavan.android.password.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.AppResources;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.password.ui.MainActivity;
import com.obdavan.android.password.ui.PasswordPreferenceActivity;
import com.obdavan.android.ui.dialog.factory.ProgressDialogFragment;
import com.obdavan.android.util.DisplayUtils;
import com.obdavan.crypto.PassphraseCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Logs on with "pw" and opens the settings as the drawer's settings item does. */
    public static ActivityController<PasswordPreferenceActivity> openSettings() throws Exception {
        TestApp.logOn("pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // fromDrawer returns the intent started by the drawer item with the given id.
        Intent next = TestApp.fromDrawer(main, R.id.tool_settings);
        return Robolectric.buildActivity(PasswordPreferenceActivity.class, next).setup();
    }

    public static SettingsFragment settings(ActivityController<PasswordPreferenceActivity> screen) {
        return (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentByTag("Preferences");
    }

    @Test
    public void showsEveryPreferenceTheCodeReads() throws Exception {
        SettingsFragment fragment = settings(openSettings());
        // The fragment must use the same preferences file that PreferencesHelper reads, or changes
        // made here would not reach the app.
        assertEquals(PreferencesHelper.preferencesName, fragment.getPreferenceManager().getSharedPreferencesName());
        String[] checkBoxes = {"icon_in_view", "copy_both", "security_encryption", "security_show_password",
                "fingerprint_authentication", "random_password_enabled", "random_password_include_alpha",
                "random_password_include_numbers", "random_password_include_symbols"};
        for (String key : checkBoxes) {
            assertTrue(key, fragment.findPreference(key) instanceof CheckBoxPreference);
        }
        String[] lists = {"sorting_type", "color_theme", "security_logon_attempts", "random_password_length"};
        for (String key : lists) {
            assertTrue(key, fragment.findPreference(key) instanceof ListPreference);
        }
        assertNotNull(fragment.findPreference("change_master_password"));
        // the defaults the readers use, and ints as strings that Preferences.getInt parses
        PasswordApplication app = PasswordApplication.getInstance();
        // Defaults as the readers see them. The list values are strings, and getInt parses them:
        // the logon attempts default parses to -1, and the password length default to 8.
        assertEquals("Default", ((ListPreference) fragment.findPreference("color_theme")).getValue());
        assertEquals(4, PreferencesHelper.getInt(app, "sorting_type", 0));
        assertEquals(-1, PreferencesHelper.getInt(app, "security_logon_attempts", 0));
        assertEquals(8, PreferencesHelper.getInt(app, "random_password_length", 0));
        assertTrue(((CheckBoxPreference) fragment.findPreference("security_encryption")).isChecked());
        // no fingerprint sensor here: only the fingerprint box is greyed out
        assertTrue(fragment.findPreference("security_encryption").isEnabled());
        // The Robolectric device has no fingerprint sensor, so only that box is disabled.
        assertFalse(fragment.findPreference("fingerprint_authentication").isEnabled());
        ((ListPreference) fragment.findPreference("sorting_type")).setValue("2");
        // The default passed is 4, so reading 2 proves the stored string "2" was parsed.
        assertEquals(2, PreferencesHelper.getInt(app, "sorting_type", 4));
    }

    @Test
    public void colorThemeRecreatesTheScreenAndTheAppStartsInIt() throws Exception {
        ActivityController<PasswordPreferenceActivity> screen = openSettings();
        PasswordPreferenceActivity before = screen.get();
        settings(screen).findPreference("color_theme").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView themes = dialog.getListView();
        // The theme dialog lists 20 themes, with "Amber" at position 1.
        assertEquals(20, themes.getAdapter().getCount());
        assertEquals("Amber", themes.getAdapter().getItem(1).toString());
        themes.performItemClick(null, 1, 1);
        // The recreate happens after a delay, so the looper is run forward by 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        int amber = ContextCompat.getColor(before, R.color.palette_amber_primary);
        assertEquals("Amber", PreferencesHelper.getString(before, "color_theme", ""));
        // The controller now holds a new, recreated activity instance.
        assertNotEquals(before, screen.get());
        assertEquals(amber, DisplayUtils.getThemeColor(screen.get(), AppResources.Attr.colorPrimary));
        // The application's theme changes as well, which is why a freshly built MainActivity also
        // starts in amber.
        assertEquals(amber, DisplayUtils.getThemeColor(PasswordApplication.getInstance(), AppResources.Attr.colorPrimary));
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(amber, DisplayUtils.getThemeColor(next, AppResources.Attr.colorPrimary));
    }

    @Test
    public void encryptionOffAndOnRewritesEveryField() throws Exception {
        ActivityController<PasswordPreferenceActivity> screen = openSettings();
        final PasswordApplication app = PasswordApplication.getInstance();
        ContentValues row = new ContentValues();
        row.put("title", "mail");
        // Encryption is on by default, so these values are stored encrypted.
        row.put("login", app.encryptField("me"));
        row.put("password", app.encryptField("secret"));
        row.put("url", app.encryptField("http://mail"));
        final long id = app.getEntryTable().insert(row);

        Preference encryption = settings(screen).findPreference("security_encryption");
        encryption.performClick();
        // Adds the progress dialog fragment now, so the check below can find it.
        screen.get().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(ProgressDialogFragment.findDialog(screen.get().getSupportFragmentManager()));
        // The rewrite finishes asynchronously; its toast marks the end.
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.get().getString(R.string.encryption_changed), ShadowToast.getTextOfLatestToast());
        ContentValues stored = app.getEntryTable().queryRowById(id);
        // With encryption off, the fields are stored as plain text, and decryptField returns such
        // text unchanged.
        assertEquals("me", stored.getAsString("login"));
        assertEquals("secret", stored.getAsString("password"));
        assertEquals("secret", app.decryptField(stored.getAsString("password")));

        // Clears the last toast so the next wait sees only the toast from switching encryption
        // back on.
        ShadowToast.reset();
        encryption.performClick();
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        stored = app.getEntryTable().queryRowById(id);
        // Switching back on encrypts with PassphraseCipher keyed by the master password "pw", and
        // the title stays plain.
        assertEquals(new PassphraseCipher("pw").encrypt("secret"), stored.getAsString("password"));
        assertEquals("http://mail", app.decryptField(stored.getAsString("url")));
        assertEquals("mail", stored.getAsString("title"));
        // The progress dialog is gone once the rewrite has finished.
        assertFalse(ProgressDialogFragment.findDialog(screen.get().getSupportFragmentManager()) != null);
    }

    @Test
    public void reencryptAllRollsBackOnAFailure() throws Exception {
        ActivityController<PasswordPreferenceActivity> screen = openSettings();
        PasswordApplication app = PasswordApplication.getInstance();
        ContentValues row = new ContentValues();
        row.put("title", "good");
        row.put("password", app.encryptField("secret"));
        long good = app.getEntryTable().insert(row);
        row.put("title", "damaged");
        // A value that is not cipher text makes the rewrite fail partway through.
        row.put("password", "not a cipher text");
        app.getEntryTable().insert(row);
        String stored = app.getEntryTable().queryRowById(good).getAsString("password");

        CheckBoxPreference encryption = (CheckBoxPreference) settings(screen).findPreference("security_encryption");
        encryption.performClick();
        // Waits until the error dialog is showing and the progress dialog has been removed.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ProgressDialogFragment.findDialog(screen.get().getSupportFragmentManager()) == null);
        // The good row keeps its original cipher text even though it could be rewritten, so no
        // partial result survives the failure.
        assertEquals(stored, app.getEntryTable().queryRowById(good).getAsString("password"));
        assertEquals(screen.get().getString(R.string.msg_save_failure),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Both the checkbox and the application's flag stay on, matching the data, which is still
        // encrypted.
        assertTrue(encryption.isChecked());
        assertTrue(app.isEncryptionEnabled());
        assertEquals("secret", app.decryptField(stored));
    }
}
