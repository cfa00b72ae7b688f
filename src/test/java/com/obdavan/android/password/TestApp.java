package com.obdavan.android.password;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdavan.crypto.PassphraseCipher;

/**
 * Test helpers: an app that is set up and logged on, and waiting for background work.
 */
public final class TestApp {
    private TestApp() {
    }

    /** Stores master_password as the setup wizard does and logs on with it. */
    public static PasswordApplication logOn(String password) throws Exception {
        PasswordApplication app = PasswordApplication.getInstance();
        PreferencesHelper.putString(app, "master_password", new PassphraseCipher(password).encrypt(password));
        app.setMasterPassword(password);
        return app;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
