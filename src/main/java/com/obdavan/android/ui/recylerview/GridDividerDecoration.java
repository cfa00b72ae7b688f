package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdavan.android.AppResources;
import com.obdavan.android.util.DisplayUtils;

/**
 * This {@link android.support.v7.widget.RecyclerView.ItemDecoration} implements a grid line divider for a
 * `RecyclerView` that uses a `GridLayoutManager`.
 *
 *
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private int verticalSpacing;
    private int horizontalSpacing;

    public GridDividerDecoration(Context context) {
        int color = DisplayUtils.getThemeColor(context, AppResources.Attr.listDividerColor);
        divider = new ColorDrawable(color);

        // Spacing is 1dp rounded to pixels and halved above 2px: 3px at 3x density becomes 1, 4px
        // becomes 2, 2px stays 2.
        horizontalSpacing = verticalSpacing = Math.round(DisplayUtils.dpToPx(context, 1.0f));
        if (horizontalSpacing > 2) {
            horizontalSpacing = verticalSpacing = horizontalSpacing / 2;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The default implementation zeroes outRect, so only the sides set below are non-zero.
        super.getItemOffsets(outRect, view, parent, state);
        if (divider != null) {
            // Throws ClassCastException unless the layout manager is a GridLayoutManager.
            final GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            final int spanCount = layoutManager.getSpanCount();
            final int childPos = parent.getChildLayoutPosition(view);

            outRect.right = horizontalSpacing;
            outRect.bottom = verticalSpacing;

            // Add left margin only for the first column and top margin only for the first row
            if (childPos % spanCount == 0) {
                outRect.left = horizontalSpacing;
            }
            if (childPos < spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }
        // Initialize some variables for later
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return; // no child, nothing to do
        }

        int left, right, top, bottom;
        final int cols = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // Ceiling division: 7 children in 3 columns give 3 rows.
        int rows = (childCount + cols - 1) / cols;
        View child;
        RecyclerView.LayoutParams params;

        // Draw horizontal dividers
        left = parent.getPaddingLeft();
        for (int i = 0; i < rows; i++) {
            // If this is the last row then that is the last item, else the last item is at the end of the row
            int lastChild = (i + 1) * cols - 1;
            lastChild = lastChild >= childCount ? childCount - 1 : lastChild;
            // Indexes attached children, not adapter positions.
            child = parent.getChildAt(lastChild);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The row line runs from the left padding to the right edge of the row's last child.
            right = child.getRight() + params.rightMargin;
            top = child.getBottom() + params.bottomMargin;
            bottom = top + verticalSpacing;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            if (i == 0) {   // draw top divider
                top = parent.getPaddingTop();
                bottom = top + verticalSpacing;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }

        // Draw vertical dividers
        top = parent.getPaddingTop();
        for (int i = 0; i < cols; i++) {
            // If the last row is short, take the child one row up: 7 children, 3 columns, column 1
            // gives index 7, so index 4.
            int lastChild = (rows - 1) * cols + i;       // always on last row
            lastChild = lastChild >= childCount ? lastChild - cols : lastChild;
            if (lastChild < 0) {
                break; // a single short row has no child in this column or the ones after it
            }
            child = parent.getChildAt(lastChild);
            params = (RecyclerView.LayoutParams) child.getLayoutParams();

            left = child.getRight() + params.rightMargin;
            right = left + horizontalSpacing;
            bottom = child.getBottom() + params.bottomMargin;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            // The left edge line takes its height from column 0's bottom child.
            if (i == 0) {   // draw left divider
                left = parent.getPaddingLeft();
                right = left + horizontalSpacing;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

}
