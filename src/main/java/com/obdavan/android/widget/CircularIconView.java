/*
 * An image view that draws a filled circle and a ring under its image, both centred and sized by
 * the smaller half of the view. The constructor reads the CircularImageView styleable into the
 * fields and configures two paints. Each setter updates its field and paint and redraws only when
 * the value changes, and onDraw reads the current fields on every draw.
 */
package com.obdavan.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.obdavan.android.AppResources;

/**
 * An image view drawn over a filled circle with an optional circular border.
 */
public class CircularIconView extends AppCompatImageView {

    /**
     * Created once and kept; the setters change their colour and stroke width instead of making
     * new paints.
     */
    private final Paint borderPaint = new Paint();
    private final Paint fillPaint = new Paint();

    private int borderColor = Color.BLACK;

    private int borderWidth = 0;

    /**
     * 0 means no fill, because onDraw skips the fill circle for that value.
     */
    private int fillColor = 0;

    private boolean borderOverlay;

    public CircularIconView(Context context) {
        this(context, null);
    }

    public CircularIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Defaults when an attribute is absent: border width 0, border black, fill 0, no overlay;
        // the TypedArray is recycled right after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleables.CircularImageView, defStyle, 0);

        borderWidth = a.getDimensionPixelSize(AppResources.Styleables.CircularImageView_ci_border_width, 0);
        borderColor = a.getColor(AppResources.Styleables.CircularImageView_ci_border_color, Color.BLACK);
        borderOverlay = a.getBoolean(AppResources.Styleables.CircularImageView_ci_border_overlay, false);
        fillColor = a.getColor(AppResources.Styleables.CircularImageView_ci_fill_color, 0);

        a.recycle();

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        float circleCenterX = width / 2f;
        float circleCenterY = height / 2f;

        // The radius is the smaller half of the view; for example, a 100x60 view has its centre at
        // (50, 30) and a radius of 30.
        float circleRadius = circleCenterX > circleCenterY ? circleCenterY : circleCenterX;

        if (fillColor != 0) {
            canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, fillPaint);
        }

        if (borderWidth != 0) {
            // The radius is inset by half the stroke so the outer edge of the ring lies on the
            // circle; with radius 30 and width 4 the stroke is centred at 28 and covers 26 to 30.
            canvas.drawCircle(circleCenterX, circleCenterY, circleRadius - (borderWidth / 2f), borderPaint);
        }
        // Called last so the image is drawn on top of the fill and the ring.
        super.onDraw(canvas);
    }

    /**
     * Setters return early on an unchanged value so that no redraw is queued.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        // just redraw
        invalidate();
    }

    public void setBorderColorResource(int borderColorRes) {
        // Turns a colour resource into a colour int through ContextCompat, then applies it like
        // setBorderColor.
        setBorderColor(ContextCompat.getColor(getContext(), borderColorRes));
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }
        this.borderOverlay = borderOverlay;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setFillColor(int fillColor) {
        if (fillColor == this.fillColor) {
            return;
        }
        this.fillColor = fillColor;
        fillPaint.setColor(fillColor);
        // just redraw
        invalidate();
    }

    public void setFillColorResource(int fillColorRes) {
        setFillColor(ContextCompat.getColor(getContext(), fillColorRes));
    }
}
