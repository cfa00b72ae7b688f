/*
 * Groups the fields from CsvScanner into one String array per record, using the scanner's record
 * number to see where each record ends.
 */
package com.obdavan.android.password.importexport.csv;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class CsvReader
{
	private final CsvScanner scanner;
	/**
	 * First field of the next record, read ahead while finishing the previous one; null once the
	 * input is used up.
	 */
	private String pendingField;
	private int pendingLineNumber;
	private int lastLineNumber;
	@SuppressWarnings("unused")
	private InputStream input;

	public CsvReader(InputStream input) {
		this.lastLineNumber = -1;
		this.input = input;
		scanner = new CsvScanner(input);
	}
	
	public String[] readNext() throws IOException {
		int lineNumber = -1;
		Vector<String> line = new Vector<String>();
		if (pendingField != null) {
			line.add(pendingField);
			lineNumber = pendingLineNumber;
		}
		// The scanner reports a field's record number only after reading it, so the loop stops on
		// the first field of a new record and leaves that field in pendingField for the next call.
		while ((pendingField = scanner.nextToken()) != null && (lineNumber == -1 || scanner.getLineNumber() == lineNumber)) {
			line.add(pendingField);
			lineNumber = scanner.getLineNumber();
		}
		if (line.size() == 0)	// pendingField == null if we hit EOF
			return null;
		lastLineNumber = lineNumber;
		pendingLineNumber = scanner.getLineNumber();
		String[] result = new String[line.size()];
		line.toArray(result);
		return result;
	}

	public String[][] readAll() throws IOException {
		Vector<String[]> lines = new Vector<String[]>();
		String[] thisLine;
		while ((thisLine = readNext()) != null)
			lines.add(thisLine);
		// Empty input gives null, not an empty array.
		if (lines.size() == 0)
			return null;
		String[][] result = new String[lines.size()][];
		lines.toArray(result);
		return result;
	}
	
}
