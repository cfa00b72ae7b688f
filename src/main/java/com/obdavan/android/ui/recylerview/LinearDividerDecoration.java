/*
 * Draws a thin divider after each row of a linear RecyclerView: below each row when the list is
 * vertical, to the right of each column when it is horizontal. getItemOffsets reserves the
 * divider's space and onDrawOver paints into that space, and both skip the header and footer rows
 * of a HeaderFooterAdapter. The divider is either a theme drawable for two-pane layouts or a thin
 * line in the theme's list divider color. Vertical dividers can be inset from the row edges by
 * keyline dimensions.
 */
package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdavan.android.AppResources;
import com.obdavan.android.util.DisplayUtils;

/**
 * This {@link android.support.v7.widget.RecyclerView.ItemDecoration} implements a line divider for a
 * {@link android.support.v7.widget.RecyclerView} that uses a
 * {@link android.support.v7.widget.LinearLayoutManager}.
 *
 *
 */
public class LinearDividerDecoration extends LinearItemDecoration {

    /**
     * Only vertical dividers use the insets, which shorten the line from each side.
     */
    private int rightInset = 0;
    private int leftInset = 0;

    private Drawable divider;
    private int dividerWidth;
    private int dividerHeight;

    public LinearDividerDecoration(Context context, boolean inset1, boolean inset2) {
        this(context, inset1, inset2, false);
    }

    public LinearDividerDecoration(Context context, boolean inset1, boolean inset2, boolean twoPanes) {
        if (twoPanes) {
            divider = DisplayUtils.getThemeDrawable(context, AppResources.Attr.checkableListItemDividerForTwoPanes);
            // A two-pane divider keeps the drawable's own intrinsic size.
            dividerHeight = divider.getIntrinsicHeight();
            dividerWidth = divider.getIntrinsicWidth();
        } else {
            int color = DisplayUtils.getThemeColor(context, AppResources.Attr.listDividerColor);
            divider = new ColorDrawable(color);
            // 1dp is rounded to pixels and halved when it exceeds 2. At density 3, 1dp is 3px and
            // gives a 1px line; at density 2 it stays 2px.
            dividerWidth = dividerHeight = Math.round(DisplayUtils.dpToPx(context, 1.0f));
            if (dividerWidth > 2) {
                dividerWidth = dividerHeight = dividerWidth / 2;
            }
        }

        // inset1 puts keyline_1 on both sides. inset2 then replaces only the left side, so with
        // both set the left inset is keyline_2 and the right inset is keyline_1.
        if (inset1) {
            rightInset = leftInset = context.getResources().getDimensionPixelSize(AppResources.Dimen.keyline_1);
        }
        if (inset2) {
            leftInset = context.getResources().getDimensionPixelOffset(AppResources.Dimen.keyline_2);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Header and footer rows get no offset, so no gap is left after them.
        if (divider != null && !(parent.getChildViewHolder(view) instanceof HeaderFooterAdapter.HeaderFooterViewHolder)) {
            if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                outRect.bottom = dividerHeight;
            } else if (parent.getAdapter() != null && parent.getAdapter().getItemCount()>1) {
                outRect.right = dividerWidth;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        HeaderFooterAdapter adapter = parent.getAdapter() instanceof HeaderFooterAdapter
                ? (HeaderFooterAdapter) parent.getAdapter() : null;

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Initialize some variables for later
            final int left = parent.getPaddingLeft() + leftInset;
            // The line runs across the padded width, less the left and right insets.
            final int right = parent.getWidth() - parent.getPaddingRight() - rightInset;

            final int childCount = parent.getChildCount();
            // Each attached child that is neither header nor footer, the last one included, gets a
            // divider below it, matching the bottom offset.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                if (adapter != null && (adapter.isHeaderView(child) || adapter.isFooterView(child))) {
                    continue;
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts just past the child's bottom margin, inside the space reserved
                // by getItemOffsets.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerHeight;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

            }
        } else {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            // The last attached child is skipped, so no divider is drawn after the right-most
            // visible column.
            for (int i = 0; i < childCount-1; i++) {
                final View child = parent.getChildAt(i);

                if (adapter != null && (adapter.isHeaderView(child) || adapter.isFooterView(child))) {
                    continue;
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerWidth;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

            }
        }
    }

}
