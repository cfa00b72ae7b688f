/*
 * Builds a JSON backup of three app tables and restores one. The entry table is bound to a field
 * converter in each direction, while the login-tag and tag tables pass through unchanged. The
 * row-level work is done by BackupTableSync.
 */
package com.obdavan.android.password.dropbox;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.converters.FieldEncryptor;
import com.obdavan.android.password.converters.FieldDecryptor;
import com.obdavan.android.results.TableBinding;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fixes the set of tables for backup and restore. Only the record table passes through the
 * FieldDecryptor on backup and the FieldEncryptor on restore.
 */
public class BackupSync {

	// #region Backup

    public static String buildBackupJson(PasswordApplication app) {
        ArrayList<TableBinding> tables = new ArrayList<TableBinding>();
        tables.add(new TableBinding(app.getLoginTagTable()));
        tables.add(new TableBinding(app.getEntryTable(),
                new FieldDecryptor(app)));
        tables.add(new TableBinding(app.getTagTable()));

        org.json.simple.JSONObject result = BackupTableSync.queryAllTables(tables);
        // When no table had rows, queryAllTables added no keys, so an empty string is returned
        // instead of the JSON text.
        return result == null ? null : result.size() == 0 ? "" : result.toJSONString();
    }


	// #region Restore

    public static void restoreBackup(PasswordApplication app, String backupJson)
            throws org.json.simple.parser.ParseException {
        // A null backup is ignored. The map is keyed by table name so restoreTables can match each
        // JSON key to its binding; JSON keys with no entry here are skipped.
        if (backupJson != null) {
            HashMap<String, TableBinding> tables = new HashMap<String, TableBinding>();
            tables.put(app.getLoginTagTable().getTableName(), new TableBinding(
                    app.getLoginTagTable()));
            tables.put(app.getEntryTable().getTableName(), new TableBinding(
                    app.getEntryTable(), new FieldEncryptor(app)));
            tables.put(app.getTagTable().getTableName(), new TableBinding(
                    app.getTagTable()));
            BackupTableSync.restoreTables(app.getSession(),
                    backupJson, tables);
        }
    }
}
