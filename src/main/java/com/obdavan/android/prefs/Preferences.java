/*
 * Static helpers over one SharedPreferences file whose name is held in the static preferencesName.
 * Every read and write goes through getPreferences, which throws until that name is set. Writes
 * use commit(), so they run at once and return whether the value was saved.
 */
package com.obdavan.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences
{
	public static String preferencesName;
	
	/**
	 * Integers are read as stored strings. The default is turned into a string first, so default 5
	 * reads as "5" and then 5. An empty stored string gives the default, and a non-numeric one
	 * throws NumberFormatException.
	 */
	public static int getInt(Context context, String attributeName, int defaultValue)
	{
		String val = getString(context, attributeName, String.valueOf(defaultValue));
		if(val == null || val.length() == 0)
		{
			return defaultValue;
		}
		else
		{
			return Integer.parseInt(val);
		}
	}
	
	public static SharedPreferences getPreferences(Context context)
	{
		if(preferencesName == null || preferencesName.length() == 0)
		{
			// The check runs on every call, so any read or write before setup fails fast instead
			// of using an unnamed file.
			throw new RuntimeException("sharedPreferencesName has to be set before any api is used.");
		}
		
		return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}
	
	public static String getString(Context context, String attributeName, String defaultValue)
	{
		return getPreferences(context).getString(attributeName, defaultValue);
	}
	
	public static boolean removeKey(Context context, String attributeName)
	{
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.remove(attributeName);
		return editor.commit();
	}
	
	public static boolean getBoolean(Context context, String attributeName, boolean defaultValue)
	{
		return getPreferences(context).getBoolean(attributeName, defaultValue);
	}
	
	public static boolean putString(Context context, String attributeName, String value)
	{
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(attributeName, value);
		return editor.commit();
	}
	
	public static  boolean putBoolean(Context context, String attributeName, boolean value)
	{
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(attributeName, value);
		return editor.commit();
	}
}
