/*
 * Converts database tables to and from a JSON object keyed by table name, where each value is an
 * array of row objects mapping column names to string values. Backup runs queryAllTables, then
 * queryTable, then readRows for each binding. Restore parses the text, then clears and refills
 * each known table inside one transaction. Each value passes through the binding's ValueMapper,
 * when present, on the way out and on the way in.
 */
package com.obdavan.android.password.dropbox;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdavan.android.results.AbstractDatabase;
import com.obdavan.android.results.Table;
import com.obdavan.android.results.TableBinding;
import com.obdavan.android.results.ValueMapper;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

public class BackupTableSync {

	// #region Backup

    public static org.json.simple.JSONArray readRows(Cursor c, TableBinding table) {
        String[] columns = table.getTable().getColumns();
        int[] columnIndices = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Indices are looked up once, before the row loop. A column the cursor lacks throws
            // IllegalArgumentException instead of giving -1.
            columnIndices[i] = c.getColumnIndexOrThrow(columns[i]);
        }

        org.json.simple.JSONArray tableArray = new org.json.simple.JSONArray();
        ValueMapper resolver = table.getResolver();

        // moveToFirst returns false on an empty cursor, so an empty table yields an empty array.
        for (boolean itemAvail = c.moveToFirst(); itemAvail; itemAvail = c.moveToNext()) {
            JSONObject rowData = new JSONObject();
            for (int i = 0; i < columns.length; i++) {
                String value = c.getString(columnIndices[i]);
                if (resolver != null) {
                    value = resolver.mapValue(columns[i], value);
                }
                rowData.put(columns[i], value);
            }
            // put the jsonobject into the jsonarray
            tableArray.add(rowData);
        }
        return tableArray;
    }

    public static org.json.simple.JSONArray queryTable(TableBinding table) {
        Cursor c = null;
        Table ti = table.getTable();
        try {
            c = ti.queryAll();
            // create the array
            return readRows(c, table);
        } finally {
            // The cursor is closed even when readRows throws; c stays null if queryAll itself
            // throws.
            if (c != null)
                c.close();
        }
    }

    public static org.json.simple.JSONObject queryAllTables(List<TableBinding> tables) {
        // create the input object (json)
        JSONObject inputRoot = new JSONObject();
        for (TableBinding table : tables) {
            org.json.simple.JSONArray result = queryTable(table);
            // Tables without rows get no key, so restoring that backup leaves those tables
            // untouched.
            if (result.size() > 0)
                inputRoot.put(table.getTable().getTableName(), result);
        }
        return inputRoot;
    }

	// #region Restore

    public static void restoreTables(AbstractDatabase db, String backupJson, HashMap<String, TableBinding> tables)
            throws org.json.simple.parser.ParseException {

        // The deletes and inserts of every table share one transaction. setTransactionSuccessful
        // is reached only if parsing, every cast and every insert succeed; any exception skips it
        // before endTransaction.
        db.beginTransaction();
        try {
            JSONObject inputRoot = (JSONObject) org.json.simple.JSONValue
                    .parseWithException(backupJson);
            for (Object _key : inputRoot.keySet()) {
                String tableName = (String) _key;
                org.json.simple.JSONArray tableArray = (org.json.simple.JSONArray) inputRoot
                        .get(_key);
                TableBinding table = tables.get(tableName);
                if (table != null) {
                    Table ti = table.getTable();
                    // The table is emptied before inserting, so its rows not present in the backup
                    // are gone afterwards. Table names missing from the bindings map are neither
                    // cleared nor filled.
                    ti.deleteAll(); // remove all records !!

                    int columnCount = ti.getColumns().length;
                    String[] columns = ti.getColumns();
                    ValueMapper resolver = table.getResolver();
                    for (JSONObject row : (Iterable<JSONObject>) tableArray) {
                        ContentValues initialValues = new ContentValues();
                        for (int i = 0; i < columnCount; i++) {
                            // A column absent from the row object gives null, which is stored as
                            // null. A non-string value fails this cast.
                            String value = (String) row.get(columns[i]);
                            if (resolver != null) {
                                value = resolver.mapValue(columns[i], value);
                            }
                            initialValues.put(columns[i], value);
                        }

                        // Insert the row into your table
                        ti.insert(initialValues);
                    }
                }
            }

			// rows without a color get the default -1
            db.execSql("UPDATE LOGIN_RECORD SET color = -1 WHERE color is NULL");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

	// #endregion
}
