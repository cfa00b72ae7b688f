package com.obdavan.android.ui.recylerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder that remembers the background resource it last applied, so rebinding skips redundant
 * work.
 */
public class RecyclerItemHolder extends RecyclerView.ViewHolder {
    View backgroundView;
    /**
     * -1 means nothing is applied yet, so the first setBackgroundRes always takes effect.
     */
    int backgroundRes = -1;

    public RecyclerItemHolder(View itemView) {
        super(itemView);
    }

    /**
     * Sets the background resource of the item view, unless it is already set.
     *
     * @param backgroundRes the background resource to apply
     */
    void setBackgroundRes(int backgroundRes) {
        if (this.backgroundRes != backgroundRes) {
            itemView.setBackgroundResource(backgroundRes);
            this.backgroundRes = backgroundRes;
        }
    }

    public void setItemTag(Object tag) {
        itemView.setTag(tag);
    }


    public View getBackgroundView() {
        return backgroundView;
    }

    public Object getItemTag() {
        return itemView.getTag();
    }
}
