/*
 * Extends LockPatternView by overriding drawCell to draw a circular photo in any cell that has one
 * and is revealed. With a selected photo it adds a ring in the path colour. photos holds the
 * drawables set by setCellPhoto, and revealed holds the visibility that resetCells and revealCell
 * toggle. Each change invalidates, so the next draw reflects it.
 */
package com.zennolix.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zennolix.ui.keypad.KeyPadLockScreen;

import java.util.Arrays;

import locker.android.lockpattern.widget.LockPatternView;

/**
 * A pattern view that draws a photo, clipped to a circle, in each of its 9 cells. Every cell shows
 * its photo until resetCells hides them all; revealCell shows one again. A cell with no photo, or
 * a hidden one, is drawn as the plain pattern dot.
 */
public class PatternPhotoView extends LockPatternView {
    private static final int CELL_COUNT = 9;
    /**
     * The ring is 10% of the cell radius.
     */
    private static final float RING_WIDTH_FACTOR = 0.1f;

    private final KeyPadLockScreen.CircleBitmapDrawable[] photos =
            new KeyPadLockScreen.CircleBitmapDrawable[CELL_COUNT];
    private final boolean[] revealed = new boolean[CELL_COUNT];
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All cells start revealed, so photos show until resetCells is called.
        Arrays.fill(revealed, true);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Sets the photo of cell index (0-8); null leaves the cell plain.
     */
    public void setCellPhoto(Bitmap photo, int index) {
        // Wrapped with no border colour and zero border width. An index outside 0-8 throws.
        photos[index] = photo == null ? null : new KeyPadLockScreen.CircleBitmapDrawable(photo, null, 0);
        invalidate();
    }

    /**
     * Hides every cell's photo, so the cells are drawn plain.
     */
    public void resetCells() {
        // Photos are kept; only their visibility is cleared.
        Arrays.fill(revealed, false);
        invalidate();
    }

    /**
     * Shows the photo of cell index (0-8) again.
     */
    public void revealCell(int index) {
        revealed[index] = true;
        invalidate();
    }

    @Override
    protected void drawCell(Canvas canvas, int index, float cx, float cy, float radius, boolean selected) {
        KeyPadLockScreen.CircleBitmapDrawable photo = photos[index];
        // A cell without a photo, or with a hidden one, is left to the parent's normal drawing.
        if (photo == null || !revealed[index]) {
            super.drawCell(canvas, index, cx, cy, radius, selected);
            return;
        }
        // A selected photo is drawn a ring's width smaller, inside a ring of the path colour.
        float ringWidth = radius * RING_WIDTH_FACTOR;
        // With radius 60: ring 6, photo radius 54. The stroke is centred at 57, so it covers 54 to
        // 60, from the photo's edge to the cell's edge.
        float photoRadius = selected ? radius - ringWidth : radius;
        photo.setBounds(Math.round(cx - photoRadius), Math.round(cy - photoRadius),
                Math.round(cx + photoRadius), Math.round(cy + photoRadius));
        photo.draw(canvas);
        if (selected) {
            ringPaint.setColor(getPathColor());
            ringPaint.setStrokeWidth(ringWidth);
            canvas.drawCircle(cx, cy, radius - ringWidth / 2, ringPaint);
        }
    }
}
