/*
 * Holds a row's outer view and its inner content view, and remembers the last background colour
 * set on the outer view.
 */
package com.obdavan.android.ui.recycler;

import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    private int backgroundColor = android.R.color.transparent;

    public BaseViewHolder(View itemView, View contentView) {
        super(itemView);
        this.contentView = contentView;
    }

    /**
     * Skips the call when the colour is unchanged; the cache starts as transparent, so a first
     * transparent request does nothing.
     */
    @CallSuper
    public void setItemBackground(@ColorRes int color) {
        if (backgroundColor != color) {
            itemView.setBackgroundResource(color);
            backgroundColor = color;
        }
    }

}
