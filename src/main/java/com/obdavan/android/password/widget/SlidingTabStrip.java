/*
 * Draws the decorations of a horizontal row of tab title views: a thick colored indicator under
 * the selected tab, a thin border along the whole bottom edge, and short vertical separators
 * between titles. The owning layout calls setSelectedPosition with a tab index and a 0..1 offset
 * as scrolling proceeds, and onDraw slides the indicator between the current and next child and
 * blends their colors. Colors come from a custom colorizer when one is set, otherwise from the
 * built-in SimpleTabColorizer, and setting colors directly clears the custom one. Every setter
 * calls invalidate so the next frame shows the change.
 */
package com.obdavan.android.password.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Views for {@link SlidingTabLayout}.
 */
class SlidingTabStrip extends LinearLayout {

    /**
     * Alpha applied to the theme foreground color to get the bottom border color.
     */
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
 
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint indicatorPaint;

    private final Paint dividerPaint;
    private final float dividerHeight;

    /**
     * The tab the indicator starts from, and how far (0..1) it has moved toward the next tab.
     */
    private int selectedPosition;
    private float selectionOffset;
 
    private SlidingTabLayout.TabColorizer customTabColorizer;
    /**
     * Used by onDraw whenever customTabColorizer is null.
     */
    private final SimpleTabColorizer defaultTabColorizer;
    private final int dividerColor;
 
    SlidingTabStrip(Context context) {
        this(context, null);
    }
 
    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the indicator, border and
        // separators would never be painted.
        setWillNotDraw(false);
 
        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        // resolveRefs is true so a referenced color resource is followed; outValue.data is then
        // read as the color value.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int themeForegroundColor = outValue.data;
        dividerColor = withAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);
        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setIndicatorColors(0xFF33b5e5);
        defaultTabColorizer.setDividerColors(withAlpha(themeForegroundColor, (byte) 0x20));

        // One dip converted to pixels and truncated; for example density 2.0 gives 2 px, while
        // density 0.75 gives 0 px and no visible border.
        bottomBorderThickness = (int) (1 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);
 
        // For example density 2.0 gives 6 px; the indicator occupies the bottom 6 px of the strip.
        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        indicatorPaint = new Paint();

        // Fraction of the strip height used for each separator; onDraw clamps it to 0..1.
        dividerHeight = 0.5f;
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int) (1 * density));
    }
 
    /**
     * Keeps the red, green and blue channels of color and replaces its alpha.
     */
    static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
 
    /**
     * Per-channel linear mix in which ratio 1 yields color1 and 0 yields color2; for example red
     * channels 200 and 100 at ratio 0.25 give 125. The result is always opaque, because Color.rgb
     * drops any alpha.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * position must be a valid child index, because onDraw passes it to getChildAt and reads the
     * returned view's bounds.
     */
    void setSelectedPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }
 
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        customTabColorizer = tabColorizer;
        invalidate();
    }
 
    /**
     * The colors are used in turn by position modulo their count, so at least one color is
     * required.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }
 
    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Clamps dividerHeight to 0..1 and scales it by the height; for example height 48 at 0.5
        // gives 24 px.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer;

        // Use the custom colorizer if one is set, otherwise the default one
        if (customTabColorizer != null) {
            tabColorizer = customTabColorizer;
        } else {
            tabColorizer = defaultTabColorizer;
        }

        // Thick colored underline below the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolate only while partway to a following tab; the last tab has no neighbour, so
            // there the indicator stays put.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // With offset 0.3 the result is 30% of the next tab's color and 70% of the
                    // current one.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation of both edges; for example left 0, next left 100 and offset
                // 0.3 give a left edge of 30.
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);
 
            // The border drawn next is painted over the bottom pixels of this indicator.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // One separator at the right edge of every child except the last, so n titles get n-1
        // separators.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }
 
    /**
     * Stores the passed arrays themselves and cycles through them by position modulo length.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }
 
        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }
 
        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
