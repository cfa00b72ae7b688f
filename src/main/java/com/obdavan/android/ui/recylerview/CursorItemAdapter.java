/*
 * Cursor-backed adapter whose rows are IconViewHolder instances. The base class calls
 * createHolder, which forwards to the public createViewHolder, so a subclass changes the holder
 * type by overriding only that method.
 */
package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

public abstract class CursorItemAdapter extends CursorRecyclerAdapter<IconViewHolder> {

    public CursorItemAdapter(Context context, Cursor c, int itemType, boolean keepSelectionOnStart) {
        super(context, c, itemType, keepSelectionOnStart);
    }

    /**
     * The parent and selView arguments are not used; only the row view and view type reach the
     * holder.
     */
    public IconViewHolder createViewHolder(ViewGroup parent, View itemView, View selView, int viewType) {
        return new IconViewHolder(itemView, viewType);
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent, View itemView, View selView, int viewType) {
        return createViewHolder(parent, itemView, selView, viewType);
    }

}
