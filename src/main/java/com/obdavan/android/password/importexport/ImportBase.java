package com.obdavan.android.password.importexport;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.database.LoginRecordTable;
import com.obdavan.android.results.AbstractDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Collects parsed rows, then fills defaults, turns the plain-text fields into their stored form
 * and writes everything in one transaction. Rows accumulate in this instance across calls.
 */
public abstract class ImportBase {
    private final HashMap<String, String> columnNames;
    private final List<ContentValues> rows = new ArrayList<>();

    public ImportBase() {
        columnNames = ExportBase.columnMap();
    }

    protected abstract void parse(final PasswordApplication app, InputStream input)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, XmlPullParserException;

    /**
     * Sets deleted to 0 and color to -1 when absent. Blank or non-numeric _id values are removed.
     * Non-empty login, password, url and notes (plain text in the file) are stored through
     * app.encryptField, and empty ones are left unchanged.
     */
    private void encryptRows(final PasswordApplication app) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        for (ContentValues values : rows) {
            if (values.get("deleted") == null)
                values.put("deleted", 0);
            // A blank or missing color is -1 ("no color"), as the list reads it.
            if (values.get("color") == null || values.getAsString("color").length() == 0)
                values.put("color", -1);
            if (values.get("upi") == null)
                values.put("upi", values.getAsString("_id"));
            String theId;
            theId = values.getAsString("_id");
            if (theId != null && theId.trim().length() > 0) {
                try {
                    values.put("_id", Long.valueOf(theId));
                } catch (NumberFormatException e) {
                    values.remove("_id");
                }
            } else {
                values.remove("_id");
            }
            String plainValue = values.getAsString("login");
            if (plainValue != null && plainValue.length() > 0) {
                values.put("login", app.encryptField(plainValue));
            }
            plainValue = values.getAsString("password");
            if (plainValue != null && plainValue.length() > 0) {
                values.put("password", app.encryptField(plainValue));
            }
            plainValue = values.getAsString("url");
            if (plainValue != null && plainValue.length() > 0) {
                values.put("url", app.encryptField(plainValue));
            }
            plainValue = values.getAsString("notes");
            if (plainValue != null && plainValue.length() > 0) {
                values.put("notes", app.encryptField(plainValue));
            }
        }
    }

    /**
     * _id is always removed before writing, so a stored row never takes its id from the file. With
     * clear, every row is inserted; otherwise a row with a matching upi is updated. The resulting
     * id is written back into values.
     */
    private void saveRows(final PasswordApplication app, boolean clear) {
        LoginRecordTable table = app.getEntryTable();
        final String queryColumns[] = new String[1];
        queryColumns[0] = "_id";
        final String whereArgs[] = new String[1];
        for (ContentValues values : rows) {
            values.remove("_id");
            String tagTitles = values.getAsString("tag_id");
            values.remove("tag_id");

            long id;
            if (clear) {
                id = table.insert(values);
            } else {
                // check to see if upi exists then update otherwise insert new
                String upi = values.getAsString("upi");
                whereArgs[0] = upi;
                Cursor c = table.queryColumns(queryColumns, "upi =?", whereArgs, null);
                long rowId = 0;
                try {
                    if (c != null && c.moveToFirst()) {
                        rowId = c.getLong(0);
                        id = rowId;
                        table.updateById(rowId, values);
                    } else {
                        id = table.insert(values);
                    }
                } finally {
                    if (c != null) try {
                        c.close();
                    } catch (Exception ex) {
                    }
                }
            }
            // Tags are set only for a positive id and a non-empty tag value.
            if (id > 0 && tagTitles != null && tagTitles.length() > 0) {
                app.getLoginTagTable().addTagsByTitles(id, tagTitles);
            }
            values.put("_id", id);
        }
    }

    void addRow(ContentValues row) {
        rows.add(row);
    }

    void putColumn(ContentValues values, String column, String value) {
        String key = columnNames.get(column);
        // Throwing here aborts the import before any row is saved.
        if (key == null) throw new IllegalArgumentException("Unrecognized tag name:" + column);
        values.put(key, value);
    }

    /**
     * Parses the input and stores its items in one transaction.
     *
     * @param app      the current application instance
     * @param input    the input stream
     * @param truncate if true every item is inserted as a new row, otherwise an item whose upi
     *                 already exists updates that row
     */
    public void importStream(final PasswordApplication app, final InputStream input, boolean truncate) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, XmlPullParserException {
        parse(app, input);
        // When nothing was parsed, no transaction is started.
        if (rows.size() == 0) return;
        encryptRows(app);
        AbstractDatabase database = app.getSession();
        // Either all rows are saved or none are.
        database.beginTransaction();
        try {
            saveRows(app, truncate);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
