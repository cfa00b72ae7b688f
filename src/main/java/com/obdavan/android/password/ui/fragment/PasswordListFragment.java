/*
 * Lists login records from the entry table through a cursor loader, filtered by a search keyword
 * and a tag and ordered by the saved sorting type. onViewCreated reads the keyword and tag from
 * the arguments, installs an empty adapter and starts the loader. onCreateLoader builds the query,
 * and onLoadFinished swaps the new cursor into the adapter. setKeyword, setTagId and onResume
 * restart the loader when one of these inputs changes. Records are viewed, edited and deleted
 * through onItemSelected, editPassword and deletePassword, and deletes made on the detail or edit
 * screens come back through onActivityResult.
 */
package com.obdavan.android.password.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.adapter.PasswordListAdapter;
import com.obdavan.android.password.database.LoginRecordTable;
import com.obdavan.android.password.ui.MainActivity;
import com.obdavan.android.password.ui.PasswordDetailActivity;
import com.obdavan.android.password.ui.PasswordEditActivity;
import com.obdavan.android.results.TableCursorLoader;
import com.obdavan.android.ui.MasterDetailActivity;
import com.obdavan.android.ui.recylerview.LinearDividerDecoration;
import com.obdavan.android.ui.recylerview.SelectableListFragment;

import java.util.ArrayList;

public class PasswordListFragment extends SelectableListFragment<PasswordListAdapter> implements LoaderManager.LoaderCallbacks<Cursor> {


	/**
	 * Null or the search text. onCreateLoader passes it to the filter clause both raw and in
	 * encrypted form.
	 */
	private String keyword;
	/**
	 * This stays -1 only until onViewCreated reads the "tag_id" argument, which defaults to 0
	 * there.
	 */
	private long   tagId = -1L;
	// The sorting stamp (PreferencesHelper.lastActivityTime) that the loader was made with.
	private long   sortedAt;

	@Override
	public int getActionMenuRes(int actionMode, long id) {
		return R.menu.menu_context_password_list;
	}


	@Override
	protected void onItemSelected(RecyclerView recyclerView, int position, long id) {
		
		PasswordApplication.getInstance().getEntryTable().recordAccess(id);
		Intent intent = new Intent(getActivity(), PasswordDetailActivity.class);
		intent.putExtra("_id", id);
		intent.putExtra("_position", position);

		// Without isTwoPane() the detail screen runs as request 103, so a delete made
		// there returns to onActivityResult.
		if (isTwoPane()) {
			MasterDetailActivity activity = (MasterDetailActivity) getActivity();
			activity.launchActivity(intent);
		} else {
			startActivityForResult(intent, 103);
		}
	}


	private void editPassword(long recordId) {
		PasswordApplication.getInstance().getEntryTable().recordAccess(recordId);
		// Request 104 brings a delete made on the edit screen back to onActivityResult.
		PasswordEditActivity.startForLogin(this, 104, recordId);

	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		// Single selection means a context action always carries one id.
		setMultiSelect(false);
		setEmptyText(getString(R.string.empty_list));
		getRecyclerView().addItemDecoration(new LinearDividerDecoration(view.getContext(), false, true, isTwoPane()));
	    keyword	= getStringArg(savedInstanceState, "keyword");
	    tagId = getLongArg(savedInstanceState, "tag_id", 0);

	    PasswordListAdapter adapter = new PasswordListAdapter(getActivity(), null, isTwoPane());
	    setWrappedAdapter(adapter);
		initLoaderWithTag(R.id.password_list_loader, null, this, "LOGIN_RECORD");	
	}


	@Override
	public void onResume() {
		super.onResume();
		// A sort order changed in the settings since the last load restarts the loader, which
		// keeps the order it was made with.
		if (sortedAt != PreferencesHelper.lastActivityTime) {
			restartLoader(R.id.password_list_loader, null, this);
		}
	}


