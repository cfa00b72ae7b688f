/*
 * Static helpers that convert dp to pixels, read dimensions, colors, color lists and drawables
 * through theme attributes, scale bitmap drawables, and report screen size, orientation and
 * large-screen status. Theme lookups resolve an attribute against the given context's theme, then
 * load the resource it points to. Screen and configuration queries use the ThemedApplication
 * instance rather than a passed context.
 */
package com.obdavan.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.obdavan.android.AppResources;
import com.obdavan.android.ThemedApplication;

public class DisplayUtils
{
	public static float dpToPx(Context context, float dp)
	{
		// Scales by screen density: 16 dp at density 2.0 gives 32 px.
		return applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp);
	}

	public static float applyDimension(Context context, int unit, float dimension)
	{
		// A null context falls back to the system display metrics.
		return TypedValue.applyDimension(unit, dimension, context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics());
	}

	public static int getStatusBarHeight(Context context)
	{
		// The platform's own status_bar_height is used when it exists, and the app's dimension
		// only otherwise.
		return getDimensionByName(context, "status_bar_height", AppResources.Dimen.status_bar_height);
	}
	
	public static int getThemeAttributeResourceId(Context context, int attributeResourceId)
	{
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(attributeResourceId, outValue, true);

		// This is 0 when the attribute does not resolve to a resource reference.
		return outValue.resourceId;
	}
	
	public static int getDimensionByName(Context context, String dimensionName, int defaultResource)
	{
		int result = 0;

		Resources resources = context.getResources();

		int resourceID = resources.getIdentifier(dimensionName, "dimen", "android");

		// getIdentifier returns 0 when the name is unknown. If that happens and no positive
		// default is given, the result is 0 px.
		if (resourceID > 0)
		{
			result = resources.getDimensionPixelSize(resourceID);
		}
		else if(defaultResource > 0)
		{
			result = resources.getDimensionPixelSize(defaultResource);
		}

		return result;
	}

	public static Drawable scaleDrawable(Context context, Drawable drawable, int width, int height) {

		// Only a BitmapDrawable is scaled, and only when a positive target size differs from its
		// intrinsic size; any other drawable is returned as is. Asking 48x48 for 24x24 builds a
		// new bitmap without filtering.
		if(width > 0 && height > 0 && drawable instanceof BitmapDrawable && (drawable.getIntrinsicWidth() != width || drawable.getIntrinsicHeight() != height)) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			Bitmap theBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			drawable = new BitmapDrawable(context.getResources(), theBitmap);
		}

		return drawable;
	}

	public static boolean isTabletLandscape() {
		return isTablet() && isLandscape();
	}

	public static int getThemeColor(Context context, int attributeResourceID)
	{
		TypedValue value = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(attributeResourceID, value, true);

		// An attribute holding a literal color has resourceId 0, so its data is the color itself.
		// Otherwise the attribute points to a color resource, which is loaded by id.
		return value.resourceId == 0 ? value.data : ContextCompat.getColor(context, value.resourceId);
	}

	public static boolean isTablet()
	{
		// The size class is compared as a number, so large and xlarge screens count as tablets
		// while small and normal screens do not.
		return (ThemedApplication.getInstance().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static ColorStateList getThemeColorStateList(Context context, int selectorAttribute)
	{
		int colorResourceId = getThemeAttributeResourceId(context, selectorAttribute);
		// An unresolved attribute gives id 0, which names no resource, so the lookup fails.
		return ContextCompat.getColorStateList(context, colorResourceId);
	}

	public static boolean isLandscape()
	{
		return ThemedApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@SuppressLint("NewApi")
	public static Point getScreenSize()
	{
		WindowManager wm = (WindowManager) ThemedApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);

		return size;
	}

	public static Drawable getThemeDrawable(Context context, int themeDrawable)
	{
		return ContextCompat.getDrawable(context, getThemeAttributeResourceId(context, themeDrawable));
	}
}
