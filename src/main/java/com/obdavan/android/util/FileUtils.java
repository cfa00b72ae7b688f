package com.obdavan.android.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Static methods for file handling
 *
 */
public class FileUtils
{
	/**
	 * Get a file instance inside of the apps external cache directory for an arbitrary key.
	 * @param context the context which should be bound to the file
	 * @param key a key which identifies the file for reusage
	 * @return The file, or null if no external cache directory is available
	 */
	public static File getExternalCacheFile(Context context, String key)
	{
		// The external cache is used when storage is mounted, or, from Gingerbread on, when
		// storage is built in and not removable.
		final File externalCacheDir = 
				Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Environment.isExternalStorageRemovable()) ?
					context.getExternalCacheDir()
					: null;
		final String cachePath = externalCacheDir != null ? externalCacheDir.getPath() : null;

		// The key is appended unchanged as a path segment, so a key with separators points into
		// subdirectories.
		return cachePath != null ? new File(cachePath + File.separator + key) : null;
	}

	public static File getExternalAppDir(Context context, boolean create)
	{
		File dir = new File(Environment.getExternalStorageDirectory(),
				"/Android/data/" + context.getPackageName() + "/files/");

		// mkdirs is only tried when storage is writable, so the returned directory may not exist.
		if (create && !dir.exists())
		{
			ExternalStorageState state = new ExternalStorageState();
			if (state.isWritable())
			{
				dir.mkdirs();
			}
		}

		return dir;
	}

	public static File getExternalDir(String dirName, boolean create)
	{
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);

		if(create && !dir.exists())
		{
			ExternalStorageState state = new ExternalStorageState();
			if(state.isWritable())
			{
				dir.mkdirs();
			}
		}

		return dir;
	}
	
	public static void writeToAppFile(Context context, String fileName, String content, String encoding)
			throws IOException
	{
		OutputStream stream = null;
		try
		{
			stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			StreamUtils.writeStringToStreamEncoded(content, stream, encoding);
		}
		finally
		{
			if(stream != null)
			{
				// Close errors are swallowed so they cannot replace an exception thrown by the
				// write.
				try{ stream.close(); } catch(IOException e){}
			}
		}
	}

	public static void writeStringToFile(File targetFile, String content, String encoding)
			throws IOException
	{
		OutputStream stream = null;
		try
		{
			stream = new FileOutputStream(targetFile);
			StreamUtils.writeStringToStreamEncoded(content, stream, encoding);
		}
		finally
		{
			if(stream != null)
			{
				try{ stream.close(); } catch(IOException e){}
			}
		}
	}
	
	/**
	 * Returns true if anything in the tree, or the entry itself, was deleted. That does not mean
	 * all of it was.
	 */
	public static boolean deleteRecursively(File parentFileOrDirectory)
	{
		boolean result = false;
		if(parentFileOrDirectory.isDirectory())
		{
			for (File child : parentFileOrDirectory.listFiles())
			{
				result |= deleteRecursively(child);
			}
		}
		// The non-short-circuit | makes delete() run even when result is already true.
		return result | parentFileOrDirectory.delete();
	}
}
