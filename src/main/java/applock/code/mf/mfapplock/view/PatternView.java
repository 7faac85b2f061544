/*
 * Touch events drive the state: ACTION_DOWN clears the grid, startPattern begins a pattern on the
 * first cell hit, moves add cells through addCellWithSkipped, and ACTION_UP hands a copy of the
 * finished list to the OnPatternListener. The pattern list and the selected grid always hold the
 * same cells and are cleared together by resetPattern. After ACTION_UP the cells stay drawn, so
 * the owner can colour them with setDisplayMode and call clearPattern to start over. onDraw
 * derives every position from the current size and padding, and onMeasure keeps the view square.
 */
package applock.code.mf.mfapplock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import applock.code.mf.mfapplock.util.AccessibilityHelper;
import tool.applock.R;

/**
 * A 3x3 pattern grid. The content area (the view minus its padding) is split into nine equal
 * cells; a touch selects a cell when it lies within a third of the cell size of the cell centre.
 */
public class PatternView extends View {

    /**
     * One of the nine cells. Instances are cached, so the same cell is always the same object.
     */
    public static class PatternCell {
        /**
         * Filled once when the class loads, so of() only looks cells up and never allocates, and
         * equal cells compare equal by reference.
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

        public static PatternCell of(int row, int column) {
            // Out-of-range coordinates throw rather than return null, so callers must pass 0 to 2.
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be 0 to 2: " + row + ", " + column);
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);

        void onPatternDetected(List<PatternCell> pattern);
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    private static final int COLOR_CORRECT_LIGHT = Color.WHITE;
    private static final int COLOR_CORRECT_BLUE = 0xFF2196F3;
    private static final int COLOR_WRONG = 0xFFF44336;
    private static final int DEFAULT_SIZE_DP = 300;

    /**
     * Holds the cells in the order drawn; no cell appears twice, since a cell is added only while
     * its selected entry is still false.
     */
    private final ArrayList<PatternCell> pattern = new ArrayList<PatternCell>(9);
    private final boolean[][] selected = new boolean[3][3];

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * Any value other than 1 acts like 0.
     */
    private int correctMode = 0;
    /**
     * True from startPattern until the finger lifts or the touch is cancelled; only then do moves
     * add cells and the line follow the finger.
     */
    private boolean inProgress = false;
    /**
     * The last touch point, used as the free end of the line drawn while a pattern is in progress.
     */
    private float touchX = -1;
    private float touchY = -1;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(dpToPx(4));
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Picks the colour of the Correct mode: 0 (default) white for the lock face, 1 blue for the
     * set-pattern screen.
     */
    public void setCorrectMode(int correctMode) {
        this.correctMode = correctMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        displayMode = DisplayMode.Correct;
        announce(R.string.pattern_cleared);
        if (onPatternListener != null) {
            onPatternListener.onPatternCleared();
        }
        invalidate();
    }

