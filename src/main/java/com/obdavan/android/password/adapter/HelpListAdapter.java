/*
 * Subtitle-item list adapter that gives the last row its own layout, using the layout resource id
 * itself as the view type.
 */
package com.obdavan.android.password.adapter;

import android.content.Context;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ui.recylerview.SubtitleItem;
import com.obdavan.android.ui.recylerview.SubtitleItemAdapter;

import java.util.List;

public class HelpListAdapter extends SubtitleItemAdapter<SubtitleItem> {
    public HelpListAdapter(Context context, List<SubtitleItem> items, boolean keepSelectionOnStart) {
        super(context, items, keepSelectionOnStart);
    }

    @Override
    public int getItemViewType(int position) {
        // With n items, only position n-1 gets the app layout. An empty list matches no position.
        if (getItemCount() - 1 == position) {
            return R.layout.help_list_item_app;
        }
        return R.layout.help_list_item;
    }
}
