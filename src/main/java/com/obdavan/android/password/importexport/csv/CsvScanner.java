package com.obdavan.android.password.importexport.csv;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

class CsvScanner {
	private static final int[] runMap = {0, 0, 1, 1, 2, 2, 3, 3};
	private static final char[] charMap = unpackCharMap("");
	private static final int[] actionMap = buildRunMap();
	private static final int[] rowMap = buildRowMap();
	private static final int[] transitionMap = buildTransitionMap();
	private static final String[] errorMessages = {
			"Unkown internal scanner error",
			"Error: could not match input",
			"Error: pushback value was too large"
	};
	private static final int[] stateFlags = buildFlagMap();
	private int tokenEnd;
	private int markPos;
	private int scanPos;
	private int tokenStart;
	private int bufferLimit;
	private boolean eof;
	private char[] charClassMap;
	private int state;
	private char[] buffer;
	private Reader reader;
	private char delimiter;
	private char quoteChar;
	private String delimiters;
	private int pendingLines;
	private int lineNumber;

	CsvScanner(InputStream is) {
		this(new InputStreamReader(is));
	}

	CsvScanner(Reader reader) {
		charClassMap = charMap;
		state = 0;
		buffer = new char[16384];
		delimiter = 44;
		quoteChar = 34;
		delimiters = "";
		pendingLines = 1;
		lineNumber = 0;
		this.reader = reader;
	}

	private static int unpackRuns(String packed, int numEntries, int[] table) {
		int i = 0;
		int length = packed.length();
		while (i < length) {
			int chCount = packed.charAt(i++);
			char chValue = packed.charAt(i++);
			do {
				table[numEntries++] = chValue;
			} while (--chCount > 0);
		}

		return numEntries;
	}

	private String unquote(String original) {
		String result;
		/*
		 * If there are no quotes inside the quoted string, stripping the surrounding ones is enough
		 */
		if (original.indexOf(this.quoteChar, 1) == original.length() - 1)
			result = original.substring(1, original.length() - 1);
		else {
			StringBuilder workspace = new StringBuilder(original.length());
			for (int i = 1; i < original.length() - 1; i++) {
				char c = original.charAt(i);
				if (c == '\"' && original.charAt(i + 1) == '\"') {
					i++;
					workspace.append("");
				}
				else
					workspace.append(c);
			}
			result = new String(workspace);
		}
		return result;
	}

	private static int unpackPairs(String packed, int numEntries, int[] table) {
		int i = 0;
		for (int length = packed.length(); i < length; i++) {
			char chHi = packed.charAt(i++);
			char chLo = packed.charAt(i);
			table[numEntries++] = chHi << 16 | chLo;
		}

		return numEntries;
	}

	private void fail(int code) {
		String msg;
		try {
			msg = errorMessages[code];
		} catch (ArrayIndexOutOfBoundsException e) {
			msg = errorMessages[0];
		}

		throw new Error(msg);
	}

	private static char[] unpackCharMap(String packed) {
		char map[] = new char[65536];
		int i = 0;
		int count = 0;
		// the packed character map is 18 characters long
		while (i < 18) {
			int run = packed.charAt(i++);
			char value = packed.charAt(i++);
			do {
				map[count++] = value;
			} while (--run > 0);
		}
		return map;
	}

	private static int unpackShifted(String packed, int numEntries, int[] table) {
		int i = 0;
		for (int length = packed.length(); i < length;) {
			int chCount = packed.charAt(i++);
			char chValue = packed.charAt(i++);
			do {
				table[numEntries++] = chValue - 1;
			} while (--chCount > 0);
		}

		return numEntries;
	}

	private static int unpackRunsPlain(String packed, int numEntries, int[] table) {
		int i = 0;
		int length = packed.length();
		while (i < length) {
			int chCount = packed.charAt(i++);
			char chValue = packed.charAt(i++);
			do {
				table[numEntries++] = chValue;
			} while (--chCount > 0);
		}

		return numEntries;
	}

	private static int[] buildRunMap() {
		int[] result = new int[19];
		unpackRuns("", 0, result);
		return result;
	}

	private static int[] buildRowMap() {
		int[] result = new int[19];
		unpackPairs("", 0, result);
		return result;
	}

	private static int[] buildTransitionMap() {
		int[] result = new int[75];
		unpackShifted("", 0, result);
		return result;
	}

