package com.obdavan.android.password.ui.base;

import android.support.v4.app.FragmentActivity;

import com.obdavan.android.ui.MasterDetailActivity;
import com.obdavan.android.ui.recylerview.RecyclerFragment;
import com.obdavan.android.ui.recylerview.SelectableRecyclerAdapter;
import com.obdavan.android.util.DisplayUtils;

/**
 * Base class for recycler fragments shown in a master/detail layout
 */
public abstract class MasterListFragment<Adapter extends SelectableRecyclerAdapter> extends RecyclerFragment<Adapter> {
	/**
	 * @return true if the hosting activity shows two panes, otherwise whether the device is a tablet in landscape
	 */
	public boolean isTwoPane() {
		// Callers read false as single-pane, meaning the fragment owns the whole activity.
		// PasswordDetailFragment finishes the activity in that case.
		FragmentActivity ctx = getActivity();
		if (ctx instanceof MasterDetailActivity)
			return ((MasterDetailActivity) ctx).isTwoPane();
		else
			return DisplayUtils.isTabletLandscape();
	}
}
