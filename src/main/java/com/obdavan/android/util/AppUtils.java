/*
 * Static helpers for the default display size, activity recreation, and copying text to the
 * clipboard with a confirmation toast.
 */
package com.obdavan.android.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.WindowManager;

import com.obdavan.android.AppResources;
import com.obdavan.android.ThemedApplication;

public class AppUtils
{
	public static Point getDisplaySize(Application application)
	{
		WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		
		// getSize writes the width and height in pixels into the new Point.
		display.getSize(size);
		
		return size;
	}
	
	public static void recreateActivity(Activity currentActivity) 
	{
		currentActivity.recreate();
	}

	@SuppressWarnings("deprecation")
	public static void copyToClipboard(String data) 
	{
		// Null or empty text copies nothing and shows no toast.
		if(data != null && data.length() > 0)
		{
			// The service returned is an android.content.ClipboardManager, which extends this
			// older class, so the cast holds.
			android.text.ClipboardManager clipboard = (ClipboardManager)ThemedApplication.getInstance().
					getSystemService(Context.CLIPBOARD_SERVICE);  
			clipboard.setText(data);
			
			ThemedApplication.showToast(AppResources.StringRes.data_copied_to_clipboard);
		}
	}
}
