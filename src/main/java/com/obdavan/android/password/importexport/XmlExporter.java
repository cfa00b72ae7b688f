/*
 * Writes every item returned by ExportBase.queryItems into an in-memory XML document: export opens
 * the loginbook root with the app version, writeItems walks the cursor, and writeItem emits one
 * item element per row, with the row id as an attribute and one child element per field. The whole
 * document is built as UTF-8 bytes and only decoded to a String at the end.
 */
package com.obdavan.android.password.importexport;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.xmlpull.v1.XmlSerializer;

import com.obdavan.android.password.PasswordApplication;

public class XmlExporter extends ExportBase {
	
	private void writeItems(PasswordApplication inPasswordApplication, XmlSerializer serializer) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The cursor is closed in the finally block even when a field write or decryption throws
		// part way through the rows.
		Cursor cursor = queryItems(inPasswordApplication);
		try {
			// moveToFirst returns false for an empty result, so a store with no items yields a
			// root element with no children.
			for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
				writeItem(inPasswordApplication, serializer, cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	private void writeItem(PasswordApplication inPasswordApplication, XmlSerializer serializer, Cursor cursor) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		serializer.startTag(null, "item");
		int columnIndexId = cursor.getColumnIndex("_id");
		// Kept in a local because the same id also keys the tag lookup further down.
		long id = cursor.getLong(columnIndexId);
		serializer.attribute(null, "id", String.valueOf(id));

		serializer.startTag(null, "title");
		// Title, icon_path, deleted and color are written as stored, while login, password, url
		// and notes go through getDecryptedColumn, so the export holds those four in plain text.
		serializer.text(getStringColumn(cursor, "title"));
		serializer.endTag(null, "title");

		serializer.startTag(null, "login");
		serializer.text(getDecryptedColumn(inPasswordApplication, cursor, "login"));
		serializer.endTag(null, "login");

		serializer.startTag(null, "password");
		serializer.text(getDecryptedColumn(inPasswordApplication, cursor, "password"));
		serializer.endTag(null, "password");

		serializer.startTag(null, "url");
		serializer.text(getDecryptedColumn(inPasswordApplication, cursor, "url"));
		serializer.endTag(null, "url");

    	serializer.startTag(null, "icon_path");
    	serializer.text(getStringColumn(cursor, "icon_path"));
    	serializer.endTag(null, "icon_path");

    	serializer.startTag(null, "tags");
    	// Tags come from a separate lookup by item id rather than from a cursor column.
    	serializer.text(getTags(inPasswordApplication, id));
    	serializer.endTag(null, "tags");
    	
    	serializer.startTag(null, "notes");
    	serializer.text(getDecryptedColumn(inPasswordApplication, cursor, "notes"));
    	serializer.endTag(null, "notes");

    	serializer.startTag(null, "deleted");
    	serializer.text(getStringColumn(cursor, "deleted"));
    	serializer.endTag(null, "deleted");
    	
    	serializer.startTag(null, "ufi");
    	serializer.text(getStringColumn(cursor, "upi"));
    	serializer.endTag(null, "ufi");

    	serializer.startTag(null, "color");
    	serializer.text(getStringColumn(cursor, "color"));
    	serializer.endTag(null, "color");

		serializer.endTag(null, "item");
	}

	@Override
	public String export(PasswordApplication inPasswordApplication, String encoding) throws PackageManager.NameNotFoundException, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		XmlSerializer serializer = Xml.newSerializer();
		ByteArrayOutputStream writer = new ByteArrayOutputStream();
		serializer.setOutput(writer, "UTF-8");
		// The declaration names UTF-8 and standalone yes, matching the UTF-8 bytes the serializer
		// writes into the buffer.
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "loginbook");
		String version = getAppVersion(inPasswordApplication);
		serializer.attribute(null, "version", version);
		writeItems(inPasswordApplication, serializer);
		serializer.endTag(null, "loginbook");
		serializer.endDocument();
		// A null or empty encoding decodes the bytes with the platform default charset; an unknown
		// charset name throws UnsupportedEncodingException, which is an IOException.
		return encoding != null && encoding.length() > 0 ? writer.toString(encoding) : writer.toString();		
	}
}
