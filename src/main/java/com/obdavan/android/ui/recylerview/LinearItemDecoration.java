package com.obdavan.android.ui.recylerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Base {@link android.support.v7.widget.RecyclerView.ItemDecoration} for a
 * {@link android.support.v7.widget.RecyclerView} using a {@link android.support.v7.widget.LinearLayoutManager};
 * caches the orientation of the layout manager.
 *
 *
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation = -1;

    /**
     * Orientation is read once and cached, so later orientation changes or reuse on another
     * RecyclerView are not seen. Throws unless the layout manager is a LinearLayoutManager.
     */
    protected int getOrientation(RecyclerView parent) {
        if (orientation == -1) {
            if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
                throw new IllegalStateException(
                        "LinearLayoutItemDecoration can only be used with a LinearLayoutManager.");
            }
            orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        }
        return orientation;
    }

}
