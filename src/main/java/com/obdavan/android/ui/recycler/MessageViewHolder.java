/*
 * Base text row holding the title found by android.R.id.text1; its layout id is the view type that
 * maps to this holder and marks rows as not clickable.
 */
package com.obdavan.android.ui.recycler;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.TextView;

import com.obdavan.android.AppResources.Layout;

public class MessageViewHolder extends BaseViewHolder {
    public final TextView title;
    @LayoutRes public static final int messageLayout = Layout.simple_message_item;

    public MessageViewHolder(View view, View contentView) {
        super(view, contentView);
        title = view.findViewById(android.R.id.text1);
    }


}
