/*
 * Checks the JSON form that BackupTableSync gives to table bindings, and the error BackupSync
 * raises when a field cannot be converted. The first test writes the bindings to a JSON object
 * keyed by table name, adds a table nobody knows and restores it through a name-to-binding map.
 * The second shows that building or restoring a backup without a cipher fails with a message that
 * carries the column name only.
 */
package com.obdavan.android.password.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.results.TableBinding;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BackupTableSyncTest {
    @Test
    public void jsonRoundTripLeavesOutEmptyTablesAndSkipsUnknownOnes() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        // With LOGIN_TAG emptied, that binding has no rows, which is what makes it drop out of the
        // JSON below.
        app.getLoginTagTable().deleteAll();
        ContentValues login = new ContentValues();
        login.put("title", "Mail");
        login.put("login", "me");
        app.getEntryTable().insert(login);
        TableBinding records = new TableBinding(app.getEntryTable());
        TableBinding links = new TableBinding(app.getLoginTagTable());

        JSONObject backup = BackupTableSync.queryAllTables(Arrays.asList(links, records));
        // Only tables with rows become keys; the empty LOGIN_TAG binding is left out even though
        // it was passed first.
        assertEquals(Collections.singleton("LOGIN_RECORD"), backup.keySet());

        JSONArray unknownRows = new JSONArray();
        unknownRows.add(new JSONObject(Collections.singletonMap("x", "1")));
        // A key with no binding in the restore map must be skipped rather than fail the whole
        // restore.
        backup.put("NO_SUCH_TABLE", unknownRows);
        // The login table is emptied so the single row counted afterwards can only come from the
        // restore.
        app.getEntryTable().deleteAll();
        HashMap<String, TableBinding> tables = new HashMap<>();
        tables.put("LOGIN_RECORD", records);
        tables.put("LOGIN_TAG", links);
        BackupTableSync.restoreTables(app.getSession(), backup.toJSONString(), tables);

        try (Cursor c = app.getEntryTable().queryAll()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Mail", c.getString(c.getColumnIndexOrThrow("title")));
            assertEquals("me", c.getString(c.getColumnIndexOrThrow("login")));
            // The insert never set color, yet the restored row reads "-1".
            assertEquals("-1", c.getString(c.getColumnIndexOrThrow("color")));
        }
    }

    @Test
    public void aFailedConversionNamesTheColumnButNotTheValue() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        ContentValues login = new ContentValues();
        login.put("title", "Mail");
        // The password goes in through encryptField, so turning it back into plain text for the
        // backup needs the cipher.
        login.put("password", app.encryptField("s3cret"));
        app.getEntryTable().insert(login);
        // This first backup is made while the cipher is still there and is kept for the restore
        // attempt below.
        String backup = BackupSync.buildBackupJson(app);
        app.setMasterPassword(null); // the screen went off: no cipher until the next log on
        try {
            BackupSync.buildBackupJson(app);
            fail("backed up without a cipher");
        } catch (RuntimeException e) {
            // The message names the column but not its value, so the secret never reaches the
            // exception text.
            assertEquals("Failed to convert value. columnName = password", e.getMessage());
        }
        try {
            BackupSync.restoreBackup(app, backup); // holds "s3cret" as plain text
            fail("restored without a cipher");
        } catch (RuntimeException e) {
            assertEquals("Failed to convert value. columnName = password", e.getMessage());
        }
    }
}
