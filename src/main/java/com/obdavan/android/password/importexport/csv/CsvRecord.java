/*
 * Receives a record's fields one at a time, then a call ending it.
 */
package com.obdavan.android.password.importexport.csv;

public interface CsvRecord {
	public abstract void writeField(String value);
	public abstract void endRecord();
}
