/*
 * Adds a second text line, found by android.R.id.text2, to the icon row; its layout id is the view
 * type that selects this holder.
 */
package com.obdavan.android.ui.recycler;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.obdavan.android.AppResources.Layout;

public class IconSubtitleViewHolder extends IconViewHolder {
    public final TextView subtitle;
    @LayoutRes public static final int subtitleLayout = Layout.simple_icon_text2_item;

    public IconSubtitleViewHolder(View view, View contentView) {
        super(view, contentView);
        subtitle = view.findViewById(android.R.id.text2);
    }
}
