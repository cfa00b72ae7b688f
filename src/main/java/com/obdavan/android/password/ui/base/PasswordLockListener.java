package com.obdavan.android.password.ui.base;

import android.app.Activity;

/**
 * Interface to be implemented in order to delegate lock screen handling
 */
public interface PasswordLockListener {
    /**
     * Implemented by any activity that programmatically creates a PasswordLockListener, this is called
     * when the activity configures its toolbar
     *
     * @param ctx Context
     */
    public void onAttached(Activity ctx);

    /**
     * Implemented by any activity that programmatically creates a PasswordLockListener, this is called
     * during onPause()
     */
    public void onPaused();

    /**
     * Implemented by any activity that programmatically creates a PasswordLockListener, this is called
     * during onResume()
     */
    public void onResumed();

    /**
     * Implemented by any activity that programmatically creates a PasswordLockListener, this is called
     * during onDestroy()
     */
    public void onDestroyed();

    /**
     * The adsShowFrequency argument is an int, so the values it accepts are up to the implementation.
     */
    public void showDialog(final Activity activity, final String tag, final int adsShowFrequency);

    /**
     * Registers the callback whose onSuccess is invoked through UnlockCallback.
     */
    public void setUnlockCallback(final UnlockCallback callback);
}
