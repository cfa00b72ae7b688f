/*
 * Static helpers that copy character data from a Reader or InputStream into a Writer in chunks of
 * 4096 chars, read a whole stream into a String, and write a String to an OutputStream as bytes. A
 * null encoding means the platform default charset, both when reading and when writing. No stream
 * is closed here; the caller owns them.
 */
package com.obdavan.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtils
{
	public static int copyReader(Reader input, Writer output)
			throws IOException
	{
		// All data is still copied when more than Integer.MAX_VALUE chars pass; only the returned
		// count becomes -1.
		long count = copyLarge(input, output);
		if (count > Integer.MAX_VALUE)
		{
			return -1;
		}
		return (int) count;
	}
	
	public static String readToString(InputStream stream, String encoding)
			throws IOException
	{
		StringWriter w = new StringWriter();
		StreamUtils.copyStreamToWriterEncoded(stream, w, encoding);
		return w.toString();
	}
	
	public static void copyStreamToWriter(InputStream stream, Writer writer)
			throws IOException
	{
		// With no charset given, InputStreamReader decodes with the platform default.
		Reader inputReader = new InputStreamReader(stream);
		copyReader(inputReader, writer);
	}
	
	public static void copyStreamToWriterEncoded(InputStream stream, Writer writer, String encoding)
			throws IOException
	{
		if(encoding == null)
		{
			StreamUtils.copyStreamToWriter(stream, writer);
		}
		else
		{
			// An unknown encoding name throws UnsupportedEncodingException, which is an
			// IOException.
			Reader inputReader = new InputStreamReader(stream, encoding);
			copyReader(inputReader, writer);
		}
	}
	
	public static long copyLarge(Reader input, Writer output)
			throws IOException
	{
		char[] buffer = new char[4096];
		long count = 0;
		int n = 0;
		// read returns -1 only at end of input, so the loop copies everything.
		while (-1 != (n = input.read(buffer)))
		{
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
	
	public static void writeStringToStream(String content, OutputStream stream)
			throws IOException
	{
		if(content != null)
		{
			// getBytes without arguments encodes with the platform default charset.
			stream.write(content.getBytes());
		}
	}
	
	public static void writeStringToStreamEncoded(String content, OutputStream stream, String encoding)
			throws IOException
	{
		// A null string writes nothing, whatever the encoding.
		if(content != null)
		{
			if(encoding == null)
			{
				StreamUtils.writeStringToStream(content, stream);
			}
			else
			{
				stream.write(content.getBytes(encoding));
			}
		}
	}
}
