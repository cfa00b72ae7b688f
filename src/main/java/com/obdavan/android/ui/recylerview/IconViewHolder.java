/*
 * Holder for rows that show an icon and a title. Both views are found once, by
 * AppResources.Id.icon and android.R.id.text1, so binding does not search the row again; either
 * one is null if the layout lacks that id.
 */
package com.obdavan.android.ui.recylerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavan.android.AppResources;

public class IconViewHolder extends RecyclerItemHolder {

    protected final ImageView iconView;
    protected final TextView titleView;

    public IconViewHolder(View view, int viewType) {
        super(view);

        iconView = view.findViewById(AppResources.Id.icon);
        titleView = view.findViewById(android.R.id.text1);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

}
