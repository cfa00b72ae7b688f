/*
 * ListItem with a second line of text, given directly or resolved from a string resource.
 * SubtitleItemAdapter reads it when binding a row.
 */
package com.obdavan.android.ui.recylerview;

import android.content.Context;

public class SubtitleItem extends ListItem {

    CharSequence subtitle;

    public SubtitleItem(int id, int iconRes, CharSequence title, CharSequence subtitle) {
        super(id, iconRes, title);
        this.subtitle = subtitle;
    }

    public SubtitleItem(Context context, int id, int iconRes, int title, int subtitle) {
        super(context, id, iconRes, title);
        this.subtitle = context.getText(subtitle);
    }

    public CharSequence getSubtitle() { return subtitle; }

}