	private static int[] buildFlagMap() {
		int[] result = new int[19];
		unpackRunsPlain("", 0, result);
		return result;
	}

	private boolean fillBuffer() throws IOException {
		if (this.tokenStart > 0) {
			System.arraycopy(buffer, tokenStart, buffer, 0, bufferLimit - tokenStart);
			this.bufferLimit -= tokenStart;
			this.scanPos -= tokenStart;
			this.tokenEnd -= tokenStart;
			this.markPos -= tokenStart;
			this.tokenStart = 0;
		}
		if (this.scanPos >= this.buffer.length)
		{
		    char newBuffer[] = new char[this.scanPos * 2];
		    System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
		    this.buffer = newBuffer;
		}
		
		int readCount = reader.read(buffer, bufferLimit, buffer.length - bufferLimit);
		if (readCount < 0) {
			return true;
		} else {
			bufferLimit += readCount;
			return false;
		}
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public final void setState(int newState) {
		state = newState;
	}

	public final String tokenText() {
		return new String(buffer, tokenStart, tokenEnd - tokenStart);
	}

	public String nextToken() throws IOException {
		int endRead = bufferLimit;
		char localBuffer[] = buffer;
		char localCharMap[] = charClassMap;
		int localTransitionMap[] = transitionMap;
		int localRowMap[] = rowMap;
		int localFlags[] = stateFlags;
		while (true) {
			int markedPos = tokenEnd;
			int markAction = -1;
			tokenStart = markedPos;
			scanPos = markedPos;
			int currentRun = runMap[state];
			int currentPos = markedPos;
			int curChar;
			while (true) {
				int nextPos;
				if (currentPos < endRead) {
					nextPos = currentPos + 1;
					curChar = localBuffer[currentPos];
				} else {
					if (eof) {
						curChar = -1;
						break;
					}
					scanPos = currentPos;
					tokenEnd = markedPos;
					boolean eofHit = fillBuffer();
					int refilledPos = scanPos;
					markedPos = tokenEnd;
					localBuffer = buffer;
					endRead = bufferLimit;
					if (eofHit) {
						curChar = -1;
						break;
					}
					nextPos = refilledPos + 1;
					curChar = localBuffer[refilledPos];
				}
				currentRun = localTransitionMap[localRowMap[currentRun] + localCharMap[curChar]];
				if (currentRun == -1) {
					break;
				}
				int flags = localFlags[currentRun];
				// accepting state: remember it, and stop at once if nothing may follow
				if ((flags & 1) == 1) {
					if ((flags & 8) == 8) {
						markedPos = nextPos;
						markAction = currentRun;
						break;
					}
					markedPos = nextPos;
					markAction = currentRun;
				}
				currentPos = nextPos;
			}
			tokenEnd = markedPos;
			if (markAction >= 0) {
				markAction = actionMap[markAction];
			}
			String token;
			switch (markAction) {
			case 1:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				continue;

			case 2:
				lineNumber += pendingLines;
				pendingLines = 0;
				token = tokenText();
				if (delimiters.indexOf(token.charAt(0)) == -1) {
					setState(4);
					break;
				}
				setState(6);
				continue;

			case 3:
				pendingLines++;
				setState(0);
				continue;

			case 4:
				lineNumber += pendingLines;
				pendingLines = 0;
				setState(2);
				token = "";
				break;

			case 5:
				lineNumber += pendingLines;
				pendingLines = 0;
				setState(0);
				token = tokenText();
				break;

			case 6:
				setState(4);
				token = tokenText();
				break;

			case 7:
				setState(0);
				pendingLines++;
				token = "";
				break;

			case 8:
				setState(2);
				token = "";
				break;

			case 9:
				setState(0);
				token = tokenText();
				break;

			case 10:
				setState(2);
				continue;

			case 11:
				lineNumber += pendingLines;
				pendingLines = 0;
				setState(4);
				token = unquote(tokenText());
				break;

			case 12:
				setState(4);
				token = unquote(tokenText());
				break;

			default:
				if (curChar == -1 && tokenStart == scanPos) {
					eof = true;
					switch (state) {
					case 2:
						setState(0);
						pendingLines++;
						return "";

					case 20:
						continue;

					default:
						return null;
					}
				}
				fail(1);
				continue;
			}
			return token;
		}
	}
}
