/*
 * Application variant that supplies an AdsManager as its ad controller instead of the base class's
 * null.
 */
package com.obdavan.android.password;

import com.obdavan.android.password.ui.base.PasswordLockListener;

public class FullPasswordApplication extends PasswordApplication {
	@Override
	public PasswordLockListener createAdController() {
		return new AdsManager();
	}
}
