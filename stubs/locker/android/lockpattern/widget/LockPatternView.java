// Stand-in for the lock-pattern widget library (package locker.android.lockpattern.widget), which
// is not served here: a plain 3x3 pattern view written under the names the code calls.
package locker.android.lockpattern.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 pattern input. The view is split into 3x3 equal cells (width / 3 by height / 3); cell
 * (row r, column c), index r * 3 + c, is centred at ((c + 0.5) * width / 3, (r + 0.5) * height / 3)
 * and is hit by a touch within HIT_FACTOR (70%) of the cell around that centre on each axis, i.e.
 * less than 0.35 * width / 3 from it horizontally and 0.35 * height / 3 vertically. ACTION_DOWN
 * starts a new pattern, ACTION_MOVE (and ACTION_UP at its own position) adds each cell the finger
 * passes over, once per pattern; a straight jump over a cell (0 to 2, 0 to 8, ...) adds the cell
 * in between first. ACTION_UP with at least one cell reports the pattern as detected. Dots are
 * drawn in android:textColor (white when not set); the path and the selected cells are drawn in
 * that colour while the pattern is in progress, then in green (Correct, Animate) or red (Wrong).
 */
public class LockPatternView extends View {
    private static final float HIT_FACTOR = 0.7f;
    private static final float CELL_RADIUS_FACTOR = 0.35f;
    private static final float DOT_RADIUS_FACTOR = 0.25f;
    private static final int COLOR_SUCCESS = 0xFF4CAF50;
    private static final int COLOR_ERROR = 0xFFF44336;

    private final List<Cell> pattern = new ArrayList<>(9);
    private final boolean[] selected = new boolean[9];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int regularColor;
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inStealthMode;
    private boolean displayPattern = true;
    private boolean tactileFeedback;
    private boolean soundFeedback;
    private boolean patternInProgress;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        regularColor = a.getColor(0, Color.WHITE);
        a.recycle();
        ringPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * Disables input: touches are ignored until {@link #enableInput()}.
     */
    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * Enables input.
     */
    public void enableInput() {
        inputEnabled = true;
    }

    /**
     * Clears the pattern, resets the display mode to Correct and tells the listener's
     * onPatternCleared().
     */
    public void clearPattern() {
        resetPattern();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    /**
     * A copy of the selected cells, in the order they were selected.
     */
    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    /**
     * In stealth mode neither the path nor the selected cells are drawn.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * False hides the path and the selected cells, as stealth mode does.
     */
    public void setEnabledDisplayPattern(boolean enabled) {
        displayPattern = enabled;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setSoundFeedbackEnabled(boolean enabled) {
        soundFeedback = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                Cell hit = cellAt(event.getX(), event.getY());
                if (hit != null) {
                    startPattern();
                    addCell(hit);
                } else if (listener != null) {
                    listener.onPatternCleared();
                }
                moveTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                handleMove(event.getX(), event.getY());
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(getPattern());
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    clearPattern();
                }
                return true;
            default:
                return false;
        }
    }

    private void handleMove(float x, float y) {
        Cell hit = cellAt(x, y);
        if (hit != null && !selected[hit.row * 3 + hit.column]) {
            if (!patternInProgress) {
                startPattern();
            }
            addCell(hit);
        }
        moveTo(x, y);
    }

    private void moveTo(float x, float y) {
        touchX = x;
        touchY = y;
        invalidate();
    }

    private void startPattern() {
        patternInProgress = true;
        displayMode = DisplayMode.Correct;
        if (listener != null) {
            listener.onPatternStart();
        }
    }

    /**
     * Adds the cell, after the cell between it and the last one when the two lie two apart on a
     * row, column or diagonal.
     */
    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int rowStep = cell.row - last.row;
            int columnStep = cell.column - last.column;
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                Cell middle = Cell.of(last.row + rowStep / 2, last.column + columnStep / 2);
                if (!selected[middle.row * 3 + middle.column]) {
                    appendCell(middle);
                }
            }
        }
        appendCell(cell);
    }

    private void appendCell(Cell cell) {
        selected[cell.row * 3 + cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (soundFeedback) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (listener != null) {
            listener.onPatternCellAdded(getPattern());
        }
    }

    private void resetPattern() {
        pattern.clear();
        Arrays.fill(selected, false);
        patternInProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * The cell whose hit area holds the point, or null.
     */
    private Cell cellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        if (cellWidth <= 0 || cellHeight <= 0 || x < 0 || y < 0) {
            return null;
        }
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (column > 2 || row > 2) {
            return null;
        }
        float dx = Math.abs(x - (column + 0.5f) * cellWidth);
        float dy = Math.abs(y - (row + 0.5f) * cellHeight);
        if (dx >= cellWidth * HIT_FACTOR / 2 || dy >= cellHeight * HIT_FACTOR / 2) {
            return null;
        }
        return Cell.of(row, column);
    }

    /**
     * The colour of the path and of selected cells in the current state.
     */
    protected int getPathColor() {
        if (patternInProgress) {
            return regularColor;
        }
        // Animate only picks the success colour here; the library's view, like Android's own,
        // plays the pattern back over time.
        return displayMode == DisplayMode.Wrong ? COLOR_ERROR : COLOR_SUCCESS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        float radius = Math.min(cellWidth, cellHeight) * CELL_RADIUS_FACTOR;
        boolean showPath = displayPattern && !inStealthMode;
        for (int i = 0; i < 9; i++) {
            drawCell(canvas, i, (i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight, radius,
                    showPath && selected[i]);
        }
        if (!showPath || pattern.isEmpty()) {
            return;
        }
        path.rewind();
        for (int i = 0; i < pattern.size(); i++) {
            Cell cell = pattern.get(i);
            float x = (cell.column + 0.5f) * cellWidth;
            float y = (cell.row + 0.5f) * cellHeight;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (patternInProgress) {
            path.lineTo(touchX, touchY);
        }
        pathPaint.setColor(getPathColor());
        pathPaint.setStrokeWidth(radius * 0.2f);
        canvas.drawPath(path, pathPaint);
    }

    /**
     * Draws one cell centred at (cx, cy): a dot, with a ring of the given radius when selected.
     * selected is already false while the path is hidden.
     */
    protected void drawCell(Canvas canvas, int index, float cx, float cy, float radius, boolean selected) {
        int color = selected ? getPathColor() : regularColor;
        dotPaint.setColor(color);
        canvas.drawCircle(cx, cy, radius * DOT_RADIUS_FACTOR, dotPaint);
        if (selected) {
            ringPaint.setColor(color);
            ringPaint.setStrokeWidth(radius * 0.1f);
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
    }

    /**
     * How the drawn pattern is coloured.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    /**
     * Pattern events.
     */
    public interface OnPatternListener {
        /** A new pattern was started. */
        void onPatternStart();

        /** The pattern was cleared. */
        void onPatternCleared();

        /** A cell was added; the list is a copy of the pattern so far. */
        void onPatternCellAdded(List<Cell> pattern);

        /** The finger was lifted after selecting at least one cell; a copy of the pattern. */
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One cell of the grid; the nine cells are shared instances, so == compares them.
     */
    public static final class Cell {
        private static final Cell[] CELLS = new Cell[9];

        static {
            for (int i = 0; i < 9; i++) {
                CELLS[i] = new Cell(i / 3, i % 3);
            }
        }

        /** Row, 0-2. */
        public final int row;
        /** Column, 0-2. */
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * The cell at row, column (each 0-2).
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("cell out of range: " + row + "," + column);
            }
            return CELLS[row * 3 + column];
        }
    }
}
