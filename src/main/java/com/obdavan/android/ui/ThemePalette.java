/*
 * Maps theme names to style resource ids through two shared palettes, dark and light, built once
 * in the static block. getThemeStyle looks up a name and falls back to a "Default" entry that only
 * setDefault adds. getThemeColors reads the primary, dark primary and accent colors a given style
 * defines.
 */
package com.obdavan.android.ui;

import android.content.Context;
import android.content.res.TypedArray;

import com.obdavan.android.AppResources;
import com.obdavan.android.util.DisplayUtils;

import java.util.HashMap;

public class ThemePalette {

    /**
     * Both palettes are public, static and non-final.
     */
    public static ThemePalette dark;
    public static ThemePalette light;
    private static final HashMap<String, Integer> darkThemes = new HashMap<String, Integer>();
    private static final HashMap<String, Integer> lightThemes = new HashMap<String, Integer>();

    /**
     * Holds the static map passed in, so entries added by setDefault stay in that palette's shared
     * map. The dark and light palettes use separate maps.
     */
    private HashMap<String, Integer> themeStyles;

    private ThemePalette(HashMap<String, Integer> themeStyles) {
        this.themeStyles = themeStyles;
    }

    static {
        // Each key is a name that getThemeStyle can look up. Both maps use the same 19 keys, so a name
        // resolves in either palette.
        darkThemes.put("Amber", AppResources.ThemeStyles.ObdavanTheme_Amber);
        darkThemes.put("Blue", AppResources.ThemeStyles.ObdavanTheme_Blue);
        darkThemes.put("Light Blue", AppResources.ThemeStyles.ObdavanTheme_LightBlue);
        darkThemes.put("Blue Grey", AppResources.ThemeStyles.ObdavanTheme_BlueGrey);
        darkThemes.put("Brown", AppResources.ThemeStyles.ObdavanTheme_Brown);
        darkThemes.put("Cyan", AppResources.ThemeStyles.ObdavanTheme_Cyan);
        darkThemes.put("Green", AppResources.ThemeStyles.ObdavanTheme_Green);
        darkThemes.put("Light Green", AppResources.ThemeStyles.ObdavanTheme_LightGreen);
        darkThemes.put("Grey", AppResources.ThemeStyles.ObdavanTheme_Grey);
        darkThemes.put("Indigo", AppResources.ThemeStyles.ObdavanTheme_Indigo);
        darkThemes.put("Lime", AppResources.ThemeStyles.ObdavanTheme_Lime);
        darkThemes.put("Orange", AppResources.ThemeStyles.ObdavanTheme_Orange);
        darkThemes.put("Deep Orange", AppResources.ThemeStyles.ObdavanTheme_DeepOrange);
        darkThemes.put("Pink", AppResources.ThemeStyles.ObdavanTheme_Pink);
        darkThemes.put("Purple", AppResources.ThemeStyles.ObdavanTheme_Purple);
        darkThemes.put("Dark Purple", AppResources.ThemeStyles.ObdavanTheme_DarkPurple);
        darkThemes.put("Red", AppResources.ThemeStyles.ObdavanTheme_Red);
        darkThemes.put("Teal", AppResources.ThemeStyles.ObdavanTheme_Teal);
        darkThemes.put("Yellow", AppResources.ThemeStyles.ObdavanTheme_Yellow);


        // The same names map to light styles, so switching palettes keeps the chosen color family.
        lightThemes.put("Amber", AppResources.ThemeStyles.ObdavanTheme_Light_Amber);
        lightThemes.put("Blue", AppResources.ThemeStyles.ObdavanTheme_Light_Blue);
        lightThemes.put("Light Blue", AppResources.ThemeStyles.ObdavanTheme_Light_LightBlue);
        lightThemes.put("Blue Grey", AppResources.ThemeStyles.ObdavanTheme_Light_BlueGrey);
        lightThemes.put("Brown", AppResources.ThemeStyles.ObdavanTheme_Light_Brown);
        lightThemes.put("Cyan", AppResources.ThemeStyles.ObdavanTheme_Light_Cyan);
        lightThemes.put("Green", AppResources.ThemeStyles.ObdavanTheme_Light_Green);
        lightThemes.put("Light Green", AppResources.ThemeStyles.ObdavanTheme_Light_LightGreen);
        lightThemes.put("Grey", AppResources.ThemeStyles.ObdavanTheme_Light_Grey);
        lightThemes.put("Indigo", AppResources.ThemeStyles.ObdavanTheme_Light_Indigo);
        lightThemes.put("Lime", AppResources.ThemeStyles.ObdavanTheme_Light_Lime);
        lightThemes.put("Orange", AppResources.ThemeStyles.ObdavanTheme_Light_Orange);
        lightThemes.put("Deep Orange", AppResources.ThemeStyles.ObdavanTheme_Light_DeepOrange);
        lightThemes.put("Pink", AppResources.ThemeStyles.ObdavanTheme_Light_Pink);
        lightThemes.put("Purple", AppResources.ThemeStyles.ObdavanTheme_Light_Purple);
        lightThemes.put("Dark Purple", AppResources.ThemeStyles.ObdavanTheme_Light_DarkPurple);
        lightThemes.put("Red", AppResources.ThemeStyles.ObdavanTheme_Light_Red);
        lightThemes.put("Teal", AppResources.ThemeStyles.ObdavanTheme_Light_Teal);
        lightThemes.put("Yellow", AppResources.ThemeStyles.ObdavanTheme_Light_Yellow);
        // The palettes are built after both maps are filled.
        dark = new ThemePalette(darkThemes);
        light = new ThemePalette(lightThemes);
    }


    /**
     * Reads the three attributes from the given style resource. Indices 0, 1 and 2 follow the
     * order of the attributes array. An attribute the style lacks falls back to that color in the
     * context's own theme. The TypedArray is recycled before the result is returned, in the order
     * primary, primary dark, accent.
     */
    public int[] getThemeColors(Context context, int resource){
        int[] attributes = {
                AppResources.Attr.colorPrimary,
                AppResources.Attr.colorPrimaryDark,
                AppResources.Attr.colorAccent
        };

        TypedArray ta = context.obtainStyledAttributes(resource, attributes);
        // The fallback color is resolved even when the style defines the attribute.
        int colorPrimary = ta.getColor(0, android.support.v4.content.ContextCompat.getColor(context, DisplayUtils.getThemeAttributeResourceId(context,AppResources.Attr.colorPrimary)));
        int colorPrimaryDark = ta.getColor(1, android.support.v4.content.ContextCompat.getColor(context, DisplayUtils.getThemeAttributeResourceId(context,AppResources.Attr.colorPrimaryDark)));
        int colorAccent =  ta.getColor(2,
                android.support.v4.content.ContextCompat.getColor(context, DisplayUtils.getThemeAttributeResourceId(context,AppResources.Attr.colorAccent)));

        ta.recycle();
        return new int[]{colorPrimary, colorPrimaryDark, colorAccent};


    }

    /**
     * For example, "Teal" on dark returns ObdavanTheme_Teal, and an unknown name such as "Magenta"
     * returns the "Default" entry. If setDefault was never called, both lookups are null and
     * unboxing that null throws NullPointerException.
     */
    public int getThemeStyle(String name){
        Integer themeStyle = themeStyles.get(name);
        if(themeStyle == null){
            themeStyle = themeStyles.get("Default");
        }
        return themeStyle;
    }

    /**
     * Adds or replaces this palette's "Default" entry, so the last call wins.
     */
    public void setDefault(int themeStyle) {
        themeStyles.put("Default", themeStyle);
    }
}
