/*
 * A LinearLayoutCompat that implements Checkable with a flag. When the flag is set, the flag adds
 * state_checked to its drawable state. setChecked stores the flag, calls refreshDrawableState,
 * which calls onCreateDrawableState again, and passes the flag to the children as their activated
 * state.
 */
package com.obdavan.android.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.widget.Checkable;

public class CheckableLinearLayout extends LinearLayoutCompat implements Checkable {

    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean checked;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates fills with state_checked when the
        // layout is checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshDrawableState();
        // ViewGroup passes this to its children, so they can react through their own activated
        // state.
        dispatchSetActivated(checked);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
