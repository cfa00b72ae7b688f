package com.obdavan.android.util;

import android.os.Environment;

/**
 * Snapshot of external storage access. The values stay as read until updateState() is called
 * again.
 */
public class ExternalStorageState
{
	private boolean readable = false;
	private boolean writable = false;
	
	public ExternalStorageState()
	{
		updateState();
	}
	
	public void updateState()
	{
		String state = Environment.getExternalStorageState();
		
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			readable = writable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			readable = true;
			writable = false;
		}
		else
		{
			// Any other state, such as removed or unmounted, leaves both flags false.
			readable = writable = false;
		}
	}

	/**
	 * Checks whether the external storage is readable.
	 *
	 * @return true if readable, false otherwise
	 */
	public boolean isReadable()
	{
		return readable;
	}
	
	/**
	 * Checks whether the external storage is writable.
	 *
	 * @return true if writable, false otherwise
	 */
	public boolean isWritable()
	{
		return writable;
	}
}
