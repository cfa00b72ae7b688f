/*
 * Drives the export and import screens end to end: logins with encrypted fields full of commas,
 * quotes and line breaks are exported as CSV, XML or an encrypted file to internal or external
 * storage, then read back by update or by append. logins renders each live login as one plain-text
 * line, so before-and-after lists compare whole records, tags included. export and runImport set
 * the radio buttons, press the screen's button and hand over to waitForMessage, which returns the
 * toast if the screen finished or else the message of a newly shown alert dialog.
 */
package com.obdavan.android.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.util.PatternSerializer;
import com.obdavan.android.password.widget.LockPatternView;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.util.StreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * Login, password, url and notes are stored as encryptField gives them, while icon path and
     * color stay plain. The url and notes hold commas, quotes and a line break so that both file
     * formats must quote them.
     */
    private static long addLogin(PasswordApplication app, String title, String login, String password) throws Exception {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("login", app.encryptField(login));
        values.put("password", app.encryptField(password));
        values.put("url", app.encryptField("https://example.com/?a=1,b=\"2\""));
        values.put("notes", app.encryptField("line one\nline \"two\", with comma"));
        values.put("icon_path", "@drawable/ic_item_icon");
        values.put("color", 0xff336699);
        return app.getEntryTable().insert(values);
    }

    /** Each login as title|login|password|url|notes|icon|color|tags, fields as plain text, in title order. */
    private static List<String> logins(PasswordApplication app) throws Exception {
        List<String> out = new ArrayList<>();
        // Only live rows, ordered by title, so comparisons do not depend on insertion order or row
        // ids.
        Cursor c = app.getEntryTable().queryWhere("deleted=0", null, "title");
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex("title")) + "|" + app.decryptField(c.getString(c.getColumnIndex("login")))
                    + "|" + app.decryptField(c.getString(c.getColumnIndex("password")))
                    + "|" + app.decryptField(c.getString(c.getColumnIndex("url")))
                    + "|" + app.decryptField(c.getString(c.getColumnIndex("notes")))
                    + "|" + c.getString(c.getColumnIndex("icon_path")) + "|" + c.getLong(c.getColumnIndex("color"))
                    + "|" + app.getLoginTagTable().getTagTitles(c.getLong(c.getColumnIndex("_id")), ","));
        }
        c.close();
        return out;
    }

    /** Opens MainActivity and clicks the drawer entry with the given id; returns the intent it starts. */
    private static Intent fromDrawer(int itemId) {
        return TestApp.fromDrawer(Robolectric.buildActivity(MainActivity.class).setup().get(), itemId);
    }

    /** Exports through the export screen; returns the message shown (toast or dialog). */
    private static String export(int formatId, int placeId) throws Exception {
        // The export screen is built from an explicit intent, independent of the drawer.
        Intent intent = new Intent(PasswordApplication.getInstance(), PasswordExportActivity.class);
        final PasswordExportActivity screen = Robolectric.buildActivity(PasswordExportActivity.class, intent).setup().get();
        ((RadioButton) screen.findViewById(formatId)).setChecked(true);
        ((RadioButton) screen.findViewById(placeId)).setChecked(true);
        // Clearing the toasts makes the latest toast this export's own.
        ShadowToast.reset();
        screen.findViewById(R.id.data_export).performClick();
        return waitForMessage(screen);
    }

    private static String waitForMessage(final Activity screen) throws Exception {
        // The dialog shown before the click is remembered so an older one is not taken for the
        // result.
        final Dialog before = ShadowDialog.getLatestDialog();
        // Success finishes the screen and shows a toast; failure or a question shows a new
        // AlertDialog. Progress dialogs are skipped because they show while the work is still
        // running.
        TestApp.idleUntil(() -> screen.isFinishing() || (ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
        if (screen.isFinishing()) {
            return ShadowToast.getTextOfLatestToast();
        }
        return TestApp.dialogMessage();
    }

    /** Opens the import screen as the drawer does. */
    private static PasswordImportActivity importScreen() {
        Intent intent = new Intent(PasswordApplication.getInstance(), PasswordImportActivity.class);
        return Robolectric.buildActivity(PasswordImportActivity.class, intent).setup().get();
    }

    /** Checks the file with that label (if there are several) and the method, imports; returns the message shown. */
    private static String runImport(PasswordImportActivity screen, String label, boolean append) throws Exception {
        // The group holds one button per file found. The matching label is checked, and with no
        // match the current choice stays.
        RadioGroup files = (RadioGroup) screen.findViewById(R.id.import_place);
        for (int i = 0; i < files.getChildCount(); i++) {
            RadioButton button = (RadioButton) files.getChildAt(i);
            if (button.getText().toString().equals(label)) {
                button.setChecked(true);
            }
        }
        ((RadioButton) screen.findViewById(append ? R.id.import_method_append : R.id.import_method_update)).setChecked(true);
        ShadowToast.reset();
        screen.findViewById(R.id.data_import).performClick();
        return waitForMessage(screen);
    }

    private static String text(int id) {
        return PasswordApplication.getInstance().getString(id);
    }

    @Test
    public void exportFromTheDrawer() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        // Mounted storage makes the external place writable for the exports below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addLogin(app, "Bank", "me, myself", "s\"cret");
        Intent intent = fromDrawer(R.id.tool_export);
        assertEquals(PasswordExportActivity.class.getName(), intent.getComponent().getClassName());

        assertEquals(text(R.string.export_success), export(R.id.export_format_csv, R.id.export_place_internal));
        // The internal CSV export lands in the app's files directory as password_book.csv.
        String csv = StreamUtils.readToString(app.openFileInput("password_book.csv"), "UTF-8");
        // The file opens with a marker line for the login section and then a header naming every
        // column.
        assertTrue(csv, csv.startsWith("#--Login Items--\nid,title,login,password,url,icon_path,tags,notes,deleted,ufi,color\n"));
        // The export writes plain text: the login with a comma is quoted and the quote in the
        // password doubled.
        assertTrue(csv, csv.contains(",Bank,\"me, myself\",\"s\"\"cret\","));

        assertEquals(text(R.string.export_success), export(R.id.export_format_encrypted, R.id.export_place_external));
        assertTrue(PasswordExportActivity.fileFor("password_book.enc", false).isFile());

        // With external storage read-only, the export stops with the not-writable message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(text(R.string.msg_export_external_not_writable), export(R.id.export_format_xml, R.id.export_place_external));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A directory in place of the target file makes the write fail, which yields the
        // save-failed message.
        assertTrue(PasswordExportActivity.fileFor("password_book.xml", false).mkdir());
        assertEquals(text(R.string.msg_export_save_failed), export(R.id.export_format_xml, R.id.export_place_external));
        ContentValues broken = new ContentValues();
        broken.put("title", "Broken");
        // This login value did not come from encryptField, so the export cannot convert it and
        // reports a data failure.
        broken.put("login", "not a stored value");
        app.getEntryTable().insert(broken);
        assertEquals(text(R.string.msg_export_data_failed), export(R.id.export_format_csv, R.id.export_place_internal));
    }

    /** Types the answer into the open input dialog and presses OK; returns the next message. */
    private static String answer(Activity screen, String password) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = TestApp.find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(password);
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitForMessage(screen);
    }

    @Test
    public void importFromTheDrawerUpdatesByUpiOrAppends() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long id = addLogin(app, "Bank", "me", "secret");
        export(R.id.export_format_csv, R.id.export_place_internal);
        export(R.id.export_format_xml, R.id.export_place_external);
        Intent intent = fromDrawer(R.id.tool_import);
        assertEquals(PasswordImportActivity.class.getName(), intent.getComponent().getClassName());
        PasswordImportActivity screen = Robolectric.buildActivity(PasswordImportActivity.class, intent).setup().get();
        RadioGroup files = (RadioGroup) screen.findViewById(R.id.import_place);
        // Both exports are offered, the internal CSV first and the external XML second.
        assertEquals(2, files.getChildCount());
        assertEquals(text(R.string.import_internal_csv), ((RadioButton) files.getChildAt(0)).getText().toString());
        assertEquals(text(R.string.import_external_xml), ((RadioButton) files.getChildAt(1)).getText().toString());

        // update by upi: the changed login gets its exported values back, nothing is added
        ContentValues changed = new ContentValues();
        changed.put("title", "Changed");
        changed.put("password", app.encryptField("changed"));
        // Title and password change after export; an update import must bring back "Bank" and
        // "secret" without adding a row.
        app.getEntryTable().updateById(id, changed);
        assertEquals(text(R.string.import_success), runImport(screen, text(R.string.import_external_xml), false));
        List<String> exported = logins(app);
        assertEquals(1, exported.size());
        assertTrue(exported.get(0), exported.get(0).startsWith("Bank|me|secret|"));

        // append: every row of the file is added
        assertEquals(text(R.string.import_success), runImport(importScreen(), text(R.string.import_internal_csv), true));
        // Append adds the file's row as a new login, so the same line now appears twice.
        assertEquals(java.util.Arrays.asList(exported.get(0), exported.get(0)), logins(app));

        // a file edited by hand: a line before the marker starts with an empty cell
        String csv = StreamUtils.readToString(app.openFileInput("password_book.csv"), "UTF-8");
        java.io.OutputStream out = app.openFileOutput("password_book.csv", 0);
        // A line ",edited" is put before the marker, so the file starts with an empty cell; the
        // import still succeeds and leaves the two logins unchanged.
        out.write((",edited\n" + csv).getBytes("UTF-8"));
        out.close();
        assertEquals(text(R.string.import_success), runImport(importScreen(), text(R.string.import_internal_csv), false));
        assertEquals(java.util.Arrays.asList(exported.get(0), exported.get(0)), logins(app));
    }

    @Test
    public void whatExportWritesImportReadsBackAfterAPasswordChange() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        ContentValues tag = new ContentValues();
        tag.put("title", "Work");
        app.getTagTable().insert(tag);
        // The Bank login gets the Work tag and a password with a comma, quotes and a line break.
        app.getLoginTagTable().addTagsByTitles(addLogin(app, "Bank", "me, \"myself\"", "p,w\n\"x\""), "Work");
        // Empty login and password check that empty fields survive export and import.
        addLogin(app, "Mail", "", "");
        List<String> before = logins(app);
        // Sorted by title, Bank comes first and its line ends with its tag.
        assertTrue(before.toString(), before.get(0).endsWith("|Work"));
        export(R.id.export_format_csv, R.id.export_place_internal);
        export(R.id.export_format_xml, R.id.export_place_internal);
        export(R.id.export_format_encrypted, R.id.export_place_internal);

        // the master password changes as ChangePasswordTask changes it
        app.reencryptAll(new com.obdavan.crypto.PassphraseCipher("pw"), new com.obdavan.crypto.PassphraseCipher("new"));
        TestApp.logOn("new");
        assertEquals(before, logins(app));

        String[] labels = {text(R.string.import_internal_csv), text(R.string.import_internal_xml)};
        for (String label : labels) {
            // Both tables are emptied each round, so the appended rows are the only ones and their
            // tags are linked anew.
            app.getSession().deleteAll("LOGIN_TAG");
            app.getSession().deleteAll("LOGIN_RECORD");
            assertEquals(label, text(R.string.import_success), runImport(importScreen(), label, true));
            assertEquals(label, before, logins(app));
        }
        app.getSession().deleteAll("LOGIN_TAG");
        app.getSession().deleteAll("LOGIN_RECORD");
        // the encrypted file asks for the password it was made under; a wrong one asks again (status 2)
        PasswordImportActivity screen = importScreen();
        // The encrypted file does not open under the current password "new", so the screen asks
        // for one; a wrong answer asks again and "pw" imports.
        assertEquals(text(R.string.import_decryption_failed_msg), runImport(screen, text(R.string.import_internal_encrypted), true));
        assertEquals(text(R.string.import_decryption_failed_msg), answer(screen, "wrong"));
        assertEquals(text(R.string.import_success), answer(screen, "pw"));
        assertEquals(before, logins(app));
    }

    @Test
    public void patternFileAsksForThePatternItWasMadeUnder() throws Exception {
        List<LockPatternView.PatternCell> oldPattern = java.util.Arrays.asList(LockPatternView.PatternCell.of(0, 0),
                LockPatternView.PatternCell.of(1, 1), LockPatternView.PatternCell.of(2, 2), LockPatternView.PatternCell.of(2, 1));
        // The master password is a pattern hash, and with pattern_unlock set the encrypted export
        // is named with "_pattern".
        PasswordApplication app = TestApp.logOn(PatternSerializer.hashPattern(oldPattern));
        PreferencesHelper.putBoolean(app, "pattern_unlock", true);
        addLogin(app, "Bank", "me", "secret");
        List<String> before = logins(app);
        // An empty file under the plain name exists before the export, and afterwards only the
        // pattern-named file is left.
        app.openFileOutput("password_book.enc", 0).close();
        export(R.id.export_format_encrypted, R.id.export_place_internal);
        assertEquals(java.util.Arrays.asList("password_book_pattern.enc"), java.util.Arrays.asList(app.fileList()));

        app.getSession().deleteAll("LOGIN_RECORD");
        // A different master password means the file cannot be decrypted, so the import asks
        // PatternUnlockActivity for the pattern it was made under.
        TestApp.logOn("another pattern's hash");
        PasswordImportActivity screen = importScreen();
        screen.findViewById(R.id.data_import).performClick();
        TestApp.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PatternUnlockActivity.class.getName(), ask.getComponent().getClassName());
        PatternUnlockActivity unlock = Robolectric.buildActivity(PatternUnlockActivity.class, ask).setup().get();
        // Drawing the old pattern makes the unlock screen set its result, and that result is
        // handed to the import screen as the platform would.
        unlock.onPatternDetected(null, oldPattern);
        shadowOf(screen).receiveResult(ask, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
        // 200 ms of looper time lets the import start handling the result before waiting for its
        // message.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(text(R.string.import_success), waitForMessage(screen));
        assertEquals(before, logins(app));
    }
}
