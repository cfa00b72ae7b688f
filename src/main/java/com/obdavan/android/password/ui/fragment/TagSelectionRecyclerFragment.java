/*
 * A TagListFragment variant for picking several tags with checkboxes. createAdapter builds a
 * TagCursorAdapter in multiple-selection mode and pre-checks the ids from the "tag_id" argument.
 * getSelectedTagIds reads the checked ids back, or returns null before any adapter exists.
 * onItemClick is empty, so a tap does not open a tag, and isTwoPane is forced to false.
 */
package com.obdavan.android.password.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.adapter.TagCursorAdapter;
import com.obdavan.android.ui.recylerview.SelectableRecyclerAdapter;

public class TagSelectionRecyclerFragment extends TagListFragment {

	@Override
	public void onItemClick(RecyclerView recyclerView, View v, int position, long id) {
	}

    @Override
    public boolean isTwoPane() {
    	return false;
    }


	@Override
	public TagCursorAdapter createAdapter(Bundle args) {
		// The adapter starts with no cursor.
		TagCursorAdapter adapter = new TagCursorAdapter(PasswordApplication.getInstance(), null, R.layout.tag_list_item_selectable, isTwoPane());
		adapter.setSelectionMode(SelectableRecyclerAdapter.SelectionMode.MULTIPLE);

		long[] checkList = getLongArrayArg(args, "tag_id");
		// A missing or empty id array leaves every tag unchecked.
		if (checkList != null && checkList.length > 0) {
			adapter.setCheckedIds(checkList);
		}
		return adapter;

	}

	public long[] getSelectedTagIds() {

		if (getAdapter() != null) {
			return getAdapter().getCheckedIds();
		}

		return null;
	}

}
