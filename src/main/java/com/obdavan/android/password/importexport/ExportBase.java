/*
 * Gives the exporters shared helpers: the map from file names to database columns, the
 * title-ordered entry query, column readers that turn null into "", tag titles and the app's
 * version name. Subclasses implement export.
 */
package com.obdavan.android.password.importexport;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.obdavan.android.password.PasswordApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class ExportBase {
    /**
     * Keys are the names used in export files and values are database columns, so "id" becomes
     * "_id", "tags" becomes "tag_id" and "ufi" becomes "upi". ImportBase uses this map to place
     * parsed values and throws on a name it does not contain.
     */
    static HashMap<String, String> columnMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "_id");
        map.put("title", "title");
        map.put("login", "login");
        map.put("password", "password");
        map.put("url", "url");
        map.put("icon_path", "icon_path");
        map.put("tags", "tag_id");
        map.put("notes", "notes");
        map.put("deleted", "deleted");
        map.put("ufi", "upi");
        map.put("color", "color");
        return map;
    }

    /**
     * COLLATE NOCASE makes SQLite ignore case only for ASCII letters, so "apple" and "Banana" sort
     * alphabetically, but accented capitals may not.
     */
    Cursor queryItems(PasswordApplication app) {
        return app.getEntryTable()
                .queryOrdered("title COLLATE NOCASE");
    }

    protected String getStringColumn(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column,
        // rather than reading a wrong index.
        String string = cursor.getString(cursor.getColumnIndexOrThrow(column));
        return string == null ? "" : string;
    }

    String getTags(PasswordApplication app, long id) {
        String tags = app.getLoginTagTable().getTagTitles(id, "\n");
        return tags == null ? "" : tags;
    }

    String getDecryptedColumn(final PasswordApplication app, Cursor cursor, String column) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The stored value goes through getStringColumn first, so a null column reaches
        // decryptField as "".
        String string = app.decryptField(getStringColumn(cursor, column));
        return string == null ? "" : string;
    }

    public abstract String export(final PasswordApplication app, final String encoding)
            throws PackageManager.NameNotFoundException, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * The version comes from the package manager entry for this app's own package.
     */
    String getAppVersion(PasswordApplication application) throws PackageManager.NameNotFoundException {
        PackageManager manager = application.getPackageManager();
        PackageInfo info = manager.getPackageInfo(application.getPackageName(), 0);
        return info.versionName;

    }
}
