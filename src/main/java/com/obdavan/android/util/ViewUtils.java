/*
 * Wraps setVisibility and setEnabled in a null check, so callers can pass a view that a layout may
 * lack.
 */
package com.obdavan.android.util;

import android.view.View;

/**
 * View helpers that accept a missing (null) view and then do nothing.
 */
public class ViewUtils {
	public static void setVisibility(View view, int visibility) {
		if(view != null) {
			view.setVisibility(visibility);
		}
	}

	public static void setEnabled(View view, boolean enabled) {
		if(view != null) {
			view.setEnabled(enabled);
		}
	}
}
