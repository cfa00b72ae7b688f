/*
 * Frame layout with scrim insets whose width is capped at the content width that LayoutUtils
 * reports for the context.
 */
package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.support.design.internal.ScrimInsetsFrameLayout;
import android.util.AttributeSet;

import com.obdavan.android.util.LayoutUtils;

public class NavigationView extends ScrimInsetsFrameLayout {


    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getContentMaxWidth() {return LayoutUtils.getContentWidth(getContext());}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentMaxWidth = getContentMaxWidth();
        // AT_MOST takes the smaller of the offered size and the cap as an exact width: 900px
        // offered with a 320px cap gives exactly 320, and 280 offered gives exactly 280.
        // UNSPECIFIED takes exactly the cap. EXACTLY is left unchanged, so a fixed width from the
        // parent wins over the cap.
        switch(MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(widthSize, contentMaxWidth), MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentMaxWidth, MeasureSpec.EXACTLY);
                break;
            default:
                break;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
