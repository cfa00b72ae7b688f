/*
 * Shows a fragment in the implementing screen, optionally adding it to the back stack.
 */
package com.obdavan.android.network;

import android.support.v4.app.Fragment;

public interface FragmentNavigator {
	public void showFragment(Fragment newFragment, boolean addToBackStack);
	public void showFragment(Fragment newFragment);
}
