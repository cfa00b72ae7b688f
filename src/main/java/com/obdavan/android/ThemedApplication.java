/*
 * Keeps the running Application in a static field that the constructor sets, so static helpers
 * such as showToast can use it as a Context. On create it reads the color_theme preference,
 * defaulting to "Default", and applies the matching style from the light palette.
 */
package com.obdavan.android;

import android.app.Application;
import android.widget.Toast;

import com.obdavan.android.prefs.Preferences;
import com.obdavan.android.ui.ThemePalette;

public class ThemedApplication extends Application {

    private static ThemedApplication instance;

    public ThemedApplication() {
        instance = this;
    }

    public static ThemedApplication getInstance() {
        return instance;
    }

    /**
     * This relies on the constructor having run. Before that, instance is null.
     */
    public static void showToast(int text) {
        Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
    }

    public boolean isDefaultTheme(String value) {
        return "Default".equals(value);
    }

    public ThemePalette getThemePalette() {
        return ThemePalette.light;
    }

    public void applyTheme() {
        String theme = Preferences.getString(this, "color_theme", "Default");
        // The length check skips setTheme when an empty theme name is stored.
        if (theme != null && theme.length() > 0) {
            setTheme(getThemePalette().getThemeStyle(theme));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        applyTheme();
    }
}
