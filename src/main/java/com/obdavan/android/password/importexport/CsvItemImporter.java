/*
 * Imports login items from delimited text: CsvReader splits the whole input into rows of cells,
 * parse locates the marker and the header row after it, and addMappedRow turns each later row into
 * ContentValues keyed by header name and hands them to ImportBase.addRow.
 */
package com.obdavan.android.password.importexport;

import android.content.ContentValues;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.importexport.csv.CsvReader;

import java.io.IOException;
import java.io.InputStream;

public class CsvItemImporter extends ImportBase {
    /**
     * Cells are matched to header names by position, and whichever side is longer is cut to the
     * shorter one. An unknown header name throws from putColumn.
     */
    private void addMappedRow(String[] row, String[] columns) {
        ContentValues values = new ContentValues(columns.length);
        // For a header of title, login, password and a row of five cells, only the first three
        // cells are used; a row of two cells sets only title and login.
        for (int i = 0; i < columns.length && i < row.length; ++i) {
            putColumn(values, columns[i], row[i]);
        }
        addRow(values);
    }

    /**
     * Parses a delimited file. The line after the "#--Login Items--" marker holds the header with
     * the column names (id, title, login, password, url, icon_path, tags, notes, deleted, ufi, color);
     * every later non-empty line is one item.
     */
    @Override
    protected void parse(final PasswordApplication app, InputStream input) throws IOException {
        CsvReader reader = new CsvReader(input);
        String[][] rows = reader.readAll();
        // An empty file has no rows at all.
        if (rows == null) return;

        // find the marker line; the header follows it
        int i;
        for (i = 0; i < rows.length; ++i) {
            String[] row = rows[i];
            // Empty rows are skipped both while searching for the marker and while reading items.
            if (row.length == 0 || row[0].length() == 0) continue;
            // Only lines starting with '#' are compared with the marker; any other line before it
            // is ignored.
            char ch = row[0].charAt(0);
            if (ch == '#') {
                // marker check
                if (row[0].equals("#--Login Items--")) {
                    break;
                }
            }
        }
        // If no marker, or no header after it, is found, no rows are added and the import does
        // nothing.
        if (i + 1 < rows.length) {
            // When the loop ends without break, i equals rows.length and the test above fails;
            // with the marker at index 0, the header is rows[1] and items start at rows[2].
            String[] columns = rows[i + 1];
            for (int j = i + 2; j < rows.length; ++j) {
                String[] row = rows[j];
                if (row.length == 0) continue;

                addMappedRow(row, columns);
            }
        }
    }
}
