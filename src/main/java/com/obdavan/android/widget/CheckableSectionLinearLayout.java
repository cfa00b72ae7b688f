/*
 * A LinearLayout that implements Checkable by copying the flag in setChecked to each direct child
 * that is itself Checkable. Other children and deeper descendants are left alone, and the layout's
 * own drawable state is not changed.
 */
package com.obdavan.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableSectionLinearLayout extends LinearLayout implements Checkable {

    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;

    public CheckableSectionLinearLayout(Context context) {
        super(context);
    }

    public CheckableSectionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        final int size = getChildCount();
        // Only direct children are checked; a Checkable child nested inside another layout gets
        // the value only if that layout passes it on.
        for (int i = 0; i < size; i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable)
                ((Checkable)child).setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
