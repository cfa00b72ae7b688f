/*
 * Binds rows of a login cursor to list items: a title, an icon looked up in the catalog by its
 * stored key, and a fill color for the circular icon. Column indexes are read once, from the first
 * non-null cursor passed to the constructor or swapCursor, and reused for every later cursor.
 * Later cursors therefore need the same column layout.
 */
package com.obdavan.android.password.adapter;

import android.content.Context;
import android.database.Cursor;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.database.IconCatalog;
import com.obdavan.android.password.database.IconCatalog.IconEntry;
import com.obdavan.android.ui.recylerview.CursorItemAdapter;
import com.obdavan.android.ui.recylerview.IconViewHolder;
import com.obdavan.android.util.DisplayUtils;
import com.obdavan.android.widget.CircularIconView;

public class PasswordListAdapter extends CursorItemAdapter {

    private int titleColumn = -1;
    private int iconPathColumn = -1;
    private int colorColumn = -1;
    private int defaultColor;

    public PasswordListAdapter(Context context, Cursor cursor, boolean keepSelectionOnStart) {
        super(context, cursor, R.layout.password_list_item, keepSelectionOnStart);
        cacheColumnIndexes(cursor);
        defaultColor = DisplayUtils.getThemeColor(context, R.attr.colorPrimary);
    }

    private void cacheColumnIndexes(Cursor cursor) {
        // The titleColumn check keeps the first lookup. A null cursor leaves all indexes at -1.
        if (cursor != null && titleColumn == -1) {
            titleColumn = cursor.getColumnIndex("title");
            iconPathColumn = cursor.getColumnIndex("icon_path");
            colorColumn = cursor.getColumnIndex("color");
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Indexes are cached before the cursor is handed to the base class.
        cacheColumnIndexes(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public void bindView(IconViewHolder vh, Cursor cursor) {
        vh.getTitleView().setText(cursor.getString(titleColumn));
        IconEntry iconEntry = IconCatalog.findByKey(cursor.getString(iconPathColumn));
        CircularIconView iconView = (CircularIconView) vh.getIconView();
        if (iconEntry != null) {
            iconView.setImageResource(iconEntry.getIconRes());
        } else {
            // A key with no catalog entry falls back to the default drawable.
            iconView.setImageResource(R.drawable.misc_default);
        }
        int color = cursor.getInt(colorColumn);
        // A stored color of -1 means the theme's primary color, which is read once in the
        // constructor.
        iconView.setFillColor(color == -1 ? defaultColor : color);
    }
}
