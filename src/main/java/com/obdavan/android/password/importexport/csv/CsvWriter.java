/*
 * Writes CSV text to a Writer one field at a time, putting the delimiter before every field but
 * the first of a record. A field is quoted when it holds the quote character, the delimiter, CR or
 * LF, or always when alwaysQuote is set, and inside quotes each quote character is doubled. Every
 * write method sets hasError on an IOException; the CsvRecord methods, writeNext and the Quietly
 * variants then swallow it, while the Checked and plain variants rethrow it. With autoFlush the
 * Writer is flushed after each field and each line end.
 */
package com.obdavan.android.password.importexport.csv;

import java.io.IOException;
import java.io.Writer;

public class CsvWriter implements CsvRecord
{
	/**
	 * Null tells setLineEnd to use the system line separator.
	 */
	private static final String defaultLineEnd = null;
	protected final Writer writer;
	protected boolean autoFlush = true;
	protected boolean alwaysQuote = false;
	/**
	 * Set on any IOException from a write or flush; nothing here clears it.
	 */
	protected boolean hasError = false;
	protected char delimiter = ',';
	protected char quoteChar = '"';
	/**
	 * True until a record's first field is written; writeLineEnd sets it again, so no delimiter
	 * leads a record.
	 */
	protected boolean firstField = true;
	protected String lineEnd = "\n";
	

    public CsvWriter(Writer writer)
    {
        this(writer, false, true);
    }

	public CsvWriter(Writer w, boolean alwaysQuote, boolean autoFlush) {
		this(w, '"', ',', alwaysQuote, autoFlush);
	}

	public CsvWriter(Writer w, char quoteChar, char delimiter, boolean alwaysQuote, boolean autoFlush) {
		this(w, quoteChar, delimiter, defaultLineEnd, alwaysQuote, autoFlush);
	}

	/**
	 * Each setter validates its argument, so a bad quote, delimiter or line end throws
	 * IllegalArgumentException; the field initializers hold only until these calls replace them.
	 */
	public CsvWriter(Writer w, char quoteChar, char delimiter, String cr, boolean alwaysQuote, boolean autoFlush) {
		writer = w;
		setQuoteChar(quoteChar);
		setDelimiter(delimiter);
		setAlwaysQuote(alwaysQuote);
		setAutoFlush(autoFlush);
		setLineEnd(cr);
	}

	/**
	 * Returns original with every non-overlapping token replaced, presizing the builder when the
	 * lengths differ: for a"b" (4 chars), token " and replacement "", two matches give 4 - 2*(1-2)
	 * = 6, the length of a""b"". A null or empty token returns original unchanged, and a null
	 * replacement counts as empty.
	 */
	private String replaceAll(String original, String token, String replacement) {
		int m = 0;
		int n = original.length(); // starting out, the capacity is the length of the original string
		int q, r;
		if (token == null)
			return original;
		if (token.length() == 0)
			return original;
		if (replacement == null)
			replacement = "";

		// if token and replacement are different lengths, then we will not be able simply to copy
		// characters from the original to the new string.
		if (token.length() != replacement.length()) {
			// Make a pass over the original looking for copies of the token and counting 
			r = 0;
			q = 0;
			while ((r = original.indexOf(token, q)) != -1) {
				m++;			// one more occurrence
				q = r + token.length();
			}

			// if there were no instances of token, just return the original string
			if (m == 0)
				return original;

			// alter final length of result to take into account differences between token and replacement
			n -= m * (token.length() - replacement.length());
		}

		// Make another pass over the original string, this time copying the string
		q = 0;
		// The second pass copies the text between matches and appends the replacement at each;
		// with no match the original is returned as is.
		r = original.indexOf(token, 0);
		if (r != -1) {
			StringBuilder result = new StringBuilder(n);
			while (r != -1) {
				result.append(original.substring(q, r));
				result.append(replacement);
				q = r + token.length();
				r = original.indexOf(token, q);
			}
			result.append(original.substring(q, original.length()));
			return new String(result);
		}
		else
			return original;
	}

	/**
	 * Wraps inner in quoteChar and doubles each quoteChar inside, so a"b becomes "a""b".
	 */
	private String quote(String inner) {
		String quoteEscape = new String(new char[] 
		                          {
									quoteChar,
									quoteChar							
						          });
		return new StringBuffer(inner.length() + 2)
				.append(quoteChar)
				.append(replaceAll(inner, String.valueOf(quoteChar), quoteEscape))
				.append(quoteChar)
				.toString();
	}

