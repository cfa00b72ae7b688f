/*
 * Adds to Preferences a process-wide lastActivityTime and shouldShowPattern, which reads
 * show_pattern and defaults to true.
 */
package com.obdavan.android.password;

import com.obdavan.android.prefs.Preferences;

public class PreferencesHelper extends Preferences {
	public static long lastActivityTime = 0;
	public static boolean shouldShowPattern() {
		return getBoolean(PasswordApplication.getInstance(), "show_pattern", true);
	}
}
