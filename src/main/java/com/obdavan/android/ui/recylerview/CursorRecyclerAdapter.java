package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

/**
 * Base class that binds a cursor with a RecyclerView. Subclasses implement
 * {@link #bindView(RecyclerItemHolder, Cursor)} to bind the individual rows.
 */

public abstract class CursorRecyclerAdapter<VH extends RecyclerItemHolder> extends SelectableRecyclerAdapter {

	protected boolean dataValid;
	protected int idColumn;
	protected Cursor cursor;
	protected DataSetObserver dataSetObserver;
	protected ContentChangeObserver contentObserver;

	public CursorRecyclerAdapter(Context context, Cursor c, int itemType, boolean keepSelectionOnStart) {
		super(context, itemType, keepSelectionOnStart);
		setCursor(c);
	}

	/**
	 * Sets the initial cursor and registers the observers on it
	 *
	 * @param cursor to set
	 */
	void setCursor(Cursor cursor) {
		// A null cursor leaves the adapter empty with idColumn at -1. A non-null cursor must have
		// an "_id" column, or getColumnIndexOrThrow throws IllegalArgumentException.
		boolean cursorPresent = cursor != null;
		this.cursor = cursor;
		dataValid = cursorPresent;
		idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
		// Both observers are created here even without a cursor, so swapCursor can register the
		// same instances on later cursors.
		contentObserver = new ContentChangeObserver();
		dataSetObserver = new DataChangeObserver();
		if (cursorPresent) {
			if (contentObserver != null) {
				cursor.registerContentObserver(contentObserver);
			}
			if( dataSetObserver != null ) {
				cursor.registerDataSetObserver(dataSetObserver);
			}
		}
	}

	/**
	 * Follows requery and deactivate events. An invalidated cursor makes getItemCount report 0
	 * until onChanged marks the data valid again.
	 */
	private class DataChangeObserver extends DataSetObserver {
	    @Override
		public void onChanged() {
			dataValid = true;
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			dataValid = false;
			notifyDataSetChanged();
		}
	}

	private class ContentChangeObserver extends ContentObserver {
		public ContentChangeObserver() {
			// Handler() binds to the Looper of the constructing thread, so the adapter must be
			// created on a thread with a Looper; onChange is delivered on that thread.
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			onContentChanged();
		}
	}

	@Override
	public int getPositionForId(long id) {
		// Linear scan over every row, so the cost grows with the cursor size. The cursor's row is
		// restored afterwards because a caller may be in the middle of using it. Returns -1 when
		// the data is invalid or empty, or the id is absent.
		int position = -1;
		if (dataValid && cursor != null) {
			if (cursor.getCount() > 0) {
				int oldPos = cursor.getPosition();
				for (boolean moved = cursor.moveToFirst(); moved; moved = cursor.moveToNext()) {
					if (id == cursor.getLong(idColumn)) {
						position = cursor.getPosition();
						break;
					}
				}
				cursor.moveToPosition(oldPos);
			}
		}
		return position;
	}

	/**
	 * Subclasses should implement to bind the individual views on the {@link RecyclerView.ViewHolder}
	 * using the value in {@link Cursor}
	 *
	 * @param holder the view holder to bind
	 * @param cursor the cursor whose current position is to be used
	 * @see #isItemClickable(View, int)
	 */
	public abstract void bindView(VH holder, Cursor cursor);

	/**
	 * This method is always called when the content of the cursor changes. Subclasses can
	 * override this method to take appropriate action
	 */
	protected void onContentChanged() {

	}

	/**
	 * Swap in a new Cursor, returning the old Cursor. The returned old Cursor is
	 * <em>not</em> closed.
	 *
	 * @param newCursor The new cursor to be used.
	 * @return Returns the previously set Cursor, or null if there was not one.
	 * If the given new Cursor is the same instance is the previously set
	 * Cursor, null is also returned.
	 */
	public Cursor swapCursor(Cursor newCursor) {
		// Same instance: observers stay as they are and no change notification is sent.
		if (newCursor == cursor) {
			return null;
		}
		Cursor oldCursor = cursor;
		// The observers move from the old cursor to the new one. The old cursor is left open for
		// the caller to close.
		if (oldCursor != null) {
			if (contentObserver != null) oldCursor.unregisterContentObserver(contentObserver);
			if (dataSetObserver != null) oldCursor.unregisterDataSetObserver(dataSetObserver);
		}
		cursor = newCursor;
		if (newCursor != null) {
			if (contentObserver != null) newCursor.registerContentObserver(contentObserver);
			if (dataSetObserver != null) newCursor.registerDataSetObserver(dataSetObserver);
			idColumn = newCursor.getColumnIndexOrThrow("_id");
			dataValid = true;
			// notify the observers about the new cursor
			notifyDataSetChanged();
		} else {
			idColumn = -1;
			dataValid = false;
			// notify the observers about the lack of a data set
			notifyDataSetChanged();
		}
		return oldCursor;
	}

	@SuppressWarnings( "unchecked" )
	@Override
	public final void bindViewHolder(RecyclerItemHolder holder, int position) {
		// super runs first because it calls getItemId(position), which moves the cursor.
		// Positioning the cursor afterwards makes bindView see the requested row.
		super.bindViewHolder(holder, position);
		if (!dataValid) {
			throw new IllegalStateException("this should only be called when the cursor is valid");
		}
		if (!cursor.moveToPosition(position)) {
			throw new IllegalStateException("couldn't move cursor to position " + position);
		}
		bindView((VH) holder, cursor);
	}

	@Override
	public int getItemCount() {
		return dataValid && cursor != null ? cursor.getCount() : 0;
	}

	/**
	 * Returns the unique ID for an item, taken from the <em>_id</em>
	 * column of the Cursor. Returns 0 if the cursor is not valid or
	 * can't be moved to the given position.
	 */
	@Override
	public long getItemId(int position) {
		// Moves the cursor to position as a side effect. 0 is returned when there is no row to
		// read.
		if (dataValid && cursor != null) {
			if (cursor.moveToPosition(position)) {
				return cursor.getLong(idColumn);
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Unchecked cast: the holder is assumed to be a VH created by this adapter.
		bindViewHolder((VH) viewHolder, position);
	}
}
