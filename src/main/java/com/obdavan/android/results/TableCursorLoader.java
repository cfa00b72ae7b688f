/*
 * Keeps the last delivered cursor in one field that deliverResult replaces, onStartLoading hands
 * out again and onReset closes. The query arguments are fixed at construction, so every load runs
 * the same query.
 */
package com.obdavan.android.results;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor from a Table in the background, the way the support CursorLoader does for a
 * content Uri: the query runs through Table.queryColumns, a delivered cursor replaces and closes
 * the previous one, and a reset or cancelled load closes its cursor. A content change
 * (onContentChanged) loads again.
 */
public class TableCursorLoader extends AsyncTaskLoader<Cursor> {

    private final Table table;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    /**
     * The cursor last delivered, or held while stopped; null before the first load and after a
     * reset.
     */
    private Cursor cursor;

    public TableCursorLoader(Context context, Table table, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder) {
        super(context);
        this.table = table;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = table.queryColumns(projection, selection, selectionArgs, sortOrder);
        // A null result is passed on as is; with nothing cached, the next start loads again.
        if (result != null) {
            try {
                // Fills the cursor window here, off the main thread.
                result.getCount();
            } catch (RuntimeException e) {
                // A cursor that fails to fill is closed before the error goes on, so it is not
                // left open.
                result.close();
                throw e;
            }
        }
        return result;
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            // A load finishing after reset is not kept.
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;

        // A stopped loader keeps the new cursor without delivering it; onStartLoading delivers it
        // later.
        if (isStarted()) {
            super.deliverResult(data);
        }

        // The old cursor is closed only after the new one went out, and not when the same cursor
        // is delivered again from onStartLoading.
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // Reloads when content changed while stopped or nothing is cached, after any cached cursor
        // was already shown.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels a running load first; its cursor then reaches onCanceled and is closed there.
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
