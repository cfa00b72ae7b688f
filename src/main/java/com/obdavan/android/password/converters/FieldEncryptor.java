/*
 * Prepares one column value for storage as a ValueMapper, the reverse of FieldDecryptor:
 * searchable columns are encrypted through the application, and the two access columns get a
 * numeric default so they are never stored empty.
 */
package com.obdavan.android.password.converters;

import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.database.LoginRecordTable;
import com.obdavan.android.results.ValueMapper;

public class FieldEncryptor implements ValueMapper {
	private PasswordApplication app;
	public FieldEncryptor(PasswordApplication app) {
		this.app = app;
	}

	@Override
	public String mapValue(String columnName, String value) {
		// Only searchable columns go through PasswordApplication.encryptField, which turns plain text
		// into the stored form, and failures surface as unchecked exceptions.
		if (LoginRecordTable.searchableFields.contains(columnName)) {
			try {
				return app.encryptField(value);
			} catch (Exception e) {
				throw new RuntimeException("Failed to convert value. columnName = " + columnName, e);
			}
		} else if ("access_count".equals(columnName) || "last_access".equals(columnName)) {
			// A null or empty access_count or last_access becomes "0".
			if (value == null || value.length() == 0) {
				value = "0";
			}
		}
		// Every other column, and a non-empty access_count or last_access, is returned exactly as
		// passed, null included.
		return value;
	}
}
