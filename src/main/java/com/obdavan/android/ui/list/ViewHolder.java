package com.obdavan.android.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Adapters create implementations by reflection, so they need a public no-argument constructor.
 */
public interface ViewHolder<T> {
	/**
	 * Looks up the child views of a newly inflated item view.
	 * 
	 * @param view
	 *            the inflated item view
	 */
	void init(View view);

	/**
	 * Called on recycled views too, so it must overwrite everything a previous item set.
	 */
	void bindData(BaseAdapter adapter, Context context, int position, T item);
}
