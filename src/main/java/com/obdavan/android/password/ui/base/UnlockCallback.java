/*
 * Callback type that PasswordLockListener.setUnlockCallback accepts; onSuccess takes no arguments.
 */
package com.obdavan.android.password.ui.base;

public interface UnlockCallback {
	public void onSuccess();
}