    private void resetPattern() {
        pattern.clear();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                selected[row][column] = false;
            }
        }
        inProgress = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled lets the touch go to views behind, and the shown pattern
        // is left as it is.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts from an empty grid; resetPattern does not notify the
                // listener, unlike clearPattern.
                resetPattern();
                touchX = x;
                touchY = y;
                PatternCell first = hitCell(x, y);
                if (first != null) {
                    startPattern(first);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                touchX = x;
                touchY = y;
                PatternCell cell = hitCell(x, y);
                if (cell != null) {
                    // A touch that starts between dots begins the pattern at the first dot it
                    // slides onto.
                    if (!inProgress) {
                        startPattern(cell);
                    } else if (!selected[cell.getRow()][cell.getColumn()]) {
                        addCellWithSkipped(cell);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                boolean wasInProgress = inProgress;
                inProgress = false;
                // The list is not cleared here, so the finished pattern stays on screen; a touch
                // that hit no cell reports nothing.
                if (wasInProgress && !pattern.isEmpty()) {
                    announce(R.string.pattern_detected);
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel outside a pattern changes nothing; during one it clears the grid and
                // tells the listener.
                if (inProgress) {
                    clearPattern();
                }
                return true;
            default:
                return false;
        }
    }

    private void startPattern(PatternCell cell) {
        resetPattern();
        inProgress = true;
        announce(R.string.pattern_started);
        if (onPatternListener != null) {
            onPatternListener.onPatternStart();
        }
        addCell(cell);
    }

    /**
     * Adds the cell passed over on a straight jump (e.g. row 0 column 0 to row 0 column 2) before
     * the cell itself.
     */
    private void addCellWithSkipped(PatternCell cell) {
        PatternCell last = pattern.get(pattern.size() - 1);
        int rowDiff = cell.getRow() - last.getRow();
        int columnDiff = cell.getColumn() - last.getColumn();
        // Both differences must be 0 or 2 in size, and they cannot both be 0 because the new cell
        // is not yet selected. Example: row 0 column 0 to row 2 column 2 adds row 1 column 1
        // first; row 0 column 0 to row 1 column 2 passes no cell centre, so nothing extra is
        // added.
        if ((Math.abs(rowDiff) == 2 || rowDiff == 0) && (Math.abs(columnDiff) == 2 || columnDiff == 0)) {
            // Halving -2 gives -1, so the middle is found for jumps in either direction.
            int middleRow = last.getRow() + rowDiff / 2;
            int middleColumn = last.getColumn() + columnDiff / 2;
            if (!selected[middleRow][middleColumn]) {
                addCell(PatternCell.of(middleRow, middleColumn));
            }
        }
        addCell(cell);
    }

    private void addCell(PatternCell cell) {
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        announce(R.string.pattern_cell_added);
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
        }
    }

    private void announce(int resId) {
        AccessibilityHelper.announceText(this, getContext().getString(resId));
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private PatternCell hitCell(float x, float y) {
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        // floor is used rather than a cast, so a touch just left of or above the content area
        // gives -1 and is rejected instead of landing in cell 0.
        int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth);
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        // Example: with no padding and a 300 by 300 view, cells are 100 pixels and the radius
        // 33.3; a touch at 170, 40 is column 1 row 0, 20 and -10 from the centre 150, 50, and 500
        // is under 1111, so the cell is hit.
        float radius = Math.min(cellWidth, cellHeight) / 3f;
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        if (dx * dx + dy * dy > radius * radius) {
            return null;
        }
        return PatternCell.of(row, column);
    }

    private int currentColor() {
        if (displayMode == DisplayMode.Wrong) {
            return COLOR_WRONG;
        }
        return correctMode == 1 ? COLOR_CORRECT_BLUE : COLOR_CORRECT_LIGHT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellSize = Math.min(cellWidth(), cellHeight());
        if (cellSize <= 0) {
            return;
        }
        int color = currentColor();

        if (!pattern.isEmpty()) {
            linePaint.setColor(color);
            // setAlpha must come after setColor, which replaces the alpha with the colour's own.
            linePaint.setAlpha(160);
            PatternCell previous = pattern.get(0);
            for (int i = 1; i < pattern.size(); i++) {
                PatternCell cell = pattern.get(i);
                canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()),
                        centerX(cell.getColumn()), centerY(cell.getRow()), linePaint);
                previous = cell;
            }
            // The line from the last cell to the finger is drawn only while the finger is down.
            if (inProgress) {
                canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()),
                        touchX, touchY, linePaint);
            }
        }

        // Example: a 100 pixel cell draws unselected dots with radius 8.3 and selected ones with
        // radius 16.7, both inside the 33.3 hit radius.
        float smallRadius = cellSize / 12f;
        float bigRadius = cellSize / 6f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (selected[row][column]) {
                    // setColor gives a selected dot the colour's own opaque alpha, replacing the
                    // 180 left by an unselected dot.
                    dotPaint.setColor(color);
                    canvas.drawCircle(centerX(column), centerY(row), bigRadius, dotPaint);
                } else {
                    dotPaint.setColor(correctMode == 1 ? Color.GRAY : COLOR_CORRECT_LIGHT);
                    dotPaint.setAlpha(180);
                    canvas.drawCircle(centerX(column), centerY(row), smallRadius, dotPaint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = dpToPx(DEFAULT_SIZE_DP);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // EXACTLY and AT_MOST are treated alike: the smaller of the two constrained sizes gives a
        // square, and the 300 dp default applies only when neither side is constrained.
        if (widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED) {
            size = Math.min(widthSize, heightSize);
        } else if (widthMode != MeasureSpec.UNSPECIFIED) {
            size = widthSize;
        } else if (heightMode != MeasureSpec.UNSPECIFIED) {
            size = heightSize;
        } else {
            size = defaultSize;
        }
        setMeasuredDimension(size, size);
    }

    /**
     * Rounds to the nearest pixel like AppPrefs.dpToPx: the 4 dp stroke at density 2.625 is 10.5,
     * plus 0.5 gives 11.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
