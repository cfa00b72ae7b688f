package com.obdavan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.prefs.Preferences;
import com.obdavan.android.results.AbstractDatabase;
import com.obdavan.android.results.Table;
import com.obdavan.android.ui.ThemePalette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    @Test
    public void aWriteMarksOnlyTheLoadersOfItsTableStale() {
        Table tags = PasswordApplication.getInstance().getSettingsTable();
        AbstractDatabase.registerLoader(501, tags.getTableName());
        AbstractDatabase.registerLoader(502, "OTHER");
        try {
            AbstractDatabase.registerLoader(501, "OTHER");
            fail("one loader id may serve one table only");
        } catch (IllegalArgumentException expected) {
        }

        ContentValues values = new ContentValues();
        values.put("title", "Work");
        tags.insert(values);
        assertTrue(AbstractDatabase.isStale(501));
        assertFalse(AbstractDatabase.isStale(502));

        AbstractDatabase.markFresh(501);
        assertFalse(AbstractDatabase.isStale(501));
        AbstractDatabase.removeLoader(501);
        AbstractDatabase.removeLoader(502);
        assertNull(AbstractDatabase.getLoaderTable(501));
    }

    @Test
    public void typedReadsOfPreferences() {
        Context context = PasswordApplication.getInstance();
        assertEquals(7, Preferences.getInt(context, "unset_int", 7));
        Preferences.putString(context, "some_int", "12");
        assertEquals(12, Preferences.getInt(context, "some_int", 7));
        Preferences.putString(context, "some_int", "");
        assertEquals(7, Preferences.getInt(context, "some_int", 7));
        assertTrue(Preferences.getBoolean(context, "unset_flag", true));
        Preferences.putBoolean(context, "unset_flag", false);
        assertFalse(Preferences.getBoolean(context, "unset_flag", true));
        assertEquals("x", Preferences.getString(context, "unset_text", "x"));
    }

    @Test
    public void themePaletteLookups() {
        assertEquals(R.style.ObdavanTheme_Light_LightBlue, ThemePalette.light.getColor("Light Blue"));
        assertEquals(R.style.ObdavanTheme_Blue, ThemePalette.dark.getColor("Blue"));
        assertEquals(R.style.ObdavanTheme_Light_Default, ThemePalette.light.getColor("no such theme"));

        int[] colors = ThemePalette.light.getThemeColors(PasswordApplication.getInstance(), R.style.ObdavanTheme_Light_Red);
        assertEquals(0xFFF44336, colors[0]);
        assertEquals(0xFFD32F2F, colors[1]);
    }
}
