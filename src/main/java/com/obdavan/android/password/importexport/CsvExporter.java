/*
 * Exports every login entry as CSV text. The output is a marker line, then a header from
 * COLUMN_NAMES, then one record per entry ordered by title without regard to case. writeAll walks
 * the cursor that queryItems returns, and writeRow writes each entry's fields with login,
 * password, url and notes decrypted to plain text and tag titles joined by newlines. Null columns
 * are written as empty fields.
 */
package com.obdavan.android.password.importexport;

import android.database.Cursor;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.importexport.csv.CsvWriter;
import com.obdavan.android.password.importexport.csv.CsvRecord;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CsvExporter extends ExportBase {

    /**
     * This order must match the writeField calls in writeRow, because the importer maps cells to
     * columns by header position.
     */
    private static final String[] COLUMN_NAMES
            = new String[]{"id", "title", "login", "password", "url", "icon_path", "tags", "notes",
            "deleted", "ufi", "color"};


    private void writeAll(final PasswordApplication app, final CsvRecord writer) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cursor cursor = queryItems(app);
        try {
            // moveToFirst is false for an empty table, so the output then holds only the marker
            // and header lines.
            for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                writeRow(app, writer, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void writeRow(final PasswordApplication app, final CsvRecord writer, Cursor cursor) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The row id is written for the importer, which turns a numeric id into a long and uses it
        // as upi when that is missing, but removes it before saving.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        writer.writeField(String.valueOf(id));
        writer.writeField(getStringColumn(cursor, "title"));
        writer.writeField(getDecryptedColumn(app, cursor, "login"));
        writer.writeField(getDecryptedColumn(app, cursor, "password"));
        writer.writeField(getDecryptedColumn(app, cursor, "url"));
        writer.writeField(getStringColumn(cursor, "icon_path"));
        // Tags are read from the tag table by entry id, because the entry row does not hold them.
        writer.writeField(getTags(app, id));
        writer.writeField(getDecryptedColumn(app, cursor, "notes"));
        writer.writeField(getStringColumn(cursor, "deleted"));
        // The header names this field "ufi" while the database column is "upi". columnMap maps one
        // name to the other when the file is read back.
        writer.writeField(getStringColumn(cursor, "upi"));
        writer.writeField(getStringColumn(cursor, "color"));

        writer.endRecord();
    }

    @Override
    public String export(final PasswordApplication app, final String encoding) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        StringWriter stringWriter = new StringWriter();
        CsvWriter writer = new CsvWriter(stringWriter);
        // CsvItemImporter looks for this exact marker and reads the header from the row after it, so
        // the two strings must stay identical.
        writer.writeLine("#--Login Items--");
        writer.writeNext(COLUMN_NAMES);
        writeAll(app, writer);
        // The writer is closed before stringWriter is read, so the returned text holds every
        // written row.
        writer.close();
        return stringWriter.toString();
    }
}
