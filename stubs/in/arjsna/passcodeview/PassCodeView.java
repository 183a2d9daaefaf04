// Stand-in for the passcode view library (in.arjsna:passcodeview), which is not served here: a
// plain digit keypad with entered-digit dots, written under the names the code calls.
package in.arjsna.passcodeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A digit keypad drawn under a row of MAX_LENGTH (4) dots, one filled per entered digit. The top
 * 25% of the height holds the dots; the rest is a grid of 4 rows by 3 columns of equal keys, each
 * width / 3 wide and 0.75 * height / 4 high: "1 2 3", "4 5 6", "7 8 9", "(blank) 0 delete". Key
 * (row r, column c) spans x from c * width / 3 to (c + 1) * width / 3 and y from
 * 0.25 * height + r * 0.1875 * height to 0.25 * height + (r + 1) * 0.1875 * height. ACTION_DOWN on
 * a key presses it and reports onKeyPressed(key) ('\b' for delete); ACTION_UP on the same key
 * enters it: a digit reports onDigitEntered(digit) and, while the entry is shorter than MAX_LENGTH,
 * is appended; delete removes the last digit. Every change of the entry is reported to the text
 * listener. Drawn in android:textColor (white when not set).
 */
public class PassCodeView extends View {
    private static final int MAX_LENGTH = 4;
    private static final float DOTS_HEIGHT_FACTOR = 0.25f;
    private static final int ROWS = 4;
    private static final int COLUMNS = 3;
    private static final char KEY_NONE = ' ';
    private static final char KEY_DELETE = '\b';
    private static final char[] KEYS = {
            '1', '2', '3', '4', '5', '6', '7', '8', '9', KEY_NONE, '0', KEY_DELETE
    };

    private final StringBuilder text = new StringBuilder(MAX_LENGTH);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path deletePath = new Path();
    private final int color;
    private OnTextChangeListener textChangeListener;
    private OnKeypadPressListener keypadPressListener;
    private int pressedKey = -1;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:textColor is read here; the library's view takes its digit count, sizes and
        // dot drawables from its own attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        color = a.getColor(0, Color.WHITE);
        a.recycle();
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnKeypadPressListener(OnKeypadPressListener listener) {
        keypadPressListener = listener;
    }

    /**
     * Clears the entry and redraws; the text listener is not told.
     */
    public void clearText() {
        text.setLength(0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int key = keyAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedKey = key;
                if (key >= 0 && keypadPressListener != null) {
                    keypadPressListener.onKeyPressed(KEYS[key]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (key != pressedKey && pressedKey >= 0) {
                    pressedKey = -1;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (key >= 0 && key == pressedKey) {
                    enterKey(KEYS[key]);
                }
                pressedKey = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = -1;
                invalidate();
                return true;
            default:
                return false;
        }
    }

    private void enterKey(char key) {
        if (key == KEY_DELETE) {
            if (text.length() == 0) {
                return;
            }
            text.setLength(text.length() - 1);
        } else {
            if (keypadPressListener != null) {
                keypadPressListener.onDigitEntered(key);
            }
            if (text.length() >= MAX_LENGTH) {
                return;
            }
            text.append(key);
        }
        invalidate();
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(text.toString());
        }
    }

    /**
     * The index in KEYS of the key under the point, or -1 (also for the blank key).
     */
    private int keyAt(float x, float y) {
        float top = getHeight() * DOTS_HEIGHT_FACTOR;
        float keyWidth = getWidth() / (float) COLUMNS;
        float keyHeight = (getHeight() - top) / ROWS;
        if (keyWidth <= 0 || keyHeight <= 0 || x < 0 || y < top) {
            return -1;
        }
        int column = (int) (x / keyWidth);
        int row = (int) ((y - top) / keyHeight);
        if (column >= COLUMNS || row >= ROWS) {
            return -1;
        }
        int index = row * COLUMNS + column;
        return KEYS[index] == KEY_NONE ? -1 : index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float top = getHeight() * DOTS_HEIGHT_FACTOR;
        float keyWidth = width / COLUMNS;
        float keyHeight = (getHeight() - top) / ROWS;

        float dotRadius = Math.min(top * 0.12f, width / (MAX_LENGTH * 5f));
        float dotStep = dotRadius * 4;
        float dotX = (width - dotStep * (MAX_LENGTH - 1)) / 2;
        strokePaint.setStrokeWidth(dotRadius * 0.3f);
        for (int i = 0; i < MAX_LENGTH; i++) {
            canvas.drawCircle(dotX + i * dotStep, top / 2, dotRadius, i < text.length() ? fillPaint : strokePaint);
        }

        float keyRadius = Math.min(keyWidth, keyHeight) * 0.4f;
        textPaint.setTextSize(keyRadius * 0.9f);
        strokePaint.setStrokeWidth(Math.max(1, keyRadius * 0.04f));
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i] == KEY_NONE) {
                continue;
            }
            float cx = (i % COLUMNS + 0.5f) * keyWidth;
            float cy = top + (i / COLUMNS + 0.5f) * keyHeight;
            if (i == pressedKey) {
                fillPaint.setAlpha(0x40);
                canvas.drawCircle(cx, cy, keyRadius, fillPaint);
                fillPaint.setAlpha(0xFF);
            }
            if (KEYS[i] == KEY_DELETE) {
                drawDeleteKey(canvas, cx, cy, keyRadius * 0.5f);
            } else {
                canvas.drawCircle(cx, cy, keyRadius, strokePaint);
                float baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2;
                canvas.drawText(String.valueOf(KEYS[i]), cx, baseline, textPaint);
            }
        }
    }

    /**
     * A backspace sign: an arrow-headed box with a cross, size wide around (cx, cy).
     */
    private void drawDeleteKey(Canvas canvas, float cx, float cy, float size) {
        float half = size / 2;
        deletePath.rewind();
        deletePath.moveTo(cx - size, cy);
        deletePath.lineTo(cx - half, cy - half);
        deletePath.lineTo(cx + size, cy - half);
        deletePath.lineTo(cx + size, cy + half);
        deletePath.lineTo(cx - half, cy + half);
        deletePath.close();
        float cross = half / 2;
        float crossX = cx + half / 2;
        deletePath.moveTo(crossX - cross, cy - cross);
        deletePath.lineTo(crossX + cross, cy + cross);
        deletePath.moveTo(crossX + cross, cy - cross);
        deletePath.lineTo(crossX - cross, cy + cross);
        canvas.drawPath(deletePath, strokePaint);
    }

    /**
     * Hears every key press.
     */
    public interface OnKeypadPressListener {
        /** A digit key was entered (also when the entry is already full). */
        void onDigitEntered(char key);

        /** A key was pressed: touch feedback; '\b' for delete. */
        void onKeyPressed(char key);
    }

    /**
     * Hears every change of the entered text.
     */
    public interface OnTextChangeListener {
        void onTextChanged(String text);
    }
}
