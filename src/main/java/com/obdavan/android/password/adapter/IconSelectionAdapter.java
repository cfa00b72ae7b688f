/*
 * Adapter for picking an icon from catalog entries. It uses a fixed icon-selection layout, keeps
 * no selection on start, and sizes each holder's background from a width passed in.
 */
package com.obdavan.android.password.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.database.IconCatalog.IconEntry;
import com.obdavan.android.ui.recylerview.IconViewHolder;
import com.obdavan.android.ui.recylerview.ItemAdapter;

import java.util.List;

public class IconSelectionAdapter extends ItemAdapter<IconEntry> {

    private int itemSize;

    public IconSelectionAdapter(Context context, List<IconEntry> items, int maxWidth) {
        super(context, items, R.layout.list_item_login_icon_selection, false);
        this.itemSize = maxWidth;
    }

    @Override
    protected void configureViewHolder(IconViewHolder holder, int viewType) {
        super.configureViewHolder(holder, viewType);
        ViewGroup.LayoutParams params = holder.getBackgroundView().getLayoutParams();
        // The height is three quarters of the given width, using integer division, so 200 gives
        // 150. The width is not touched here.
        params.height = itemSize * 3 / 4;
    }
}
