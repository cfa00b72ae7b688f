/*
 * Checks which screen the launcher start leads to, through StartApp.launch. With no stored
 * master_password the setup wizard opens, and once one is stored the logon screen opens instead.
 * Both tests also require the screen to show at least one visible text, so a blank layout fails.
 */
package com.obdavan.android.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.obdavan.android.password.ui.LogonActivity;
import com.obdavan.android.password.ui.MPSetupWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Test
    public void freshAppOpensTheSetupWizard() {
        Activity screen = StartApp.launch();
        assertEquals(MPSetupWizardActivity.class, screen.getClass());
        assertFalse(StartApp.texts(screen.getWindow().getDecorView(), new java.util.ArrayList<String>()).isEmpty());
    }

    @Test
    public void storedMasterPasswordOpensLogon() {
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "master_password", "stored");
        Activity screen = StartApp.launch();
        assertEquals(LogonActivity.class, screen.getClass());
        assertFalse(StartApp.texts(screen.getWindow().getDecorView(), new java.util.ArrayList<String>()).isEmpty());
    }
}
