package com.obdavan.android.password.importexport.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Splits CSV text into fields: ',' delimits, '"' quotes a field (a doubled quote inside stands for
 * one quote), and CR or LF ends a record. Empty lines are skipped.
 */
class CsvScanner {
	private Reader reader;
	private char delimiter;
	private char quoteChar;
	/** True after a delimiter: a field, maybe empty, follows in the same record. */
	private boolean fieldDue;
	private int lineNumber;

	CsvScanner(InputStream is) {
		this(new InputStreamReader(is, Charset.forName("UTF-8")));
	}

	CsvScanner(Reader reader) {
		delimiter = 44;
		quoteChar = 34;
		lineNumber = 0;
		this.reader = new BufferedReader(reader);
	}

	/**
	 * The number of the record the last field belongs to. Newlines inside quotes do not advance it.
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Returns the next field, or null at the end of the input.
	 */
	public String nextToken() throws IOException {
		int c = reader.read();
		if (!fieldDue) {
			// a new record starts here
			while (c == '\n' || c == '\r')
				c = reader.read();
			if (c == -1)
				return null;
			lineNumber++;
		}
		StringBuilder field = new StringBuilder();
		boolean quoted = c == quoteChar;
		if (quoted)
			c = reader.read();
		while (c != -1) {
			if (quoted && c == quoteChar) {
				c = reader.read();
				if (c != quoteChar) {
					// the closing quote
					quoted = false;
					continue;
				}
			} else if (!quoted && (c == delimiter || c == '\n' || c == '\r')) {
				break;
			}
			field.append((char) c);
			c = reader.read();
		}
		fieldDue = c == delimiter;
		return field.toString();
	}
}
