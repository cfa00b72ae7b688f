/*
 * Turns touches into an ordered list of cells, reports each step to a PatternListener and draws
 * the dots and path from that same list. onTouchEvent and onDraw share the list, the inProgress
 * flag, the display mode and the last touch point. For one pattern the listener hears
 * onPatternStart once, then onPatternCellAdded per cell, then onPatternDetected on lift;
 * onPatternCleared comes on a cancel, or on a new touch that drops an old pattern without hitting
 * a cell.
 */
package com.obdavan.android.password.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fingersoft.android.loginbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots; the user draws a pattern by dragging a finger across them. The path is
 * hidden in stealth mode unless the display mode is Wrong.
 */
public class LockPatternView extends View {

    /**
     * Correct is the default and returns with every reset; Wrong recolours the path and, in
     * stealth mode, reveals it.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * Every list passed to these methods is a copy, so a listener may keep or change it without
     * touching the view.
     */
    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    /** One dot of the grid; row and column are 0..2. Instances are shared: use {@link #of}. */
    public static final class PatternCell {
        /**
         * Filled once, so of returns the same instance for the same row and column; PatternCell
         * keeps Object's equals, so contains on the pattern list works by identity.
         */
        private static final PatternCell[][] CELLS = new PatternCell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new PatternCell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public static PatternCell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be 0..2: " + row + ":" + column);
            }
            return CELLS[row][column];
        }
    }

    private final List<PatternCell> pattern = new ArrayList<>(9);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    /**
     * True from the first added cell until lift or cancel; it gates onPatternStart and
     * onPatternDetected.
     */
    private boolean inProgress;
    /**
     * Last touch point, used for the trailing line to the finger while a pattern is in progress.
     */
    private float touchX;
    private float touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /** Shows the current pattern as right or wrong. */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /** Removes the pattern without telling the listener. */
    public void clearPattern() {
        resetPattern();
        invalidate();
    }

    private void resetPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        inProgress = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 240 dp limited by the spec, and the height asks for the width, so the
        // grid is square unless the parent forbids it: with density 2 and no limit that is 480 px,
        // under an AT_MOST 400 spec it is 400.
        int width = resolveSize((int) (240 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    private float cellSize() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A third of the smaller inner side: a 600 x 900 view without padding gives cells of 200,
        // and the grid is centred along the longer side.
        return Math.min(w, h) / 3f;
    }

    private float centerX(int column) {
        // The centre of the padded area plus whole cells: with width 600, no padding and cells of
        // 200, columns 0, 1 and 2 sit at 100, 300 and 500.
        return (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f + (column - 1) * cellSize();
    }

    private float centerY(int row) {
        return (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f + (row - 1) * cellSize();
    }

    /** The cell whose hit area holds (x, y), or null. */
    private PatternCell cellAt(float x, float y) {
        // Each hit circle has a radius of 35% of a cell, so with cells of 200 the radius is 70 and
        // the 60 px gap between neighbours hits nothing; the first hit in row order wins.
        float radius = cellSize() * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return PatternCell.of(row, column);
                }
            }
        }
        return null;
    }

    /** Adds the cell at (x, y) if it is new, with the cell it jumps over. True if one was added. */
    private boolean addCellAt(float x, float y) {
        PatternCell cell = cellAt(x, y);
        if (cell == null || pattern.contains(cell)) {
            return false;
        }
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            // Both steps even means a straight or diagonal jump of two, since a cell equal to last
            // was already rejected: (0,0) to (2,2) adds (1,1) first, (0,0) to (0,2) adds (0,1),
            // and (0,0) to (1,2) adds nothing. In Java -2 % 2 is 0, so backward jumps work the
            // same.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                PatternCell middle = PatternCell.of(last.getRow() + dRow / 2, last.getColumn() + dColumn / 2);
                // The skipped cell joins before the new one and only if unused, so every cell
                // still appears at most once.
                if (!pattern.contains(middle)) {
                    addCell(middle);
                }
            }
        }
        if (!inProgress) {
            inProgress = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
        addCell(cell);
        return true;
    }

    private void addCell(PatternCell cell) {
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down always starts a new pattern; onPatternCleared is sent only when an old
                // pattern existed and the finger lands on no cell, because a hit sends
                // onPatternStart instead.
                boolean hadPattern = !pattern.isEmpty();
                resetPattern();
                if (!addCellAt(touchX, touchY) && hadPattern && listener != null) {
                    listener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last move are replayed in order, so a fast swipe does
                // not skip cells.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no cell touched reports nothing; a finished pattern stays drawn
                // until the next down or clearPattern.
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    resetPattern();
                    if (listener != null) {
                        listener.onPatternCleared();
                    }
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        // Stealth mode hides both the path and which dots are used, except in Wrong mode.
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        int pathColor = ContextCompat.getColor(getContext(),
                displayMode == DisplayMode.Wrong ? R.color.lock_pattern_wrong : R.color.lock_pattern_path);
        if (showPath && !pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                PatternCell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                } else {
                    path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                }
            }
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(pathColor);
            // Alpha is set after the colour because setColor also replaces the alpha.
            pathPaint.setAlpha(160);
            // A tenth of a cell: 20 px with cells of 200.
            pathPaint.setStrokeWidth(size / 10);
            canvas.drawPath(path, pathPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean on = showPath && pattern.contains(PatternCell.of(row, column));
                dotPaint.setColor(on ? pathColor : ContextCompat.getColor(getContext(), R.color.lock_pattern_dot));
                // Used dots get radius size/7 and the others size/12: with cells of 200 that is
                // about 28.6 and 16.7 px.
                canvas.drawCircle(centerX(column), centerY(row), on ? size / 7 : size / 12, dotPaint);
            }
        }
    }
}
