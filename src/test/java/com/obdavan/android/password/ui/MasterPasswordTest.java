/*
 * Drives the master password flows end to end under Robolectric and checks the results. launch()
 * starts LaunchActivity the way the launcher does, then builds whichever screen it chose from the
 * intent it started. The tests act on that screen with the helpers below. They then check three
 * things: the next screen it started, the values written to preferences, and the master password
 * the application holds. Tests that need a logon screen first seed preferences with
 * storeMasterPassword, since LaunchActivity reads them when it is set up and picks between the
 * wizard and logon.
 */
package com.obdavan.android.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.LaunchActivity;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.password.util.PatternSerializer;
import com.obdavan.android.password.widget.LockPatternView;
import com.obdavan.crypto.Cipher2;
import com.obdavan.crypto.FallbackCipher;
import com.obdavan.crypto.PassphraseCipher;
import com.obdavan.crypto.PrimaryCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The master password screens from the app's start: setup wizard, logon, pattern, lock. */
@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {
    /**
     * The application singleton: the context for intents and the owner of the preferences, tables
     * and held master password that the tests check.
     */
    private final PasswordApplication app = PasswordApplication.getInstance();

    /** LaunchActivity as the launcher starts it, then the screen it opens. */
    private Activity launch() {
        // setup() runs create, start and resume, so LaunchActivity has already made its choice and
        // started the next screen when get() returns.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, LaunchActivity.class)).setup().get();
        // The started intent names the real screen, either the wizard or logon, and start() builds
        // that activity from it.
        return start(shadowOf(launch).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // The class is known only from the intent's component name, so it is loaded by name;
            // that needs the unchecked cast allowed above.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work posted to the main looper during setup, so the screen is settled before
            // the test touches it.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // Rethrown as an AssertionError so a component naming no real class fails the test
            // without adding a checked exception to every caller.
            throw new AssertionError(e);
        }
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the screen started nothing, which the tests use to show that a failed logon
        // stays on the same screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void click(Activity activity, int id) {
        TestApp.click(activity.findViewById(id));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Draws the cells (row * 3 + column) on the shown pattern view with a finger's events. */
    private static List<LockPatternView.PatternCell> draw(Activity activity, int... cells) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.lock_pattern);
        // One cell's pitch, with the 3×3 grid centred in the view. For example, a 300×300 view
        // gives size 100. Cell 5 is row 1, column 2, so x = 150 + (2 − 1)·100 = 250 and y = 150 +
        // (1 − 1)·100 = 150.
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        LockPatternView.PatternCell[] drawn = new LockPatternView.PatternCell[cells.length];
        long time = SystemClock.uptimeMillis();
        // The loop runs one step past the last cell. At i == cells.length the clamped index
        // repeats the last cell, and the event is ACTION_UP, so the finger lifts where the last
        // move ended.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            float x = view.getWidth() / 2f + (cell % 3 - 1) * size;
            float y = view.getHeight() / 2f + (cell / 3 - 1) * size;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the first time as their down time and are spaced 10 ms apart, as
            // one continuous gesture.
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, action, x, y, 0);
            view.dispatchTouchEvent(event);
            // Returns the event to the pool once the view has handled it.
            event.recycle();
            // The extra ACTION_UP step adds no cell, so drawn keeps exactly cells.length entries.
            if (i < cells.length) {
                drawn[i] = LockPatternView.PatternCell.of(cell / 3, cell % 3);
            }
        }
        // Lets the view's pattern listener and the screen's reaction to it run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Cells are returned as row and column so that a test can hash the same pattern the view
        // reports.
        return Arrays.asList(drawn);
    }

    /**
     * Seeds the stored master password as the cipher's encryption of the password, plus the flag
     * that selects pattern logon.
     */
    private void storeMasterPassword(Cipher2 cipher, String password, boolean pattern) throws Exception {
        PreferencesHelper.putString(app, "master_password", cipher.encrypt(password));
        PreferencesHelper.putBoolean(app, "pattern_unlock", pattern);
    }

    @Test
    public void wizardCreatesMasterPassword() throws Exception {
        // With no stored master password, launch() lands on the setup wizard.
        Activity wizard = launch();
        click(wizard, R.id.next);
        click(wizard, R.id.button_generate);
        String suggested = ((EditText) wizard.findViewById(R.id.input_password)).getText().toString();
        // The generate button fills the password field with an 8-character suggestion.
        assertEquals(8, suggested.length());
        type(wizard, R.id.confirm_password, suggested);
        click(wizard, R.id.next);

        assertEquals(MainActivity.class.getName(), nextScreen(wizard));
        // The test compares against a fresh encryption with the same key, so this holds only if
        // that cipher gives the same output for the same key and text.
        assertEquals(new PassphraseCipher(suggested).encrypt(suggested), PreferencesHelper.getString(app, "master_password", ""));
        // The default is true, so false here proves the wizard wrote the flag.
        assertFalse(PreferencesHelper.getBoolean(app, "pattern_unlock", true));
        assertEquals(suggested, app.getMasterPassword());
    }

    @Test
    public void wizardCreatesPatternAfterAMismatch() throws Exception {
        Activity wizard = launch();
        click(wizard, R.id.setup_option_pattern);
        click(wizard, R.id.next);
        // The first drawing is kept for the hash check at the end.
        List<LockPatternView.PatternCell> pattern = draw(wizard, 0, 1, 2, 5, 4);
        click(wizard, R.id.next);

        // The confirmation differs from the first drawing only in its last cell (8 instead of 4).
        // That alone must switch the view to its Wrong display mode, show the mismatch text and
        // keep next disabled.
        draw(wizard, 0, 1, 2, 5, 8);
        assertEquals(LockPatternView.DisplayMode.Wrong, ReflectionHelpers.getField(wizard.findViewById(R.id.lock_pattern), "displayMode"));
        assertEquals(wizard.getString(R.string.pattern_not_match), ((TextView) wizard.findViewById(R.id.info)).getText().toString());
        assertFalse(wizard.findViewById(R.id.next).isEnabled());

        draw(wizard, 0, 1, 2, 5, 4);
        click(wizard, R.id.next);
        // For a pattern logon, the pattern's hash serves as the master password, both as key and
        // as stored text.
        String hash = PatternSerializer.hashPattern(pattern);
        assertEquals(MainActivity.class.getName(), nextScreen(wizard));
        assertEquals(new PassphraseCipher(hash).encrypt(hash), PreferencesHelper.getString(app, "master_password", ""));
        assertTrue(PreferencesHelper.getBoolean(app, "pattern_unlock", false));
    }

    @Test
    public void logonWithPassword() throws Exception {
        // A password with non-ASCII letters and a space must survive the cipher and the text field
        // unchanged.
        storeMasterPassword(new PassphraseCipher("Grüße 1"), "Grüße 1", false);
        Activity logon = launch();
        assertTrue(logon instanceof LogonActivity);

        type(logon, R.id.input_password, "wrong");
        click(logon, R.id.login);
        assertEquals(logon.getString(R.string.msg_password_incorrect), TestApp.dialogMessage());
        assertNull(nextScreen(logon));
        // No master password is held after a failed attempt.
        assertNull(app.getMasterPassword());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the error dialog clears the password field.
        assertEquals("", ((EditText) logon.findViewById(R.id.input_password)).getText().toString());

        type(logon, R.id.input_password, "Grüße 1");
        click(logon, R.id.login);
        assertEquals(MainActivity.class.getName(), nextScreen(logon));
        assertEquals("Grüße 1", app.getMasterPassword());
    }

    @Test
    public void logonWipesAtTheAttemptLimit() throws Exception {
        storeMasterPassword(new PassphraseCipher("secret"), "secret", false);
        // The attempt limit is stored as a string, as list preferences store their values;
        // PreferencesHelper.getInt parses it.
        PreferencesHelper.putString(app, "security_logon_attempts", "2");
        ContentValues values = new ContentValues();
        values.put("title", "mail");
        app.getEntryTable().insert(values);
        // An empty file in the app's files directory, which the wipe must delete.
        app.openFileOutput("password_book.csv", 0).close();
        Activity logon = launch();

        type(logon, R.id.input_password, "wrong");
        click(logon, R.id.login);
        // After one failed attempt nothing is wiped yet.
        assertEquals(1, app.getEntryTable().count(null));
        // The second failed attempt reaches the limit of 2 and triggers the wipe.
        click(logon, R.id.login);

        assertEquals(logon.getString(R.string.msg_max_logon_attempts_reached_delete_on), TestApp.dialogMessage());
        assertEquals(0, app.getEntryTable().count(null));
        assertEquals("", PreferencesHelper.getString(app, "master_password", ""));
        assertFalse(new File(app.getFilesDir(), "password_book.csv").exists());
    }

    @Test
    public void logonMigratesDataOfAnOldCipher() throws Exception {
        // Each round seeds data under an older cipher. Logging on with the right password must
        // rewrite the stored master password under PassphraseCipher, and the entry's field must
        // still decrypt. deleteAll keeps each round's table down to its own row.
        for (Cipher2 old : new Cipher2[] {new PrimaryCipher("old pw"), new FallbackCipher("old pw")}) {
            app.getEntryTable().deleteAll();
            storeMasterPassword(old, "old pw", false);
            ContentValues values = new ContentValues();
            values.put("title", "bank");
            values.put("password", old.encrypt("pin 1234"));
            long id = app.getEntryTable().insert(values);
            Activity logon = launch();

            type(logon, R.id.input_password, "old pw");
            click(logon, R.id.login);
            assertEquals(MainActivity.class.getName(), nextScreen(logon));
            assertEquals(new PassphraseCipher("old pw").encrypt("old pw"), PreferencesHelper.getString(app, "master_password", ""));
            assertEquals("pin 1234", app.decryptField(app.getEntryTable().queryRowById(id).getAsString("password")));
        }
    }

    @Test
    public void logonWithPatternAndUnlockReturnsIt() throws Exception {
        // The cells (0,0), (1,1), (2,2) and (2,1) are indexes 0, 4, 8 and 7 in draw()'s row·3 +
        // column numbering, so the two drawings below match this hash.
        String hash = PatternSerializer.hashPattern(Arrays.asList(LockPatternView.PatternCell.of(0, 0),
                LockPatternView.PatternCell.of(1, 1), LockPatternView.PatternCell.of(2, 2), LockPatternView.PatternCell.of(2, 1)));
        storeMasterPassword(new PassphraseCipher(hash), hash, true);
        Activity logon = launch();
        draw(logon, 0, 4, 8, 7);
        assertEquals(MainActivity.class.getName(), nextScreen(logon));
        assertEquals(hash, app.getMasterPassword());

        // The unlock screen, started on its own, finishes with RESULT_OK and returns the matching
        // pattern's hash in the "pattern" extra.
        Activity unlock = start(new Intent(app, PatternUnlockActivity.class));
        draw(unlock, 0, 4, 8, 7);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertEquals(hash, shadowOf(unlock).getResultIntent().getStringExtra("pattern"));
    }

    @Test
    public void screenOffLocksTheNextResumedScreen() throws Exception {
        TestApp.logOn("secret");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The screen is paused first, as it would be when the display turns off, so that resuming
        // later goes through the lock check.
        main.pause();
        // The screen-off broadcast drops the held master password; idling lets the receiver run.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getMasterPassword());

        main.resume();
        // Resuming without a master password finishes the screen and starts LogonActivity.
        assertTrue(main.get().isFinishing());
        assertEquals(LogonActivity.class.getName(), nextScreen(main.get()));
    }
}