	@Override
	protected boolean onBulkAction(int menuItemId, long[] ids) {

		// Only the first id is used, which matches the single-select mode set in onViewCreated.
		long recordId = ids[0];
		if (menuItemId == R.id.view) {
			// The position is looked up from the id, so the detail screen gets the record's
			// current row.
			onItemSelected(getRecyclerView(), getAdapter().getPositionForId(recordId), recordId);

		} else if (menuItemId == R.id.edit) {
			editPassword(recordId);

		} else if (menuItemId == R.id.delete) {
			deletePassword(recordId);
		} else {
			return super.onBulkAction(menuItemId, ids);
		}

		return true;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// A result counts as a delete only when "deleted" is 1 and "_id" is above 0. Any other
		// result from requests 103 and 104 is dropped.
		if ((requestCode == 103 || requestCode == 104) && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				int deleted = data.getIntExtra("deleted", 0);
				if (deleted == 1) {
					long record = data.getLongExtra("_id", -1);
					if (record > 0) {
						deletePassword(record);
					}
				}
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
		
	}


	void deletePassword(final long recordId) {

		LoginRecordTable entryTable = PasswordApplication.getInstance().getEntryTable();
		// The delete is soft, so undo can restore the record. Both reload this list and the main
		// tag loader.
		if (entryTable.softDelete(recordId)) {
			reloadLoader(R.id.password_list_loader);
			// The host must be a MainActivity, because the tag loader it owns is reloaded after
			// every delete and undo.
			final MainActivity parent = (MainActivity) getActivity();
			parent.reloadLoader(R.id.main_tag_loader);
			Snackbar.make(getRecyclerView(), R.string.login_deleted, Snackbar.LENGTH_LONG)
					.setAction(R.string.undo, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// undo brings the soft-deleted record back
							PasswordApplication.getInstance().getEntryTable().restore(recordId);
							reloadLoader(R.id.password_list_loader);
							parent.reloadLoader(R.id.main_tag_loader);
						}
					}).show();
		}
	}


	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

		// The list stays hidden from here until onLoadFinished shows it with the new cursor.
		setContentShown(false);
		LoginRecordTable entryTable = PasswordApplication.getInstance().getEntryTable();

		ArrayList<String> arguments = new ArrayList<>();
		String selection;
		// The stamp is taken when the query is built, so onResume restarts only if the sorting
		// changed after this point.
		sortedAt = PreferencesHelper.lastActivityTime;
		// Sorting type 4 is used when no sorting has been saved.
		int sorting = PreferencesHelper.getInt(PasswordApplication.getInstance(), "sorting_type", 4);
		try {
			// The title matches the raw keyword, the encrypted fields its stored form
			// (PasswordApplication.encryptField). If that throws, the raw keyword is used for both.
			selection = entryTable.buildFilterClause(keyword, PasswordApplication.getInstance().encryptField(keyword), tagId, arguments);
		} catch (Exception e) {
			selection = entryTable.buildFilterClause(keyword, keyword, tagId, arguments);
		}
		String[] projection = new String[] {"_id", "title", "icon_path", "color" };

		// When buildFilterClause added no arguments, null is passed instead of an empty array.
		return new TableCursorLoader(PasswordApplication.getInstance(), entryTable, projection, selection, arguments.size() == 0 ? null : arguments.toArray(new String[arguments.size()]), entryTable.getOrderBy(sorting));
	}


	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

		// Releases the adapter's hold on the cursor that is being reset.
		getAdapter().swapCursor(null);
	}


	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

		setContentShown(true);

		PasswordListAdapter adapter = getAdapter();
		adapter.swapCursor(cursor);
		// The selection is synced after the swap, so it refers to rows of the new cursor.
		syncSelection(adapter);
	}


	public void setKeyword(String keyword) {

		this.keyword = keyword;
		// The loader restarts even when the keyword has not changed, unlike setTagId.
		restartLoader(R.id.password_list_loader, null, this);		
	}


	public void setTagId(long tagId) {

		// Setting the same tag again causes no reload.
		if (this.tagId != tagId) {			
			this.tagId = tagId;
			restartLoader(R.id.password_list_loader, null, this);		
		}
	}

}
