package com.obdavan.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdavan.android.AppResources;

/**
 * A SwipeRefreshLayout that can draw a foreground drawable, delegate the "can child scroll up" check to a callback,
 * ignore touches on a given view and defer a refreshing state requested before the first measure.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private CanChildScrollUpCallback canChildScrollUpCallback;
    /**
     * Hit test in screen coordinates, so callers must pass raw event coordinates. Bounds are
     * exclusive: a view at screen x 100 with width 50 matches only 100 < x < 150, so edge points
     * count as outside.
     */
    public static boolean isPointInsideView(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        return (x > viewX && x < (viewX + view.getWidth())) &&
                (y > viewY && y < (viewY + view.getHeight()));
    }

    private View noSwipeView;
    /**
     * Flips to true once, on the first measure, and never back.
     */
    private boolean measured = false;
    /**
     * Holds the last refreshing state requested before the first measure; only the latest call is
     * kept.
     */
    private boolean pendingRefreshing = false;
    /**
     * Reused on every pre-scroll so no array is allocated per scroll event.
     */
    private final int[] parentConsumed = new int[2];

    private final int[] offsetInWindow = new int[2];

    private Drawable foreground;

    public MultiSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AppResources.Styleables.MultiSwipeRefreshLayout, 0, 0);

        foreground = typedArray.getDrawable(AppResources.Styleables.MultiSwipeRefreshLayout_foreground);
        if (foreground != null) {
            // Lets the drawable invalidate this view. Drawing must also be enabled, because a
            // ViewGroup otherwise skips its own draw pass and the foreground would never appear.
            foreground.setCallback(this);
            setWillNotDraw(false);
        }

        typedArray.recycle();
    }

    /**
     * Asks the callback, if one is set, whether the child can scroll up; otherwise uses the default implementation.
     */
    @Override
    public boolean canChildScrollUp() {
        if (canChildScrollUpCallback != null) {
            return canChildScrollUpCallback.canChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    @Override
    public void draw(Canvas canvas) {
        // The foreground is drawn after super, so it sits on top of the children.
        super.draw(canvas);
        if (foreground != null) {
            foreground.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch whose raw point lies inside noSwipeView is neither intercepted nor handled here,
        // so it goes to the views beneath.
        if (noSwipeView == null || !isPointInsideView(ev.getRawX(), ev.getRawY(), noSwipeView)) {
            return super.onInterceptTouchEvent(ev);
        }  else {
            return false;
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the first measure applies the pending state. After that, setRefreshing goes
        // straight to super.
        if (!measured) {
            measured = true;
            setRefreshing(pendingRefreshing);
        }
    }
    @Override
    public void onNestedPreScroll(final View target, final int dx, final int dy, final int[] consumed) {
        if (canChildScrollUp()) {
            // Whatever the parent consumed is added to consumed, not written over it, so earlier
            // consumption is kept.
            if (dispatchNestedPreScroll(dx, dy, parentConsumed, null)) {
                consumed[0] += parentConsumed[0];
                consumed[1] += parentConsumed[1];
            }
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }
    @Override
    public void onNestedScroll(final View target, final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed) {
        if (canChildScrollUp()) {
            dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
        } else {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }
    @Override
    public void onNestedScrollAccepted(final View child, final View target, final int axes) {
        if (canChildScrollUp()) {
            // Only the vertical axis is passed on to the parent.
            startNestedScroll(axes & View.SCROLL_AXIS_VERTICAL);
        } else {
            super.onNestedScrollAccepted(child, target, axes);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foreground != null) {
            foreground.setBounds(0, 0, w, h);
        }
    }

    @Override
    public boolean onStartNestedScroll(final View child, final View target, final int axes) {
        // Accepts a nested scroll only while canChildScrollUp() is false and super also accepts.
        return !canChildScrollUp() && super.onStartNestedScroll(child, target, axes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noSwipeView == null || !isPointInsideView(ev.getRawX(), ev.getRawY(), noSwipeView)) {
            return super.onTouchEvent(ev);
        }  else {
            return false;
        }
    }

    /**
     * Set a callback used to determine if the child view is bounded to scroll up.
     *
     * @param canChildScrollUpCallback the callback.
     */
    public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
        this.canChildScrollUpCallback = canChildScrollUpCallback;
    }

    public void setNoSwipeView(View noSwipeView) {
        this.noSwipeView = noSwipeView;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Before the first measure the request is stored rather than applied.
        if (measured) {
            super.setRefreshing(refreshing);
        } else {
            pendingRefreshing = refreshing;
        }
    }

    public interface CanChildScrollUpCallback {
        /**
         * Indicate if the scrollable child view is bounded to scroll up.
         *
         * @return true if the scrollable child view is bounded to scroll up, false otherwise.
         */
        boolean canChildScrollUp();
    }

}
