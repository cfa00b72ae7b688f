/*
 * Adds an icon, found by android.R.id.icon, to the message row; its layout id is the view type
 * that selects this holder.
 */
package com.obdavan.android.ui.recycler;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;

import com.obdavan.android.AppResources.Layout;

public class IconViewHolder extends MessageViewHolder {
    public final ImageView icon;
    @LayoutRes public static final int iconLayout = Layout.simple_icon_text_item;

    public IconViewHolder(View view, View contentView) {
        super(view, contentView);
        icon = view.findViewById(android.R.id.icon);
    }
}
