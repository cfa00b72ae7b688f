/*
 * Turns one stored column value back into plain text as a ValueMapper, the reverse of
 * FieldEncryptor: it looks the column name up in LoginRecordTable.searchableFields and calls the
 * application only for those columns.
 */
package com.obdavan.android.password.converters;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.database.LoginRecordTable;
import com.obdavan.android.results.ValueMapper;

public class FieldDecryptor implements ValueMapper {
	/**
	 * Every decryption goes through this application object, set once by the constructor.
	 */
	private PasswordApplication app;
	
	public FieldDecryptor(PasswordApplication app) {
		super();
		this.app = app;
	}

	@Override
	public String mapValue(String columnName, String value) {
		// Only columns in LoginRecordTable.searchableFields go through PasswordApplication.decryptField,
		// which turns the stored value into plain text; others pass through unchanged. A failure
		// becomes an unchecked exception naming the column.
		if (LoginRecordTable.searchableFields.contains(columnName)) {
			try {
				return app.decryptField(value);
			} catch (Exception e) {
				throw new RuntimeException("Failed to convert value. columnName = " + columnName, e);
			}
		}
		return value;
	}
}
