package com.obdavan.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.obdavan.android.AppResources;

/**
 * Static methods which help working with layouts e.g. calculating measures
 */
public class LayoutUtils
{	
	/**
	 * Returns the screen width minus the action bar height,
	 * limited to the maximum width of the navigation drawer.
	 */
	public static int getContentWidth(Context context)
	{
		Point size = DisplayUtils.getScreenSize();
		Resources resources = context.getResources();
		
		float pxActionBar = resources.getDimensionPixelSize(AppResources.Dimen.abc_action_bar_default_height_material);
		float viewLeft = size.x - pxActionBar;
		float pxContentWidth = resources.getDimensionPixelSize(AppResources.Dimen.design_navigation_max_width);

		// A 1080 px wide screen with a 168 px action bar leaves 912 px, which is then capped by
		// the drawer's maximum width.
		return (int) (viewLeft > pxContentWidth ? pxContentWidth : viewLeft);
	}

	public static int getAspectHeight(Context context, int contentWidth)
	{
		// 16:9 height plus the status bar. A width of 1280 gives 720 plus the status bar height,
		// and integer division rounds down.
		return contentWidth * 9 / 16 + DisplayUtils.getStatusBarHeight(context);
	}

	public static void applyHeaderShadow(Context context, FrameLayout targetLayout)
	{
		// Applied only before Lollipop. Later versions get no shadow drawable here.
		if(targetLayout != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			Drawable shadow = ContextCompat.getDrawable(context, AppResources.DrawableRes.header_shadow);
			targetLayout.setForeground(shadow);
		}
	}
}
