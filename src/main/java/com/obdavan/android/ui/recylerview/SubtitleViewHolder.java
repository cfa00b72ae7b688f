/*
 * IconViewHolder that also keeps the second text view, found by android.R.id.text2, for the
 * subtitle that SubtitleItemAdapter sets.
 */
package com.obdavan.android.ui.recylerview;

import android.view.View;
import android.widget.TextView;

public class SubtitleViewHolder extends IconViewHolder {

    final TextView subtitleView;

    public SubtitleViewHolder(View view, int viewType) {
        super(view, viewType);
        subtitleView = view.findViewById(android.R.id.text2);
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

}