	@Override
	public void endRecord() {
		try {
			writeLineEnd();
		} catch (IOException e) {
			hasError = true;
		}
	}
	
	/**
	 * Rejects CR, LF and the current quote character; passing the current delimiter again changes
	 * nothing.
	 */
	public void setDelimiter(char d) {
		if (delimiter != d) {
			if (d == '\n' || d == '\r' || d == delimiter || d == quoteChar) {
				throw new IllegalArgumentException();
			}
			delimiter = d;
		}
	}

	@Override
	public void writeField(String value)
    {
		try {
			writeFieldChecked(value);
		} catch (IOException e) {
			hasError = true;
		}
    }
	
	public void setAlwaysQuote(boolean b) {
		alwaysQuote = b;
	}

	public void writeNext(String nextLine[]) {
		try {
			writeNextChecked(nextLine);
		} catch (IOException e) {
			hasError = true;
		}
	}

	public void writeLineEnd() throws IOException {
		try {
			writer.write(lineEnd);
			if (autoFlush)
				flush();
			firstField = true;
		} catch (IOException e) {
			hasError = true;
			throw e;
		}
	}

	public void setQuoteChar(char q) {
		if (quoteChar != q) {
			if (q == '\n' || q == '\r' || q == delimiter || q == quoteChar) {
				throw new IllegalArgumentException();
			} 
			quoteChar = q;
		}
	}

	/**
	 * A null line end takes the system separator and falls back to \n if that is not \n, \r or
	 * \r\n; any other explicit value throws.
	 */
	public void setLineEnd(String cr) {
		boolean defaultLineEnd = cr == null;
		if (defaultLineEnd)
			cr = System.getProperty("line.separator");
		if (!("\n".equals(cr) || "\r".equals(cr) || "\r\n".equals(cr)))
			if (defaultLineEnd) {
				cr = "\n";
			} else {
				throw new IllegalArgumentException();
			}
		lineEnd = cr;
	}

	public void setAutoFlush(boolean b) {
		autoFlush = b;
	}

	public void writeNextChecked(String nextLine[]) throws IOException {
		try {
			writeFields(nextLine);
			writeLineEnd();
		} catch (IOException e) {
			hasError = true;
			throw e;
		}
	}

	public void flush() throws IOException
    {
        writer.flush();
    }

	/**
	 * Writes srcLine as a one-field record, quoted when needed, not as raw text.
	 */
	public void writeLineQuietly(String srcLine) {
		try {
			writeLine(srcLine);
		} catch (IOException e) {
			hasError = true;
		}
	}

	public void writeFieldsQuietly(String nextLine[]) {
		try {
			writeFields(nextLine);
		} catch (IOException e) {
			hasError = true;
		}
	}

	public void close() throws IOException
    {
        writer.close();
    }

	public void writeLine(String srcLine) throws IOException {
		try {
			writeFieldChecked(srcLine);
			writeLineEnd();
		} catch (IOException e)
		{
			hasError = true;
			throw e;
		}
	}

	public void writeFields(String nextLine[]) throws IOException {
		try {
			for (String nextElement : nextLine) {
				writeFieldChecked(nextElement);
			}

		} catch (IOException e) {
			hasError = true;
			throw e;
		}
	}

	/**
	 * Null becomes an empty field. An empty field is quoted only when it starts a record, so a
	 * record of one empty field comes out as "" and not as a blank line, which CsvScanner would
	 * skip; for example {"", ""} is written as "", followed by the line end.
	 */
	public void writeFieldChecked(String nextElement) throws IOException {
		try {
			boolean mustQuote = false;
			if (nextElement == null)
				nextElement = "";
			if (alwaysQuote)
				mustQuote = true;
			else
			if (nextElement.length() > 0) {
				for (int i = 0; i < nextElement.length(); i++) {
					char ch = nextElement.charAt(i);
					if (ch == quoteChar || ch == delimiter || ch == '\n' || ch == '\r')
						mustQuote = true;
				}

			} else if (firstField)
				mustQuote = true;
			
			if (firstField)
				firstField = false;
			else
				writer.write(delimiter);

			if (mustQuote)
				writer.write(quote(nextElement));
			else
				writer.write(nextElement);

			if (autoFlush)
				flush();

		} 
		catch (IOException e) {
			hasError = true;
			throw e;
		}		
	}
}
