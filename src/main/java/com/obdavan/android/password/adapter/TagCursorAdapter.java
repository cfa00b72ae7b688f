/*
 * Binds a tag cursor's title and icon key to rows, using a layout chosen by the caller. Column
 * indexes are cached from the first non-null cursor passed to the constructor or swapCursor, and
 * reused afterwards. The icon falls back to the tag drawable when the key matches no catalog entry
 * or the lookup throws.
 */
package com.obdavan.android.password.adapter;

import android.content.Context;
import android.database.Cursor;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.database.IconCatalog;
import com.obdavan.android.password.database.IconCatalog.IconEntry;
import com.obdavan.android.ui.recylerview.CursorItemAdapter;
import com.obdavan.android.ui.recylerview.IconViewHolder;

public class TagCursorAdapter extends CursorItemAdapter {

    private int titleColumn = -1;
    private int iconPathColumn = -1;

    public TagCursorAdapter(Context context, Cursor cursor, int layoutId, boolean keepSelectionOnStart) {
        super(context, cursor, layoutId, keepSelectionOnStart);
        cacheColumnIndexes(cursor);
    }

    private void cacheColumnIndexes(Cursor cursor) {
        // A null cursor leaves both indexes at -1. Once titleColumn is set, later cursors are
        // assumed to have the same columns.
        if (cursor != null && titleColumn == -1) {
            titleColumn = cursor.getColumnIndex("title");
            iconPathColumn = cursor.getColumnIndex("icon_path");
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        cacheColumnIndexes(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public void bindView(IconViewHolder holder, Cursor cursor) {
        int resId = R.drawable.misc_tag;
        holder.getTitleView().setText(cursor.getString(titleColumn));
        // Any exception from reading the key or looking it up is printed and the default tag
        // drawable is kept.
        try {
            IconEntry iconEntry = IconCatalog.findByKey(cursor.getString(iconPathColumn));
            if (iconEntry != null) {
                resId = iconEntry.getIconRes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.getIconView().setImageResource(resId);
    }
}
