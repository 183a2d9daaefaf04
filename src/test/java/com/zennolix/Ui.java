/*
 * Drives the lock screens in Robolectric tests as a user would and reads back what they show. type
 * and draw aim synthetic touches at key or cell centres, which exist only once size has given the
 * view dimensions; press clicks keypad views found by tag; texts gathers visible text. The paused
 * main looper runs posted work only when idle or idleFor is called.
 */
package com.zennolix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import in.arjsna.passcodeview.PassCodeView;
import locker.android.lockpattern.widget.LockPatternView;

/**
 * Test helpers that act on the screens as a user would: taps, typed keys, drawn patterns.
 */
public final class Ui {
    private Ui() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Also moves the looper's clock ahead by millis, so delayed messages falling due in that
        // span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Gives a view a size, as the window would, unless it has one. */
    public static void size(View view, int width, int height) {
        // A view that already has a width keeps its own size, and the given width and height are
        // then ignored.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Types digits on a PassCodeView: its keys are a 4x3 grid under the top quarter of dots. */
    public static void type(PassCodeView view, String keys) {
        size(view, 300, 400);
        float w = view.getWidth() / 3f;
        // Keys fill the lower 75% in 4 rows, so each is 0.75 / 4 = 0.1875 of the height: at
        // 300x400 keys are 100 by 75, and '5' (index 4) is tapped at (150, 212.5).
        float h = view.getHeight() * 0.1875f;
        for (char key : keys.toCharArray()) {
            // '1' to '9' map to indices 0 to 8, and '0' to 10, the middle of the bottom row.
            int index = key == '0' ? 10 : key - '1';
            float x = (index % 3 + 0.5f) * w;
            float y = view.getHeight() * 0.25f + (index / 3 + 0.5f) * h;
            // Down and up land on one point because the pass code view enters a key only when the
            // up hits the key pressed down.
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
        }
    }

    /** Presses the keys of a picture or iPhone keypad, found by the digit tags the lock screen set. */
    public static void press(View root, String keys) {
        for (char key : keys.toCharArray()) {
            // Tags are Integers, so the digit is boxed to match; a digit with no tagged view gives
            // null and the click throws.
            root.findViewWithTag(Integer.valueOf(key - '0')).performClick();
        }
    }

    /** Draws a pattern through the given cell indices (row * 3 + column). */
    public static void draw(LockPatternView view, int... cells) {
        size(view, 300, 300);
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        for (int i = 0; i < cells.length; i++) {
            // A down starts the pattern on the first cell and moves reach the rest; at 300x300,
            // cell 5 is touched at (250, 150).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, action, (cells[i] % 3 + 0.5f) * w, (cells[i] / 3 + 0.5f) * h);
        }
        int last = cells[cells.length - 1];
        // The up on the last cell ends the gesture, so the view reports the pattern.
        touch(view, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h);
    }

    /** Every text shown under root, one per line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        // isShown drops views hidden themselves or through an ancestor, and empty texts are
        // skipped; parents come before their children, depth first.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().length() > 0) {
            out.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.append(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
