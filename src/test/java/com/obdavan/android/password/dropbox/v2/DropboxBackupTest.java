/*
 * Drives the Dropbox backup screen end to end under Robolectric against a stub server whose
 * storage is the JUnit temporary folder, so tests create backup files directly and inspect the
 * folder after uploads and deletes. setUp logs on with "pw", stores the server's base URL under
 * the screen's API preference and clears the static AuthActivity.result. open walks from the main
 * screen's drawer to DropboxActivity and waits until its buttons are enabled again. Other helpers
 * read row labels from the recycler view, run a row's context action with its confirmation, write
 * encrypted backups and read back login titles.
 */
package com.obdavan.android.password.dropbox.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.password.dropbox.BackupSync;
import com.obdavan.android.password.ui.MainActivity;
import com.obdavan.android.password.ui.PatternUnlockActivity;
import com.obdavan.android.ui.recycler.BaseViewHolder;
import com.obdavan.crypto.PassphraseCipher;
import com.obdavan.dropboxstub.DropboxSignInStub;
import com.obdavan.dropboxstub.DropboxStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Dropbox backup screen, from the main screen's drawer, against DropboxStubServer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {
    /**
     * The server keeps each backup as a file in this folder, and the folder is new for every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DropboxStubServer server;
    private PasswordApplication app;
    private ActivityController<DropboxActivity> controller;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        app = TestApp.logOn("pw");
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET); // granted at install on a device
        // The server accepts "tok"; the test that opens the screen with "revoked" gets a failed
        // call.
        server = new DropboxStubServer(folder.getRoot(), "tok");
        // start returns the address the server listens on, and the screen reads it from this
        // preference instead of its default API address.
        PreferencesHelper.putString(app, DropboxFragment.DROPBOX_API_URL, server.start());
        // AuthActivity.result is static and survives from one test to the next, so it is cleared
        // here and again in tearDown.
        AuthActivity.result = null;
    }

    @After
    public void tearDown() {
        server.stop();
        AuthActivity.result = null;
    }

    /** Main screen, drawer item Dropbox; with a stored token the first listing has ended. */
    private DropboxActivity open(String token) throws Exception {
        // With no token the preference stays unset and the screen asks for sign-in instead of
        // listing.
        if (token != null) {
            PreferencesHelper.putString(app, "dropbox-access-token", token);
        }
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // fromDrawer returns the intent the drawer item started, and the screen is built from that
        // intent as if the platform had launched it.
        controller = Robolectric.buildActivity(DropboxActivity.class, TestApp.fromDrawer(main, R.id.tool_dropbox_sync)).setup();
        DropboxActivity screen = controller.get();
        // The first listing runs asynchronously, so open returns only once the screen is idle.
        idle(screen);
        return screen;
    }

    /** Waits until no action is pending (the buttons are enabled again). */
    private static void idle(final DropboxActivity screen) throws Exception {
        // The log-on button is disabled while a call runs, so its enabled state marks the end of
        // the pending action.
        TestApp.idleUntil(() -> screen.findViewById(R.id.logon).isEnabled());
    }

    private static RecyclerView list(DropboxActivity screen) {
        // laidOut forces a layout pass so the adapter's rows exist as child views.
        return TestApp.laidOut(screen.dropboxFragment.getRecyclerView());
    }

    private static List<String> labels(DropboxActivity screen) {
        List<String> labels = new ArrayList<>();
        RecyclerView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row being removed keeps its view during the animation but has no adapter position.
            if (list.getChildAdapterPosition(list.getChildAt(i)) == RecyclerView.NO_POSITION) {
                continue; // a removed row, still fading out
            }
            labels.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return labels;
    }

    /** Taps the row, picks the action of its context menu and confirms. */
    private static void pick(DropboxActivity screen, int row, int action) {
        RecyclerView list = list(screen);
        ((BaseViewHolder) list.getChildViewHolder(list.getChildAt(row))).contentView.performClick();
        assertTrue(screen.dropboxFragment.onActionItemClicked(null, new RoboMenuItem(action)));
        // Idling lets the confirmation dialog show before its positive button,
        // android.R.id.button1, is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    private void store(String name, String password) throws Exception {
        // The backup holds the current database encrypted under the given password, so a file
        // stored under a password other than the log-on one makes the screen ask for it.
        String backup = new PassphraseCipher(password).encrypt(BackupSync.buildBackupJson(app));
        Files.write(new File(folder.getRoot(), name).toPath(), backup.getBytes(StandardCharsets.UTF_8));
    }

    private long addLogin(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return app.getEntryTable().insert(values);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = app.getEntryTable().queryAll()) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndexOrThrow("title")));
            }
        }
        return titles;
    }

    @Test
    public void logOnStoresTheTokenAndListsTheBackups() throws Exception {
        // An empty file is enough, because the listing uses only the name, shown without ".pwd".
        new File(folder.getRoot(), "2024-01-01-1200.pwd").createNewFile();
        DropboxActivity screen = open(null);
        String why = app.getString(R.string.authentication_required);
        // Before sign-in, the screen shows the authentication-required text.
        assertTrue(TestApp.texts(screen.getWindow().getDecorView()).contains(why));
        screen.findViewById(R.id.logon).performClick();
        // Pausing and stopping the screen stands in for leaving it for the sign-in activity;
        // resuming it later is when it reads the result.
        controller.pause().stop();
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        // AuthActivity, started with the screen's intent, issues its own sign-in request, and the
        // stub's reply carrying token "tok" is handed back through newIntent.
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(auth.get()).getNextStartedActivity();
        auth.newIntent(DropboxSignInStub.reply(request, "tok", "42"));
        controller.restart().start().resume();
        idle(screen);
        // The token from the reply is stored under "dropbox-access-token", and the upload button
        // and the listing appear.
        assertEquals("tok", PreferencesHelper.getString(app, "dropbox-access-token", null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upload).getVisibility());
        assertEquals(List.of("2024-01-01-1200"), labels(screen));
        assertFalse(TestApp.texts(screen.getWindow().getDecorView()).contains(why));
    }

    @Test
    public void listShowsNewestFirstAndRefreshes() throws Exception {
        new File(folder.getRoot(), "2023-05-01-0900.pwd").createNewFile();
        new File(folder.getRoot(), "2024-01-01-1200-pattern.pwd").createNewFile();
        DropboxActivity screen = open("tok");
        // Rows are ordered newest name first, and the "-pattern" suffix stays in the label.
        assertEquals(List.of("2024-01-01-1200-pattern", "2023-05-01-0900"), labels(screen));
        new File(folder.getRoot(), "2025-02-03-0800.pwd").createNewFile();
        // The refresh item reloads the listing, so a file added after opening shows up at the top.
        screen.dropboxFragment.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        idle(screen);
        assertEquals("2025-02-03-0800", labels(screen).get(0));
    }

    @Test
    public void uploadStoresTheEncryptedDatabase() throws Exception {
        addLogin("Mail");
        DropboxActivity screen = open("tok");
        screen.findViewById(R.id.upload).performClick();
        idle(screen);
        File[] files = folder.getRoot().listFiles();
        assertEquals(1, files.length);
        // An uploaded backup is named by a four-digit year, two-digit month and day, four digits
        // of time and ".pwd".
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d{4}\\.pwd"));
        // The upload is encrypted under the log-on password "pw", and decrypting it gives the
        // backup JSON with the login's title.
        String json = new PassphraseCipher("pw").decrypt(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        assertTrue(json, json.contains("\"Mail\""));
        assertEquals(List.of(files[0].getName().replace(".pwd", "")), labels(screen));
    }

    @Test
    public void restoreReplacesTheLogins() throws Exception {
        addLogin("Mail");
        // The backup holds Mail, while the database is then changed to hold only Bank, so a
        // restore shows up as Bank being replaced.
        store("2024-01-01-1200.pwd", "pw");
        app.getEntryTable().deleteAll();
        addLogin("Bank");
        DropboxActivity screen = open("tok");
        pick(screen, 0, R.id.restore);
        idle(screen);
        assertEquals(app.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
        // The restore replaces the logins instead of merging them: Bank is gone.
        assertEquals(List.of("Mail"), titles());
        controller.pause().stop();
        // Returning to the main screen must reload its list, showing Mail and no longer Bank.
        mainScreen.restart().start().resume();
        final View main = mainScreen.get().getWindow().getDecorView();
        TestApp.idleUntil(() -> TestApp.texts(TestApp.laidOut(main)).contains("Mail"));
        assertFalse(TestApp.texts(main).contains("Bank"));
    }

    @Test
    public void deleteRemovesTheBackupAndLogoffForgetsTheToken() throws Exception {
        new File(folder.getRoot(), "2024-01-01-1200.pwd").createNewFile();
        DropboxActivity screen = open("tok");
        pick(screen, 0, R.id.delete);
        idle(screen);
        assertEquals(0, folder.getRoot().listFiles().length);
        assertEquals(List.of(), labels(screen));
        screen.findViewById(R.id.logoff).performClick();
        idle(screen);
        assertFalse(server.isTokenValid("tok"));
        assertNull(PreferencesHelper.getString(app, "dropbox-access-token", null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.logon).getVisibility());
    }

    @Test
    public void backupUnderAnotherPasswordAsksForItThenRestores() throws Exception {
        addLogin("Mail");
        // One backup is stored under another password and an older one under a pattern hash. With
        // newest first, row 0 is the password one and row 1 the pattern one.
        store("2024-01-01-1200.pwd", "other");
        store("2023-01-01-1200-pattern.pwd", "1234hash");
        app.getEntryTable().deleteAll();
        DropboxActivity screen = open("tok");

        pick(screen, 0, R.id.restore);
        // A backup that the log-on password cannot decrypt makes the screen show an AlertDialog
        // with a password field.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        TestApp.find(ask.getWindow().getDecorView(), EditText.class).setText("other");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(screen);
        assertEquals(List.of("Mail"), titles());

        app.getEntryTable().deleteAll();
        pick(screen, 1, R.id.restore);
        // Starts for a result are recorded app-wide: the main screen's permission request comes first.
        final ShadowActivity.IntentForResult[] patternAsked = {null};
        TestApp.idleUntil(() -> {
            // Every start for a result is drained, and only the one aimed at PatternUnlockActivity
            // is kept.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null
                        && PatternUnlockActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                    patternAsked[0] = next;
                }
            }
            return patternAsked[0] != null;
        });
        // The reply is shaped as PatternUnlockActivity sends it: RESULT_OK with the pattern hash
        // the file was encrypted under in "pattern".
        shadowOf(screen).receiveResult(patternAsked[0].intent, Activity.RESULT_OK, new Intent().putExtra("pattern", "1234hash"));
        idle(screen);
        assertEquals(List.of("Mail"), titles());

        // a password typed after the downloaded backup is gone (the restore has ended) restores nothing
        app.getEntryTable().deleteAll();
        // onDialogInput is called directly after the restore has ended, so the backup is no longer
        // held and the table stays empty.
        screen.dropboxFragment.onDialogInput(null, R.string.master_password, DialogInterface.BUTTON_POSITIVE, "other", null);
        idle(screen);
        assertEquals(List.of(), titles());
    }

    @Test
    public void failedCallReachesTheUserAndLogoffStillForgetsTheToken() throws Exception {
        DropboxActivity screen = open("revoked");
        // The stored token is not one the server accepts, so the first listing fails and the user
        // sees the failed-call toast.
        assertEquals(app.getString(R.string.dropbox_call_failed), ShadowToast.getTextOfLatestToast());
        // Log-off clears the stored token and shows the log-on button even though the server
        // rejected that token.
        screen.findViewById(R.id.logoff).performClick();
        idle(screen);
        assertNull(PreferencesHelper.getString(app, "dropbox-access-token", null));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.logon).getVisibility());
    }
}
