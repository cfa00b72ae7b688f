/*
 * Lists the tags other than id 1 that are not soft-deleted, loading them through a cursor loader
 * into a single-select adapter and opening a tag's detail screen when one is picked. Tapping a
 * row, the context menu's view, edit and delete actions, and the results returned from the detail
 * and edit screens all lead into the same open and delete paths. Deletion is soft and can be
 * undone from a snackbar. Each change reloads the loader registered under the tag list id, whose
 * callbacks swap the new cursor into the adapter and then resync the selection.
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
import com.obdavan.android.password.adapter.TagCursorAdapter;
import com.obdavan.android.password.database.TagTable;
import com.obdavan.android.password.ui.TagDetailActivity;
import com.obdavan.android.password.ui.TagEditActivity;
import com.obdavan.android.results.TableCursorLoader;
import com.obdavan.android.ui.MasterDetailActivity;
import com.obdavan.android.ui.recylerview.LinearDividerDecoration;
import com.obdavan.android.ui.recylerview.SelectableListFragment;

public class TagListFragment extends SelectableListFragment<TagCursorAdapter> implements LoaderManager.LoaderCallbacks<Cursor>{


	/**
	 * Request code 104 lets onActivityResult recognise a result coming back from the edit screen.
	 */
	private void editTag(long id){
		TagEditActivity.startEdit(this, 104, id);
	}
	// The default tag (id 1) has no context menu.
	@Override
	public int getActionMenuRes(int position, long id) {
		return id==1L ? -1 : R.menu.menu_context_tag_list;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle data) {
		// The content stays hidden until onLoadFinished shows it again with the new cursor.
		setContentShown(false);
		PasswordApplication app = PasswordApplication.getInstance();
		TagTable tagTable = app.getTagTable();
		// The default tag with id 1 and soft-deleted rows are filtered out in SQL, and titles sort
		// case-insensitively, so "apple" comes before "Banana".
		return new TableCursorLoader(app, tagTable, tagTable.getColumns(), "_id > 1 AND deleted = 0", null, "title COLLATE NOCASE");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 103 comes from the detail screen in onItemSelected and 104 from editTag. Any other
		// code, or a result other than RESULT_OK, goes to the superclass.
		if ((requestCode == 103 
				|| requestCode == 104)
				&& resultCode == Activity.RESULT_OK){
			// The detail or edit screen asked for the tag to be deleted.
			if (data != null && data.getIntExtra("deleted", 0) == 1){
				long id  = data.getLongExtra("_id", -1);
				// A missing id reads as -1 and is ignored, as is any id of zero or below.
				if (id > 0){
					deleteTag(id);
				}
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}		
	}
	public void deleteTag(final long id){

		// The reload and the undo offer follow only a successful soft delete. Undo restores the
		// same final id and reloads again.
		if (PasswordApplication.getInstance().getTagTable().softDelete(id)) {
			reloadLoader(R.id.tag_list);
			Snackbar.make(getRecyclerView(), R.string.tag_deleted, Snackbar.LENGTH_LONG)
			.setAction(R.string.undo, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PasswordApplication.getInstance().getTagTable().restore(id);
					reloadLoader(R.id.tag_list);
				}
			}).show();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		getAdapter().swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		setContentShown(true);
		getAdapter().swapCursor(data);
		// The selection is resynced after the swap so that it matches the rows of the new cursor.
		syncSelection(getAdapter());
	}

	@Override
	protected void onItemSelected(RecyclerView list, int position, long id) {	
		Intent intent = new Intent(getActivity(), TagDetailActivity.class);
		intent.putExtra("_id", id);
		intent.putExtra("_position", position);
		// In two-pane mode the host must be a MasterDetailActivity, or the cast fails. Otherwise
		// the detail screen starts for result with code 103, so that a delete request can come
		// back.
		if (isTwoPane()){
			((MasterDetailActivity)getActivity()).launchActivity(intent);		
		}else{
			startActivityForResult(intent, 103);
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setMultiSelect(false);
		setEmptyTextRes(R.string.empty_tag_list);		
		getRecyclerView().addItemDecoration(
				new LinearDividerDecoration(view.getContext(), false, true, isTwoPane()));
		setWrappedAdapter(createAdapter(savedInstanceState));

		// The loader is registered under the same id that deleteTag passes to reloadLoader.
		initLoaderWithTag(R.id.tag_list, null, this, "TAG");
	}
	@Override
	protected boolean onBulkAction(int action, long[] selection) {
		boolean rv = false;
		// With multi-select turned off in onViewCreated, only the first selected id is acted on.
		// The view action looks up that id's row position through the adapter.
		long tag = selection[0];
		if (action == R.id.view){
			onItemSelected(getRecyclerView(), getAdapter().getPositionForId(tag), tag);
			rv = true;
		}else if(action == R.id.edit){
			editTag(tag);
			rv = true;
		}else if(action == R.id.delete){
			deleteTag(tag);
			rv = true;
		}else{
			rv = super.onBulkAction(action, selection);
		}
		return rv;
	}
	public TagCursorAdapter createAdapter(Bundle savedInstanceState) {
		return new TagCursorAdapter(PasswordApplication.getInstance(), null, R.layout.tag_list_item, isTwoPane());
	}


}
