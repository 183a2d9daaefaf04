/*
 * Keeps a row of dots in step with the PIN entry. The constructor inflates one dot per allowed
 * digit, and fillDot, removeDot and clearDots swap dot images while filledCount tracks the last
 * filled index. A container marked GONE gets no dots, and every method then does nothing.
 */
package com.zennolix.ui.keypad;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zooinc.applock.R;

public class PinIndicator {
    private static final String TAG = PinIndicator.class.getSimpleName();
    /**
     * Read from max_passcode_length, the same resource KeyPadLockScreen checks.
     */
    final int maxLength;
    /**
     * Index of the last filled dot; -1 means none are filled.
     */
    int filledCount;
    private ViewGroup container;

    public PinIndicator(View view) {
        container = (ViewGroup) view;
        maxLength = view.getContext().getResources().getInteger(R.integer.max_passcode_length);
        if (isContainerVisible()) {
            filledCount = -1;
            for (int i = 1; i <= maxLength; i++) {
                container.addView(LayoutInflater.from(view.getContext()).inflate(
                        R.layout.item_indicator, container, false));
            }
        }

    }

    private boolean isContainerVisible() {
        return container.getVisibility() != View.GONE;
    }

    public void fillDot() {
        if (isContainerVisible()) {
            // Caps at the last dot: with maxLength 4, filledCount goes from 0 to 3 and a fifth
            // call is ignored.
            if (filledCount < maxLength - 1) {
                filledCount++;
                ((ImageView) container.getChildAt(filledCount)).setImageResource(R.drawable.circle_shape_filled);
                Log.d(TAG, "increase state = " + filledCount);
            }
        }
    }

    public void removeDot() {
        if (isContainerVisible()) {
            // Empties the current dot and then steps back one; does nothing at -1.
            if (filledCount >= 0) {
                ((ImageView) container.getChildAt(filledCount)).setImageResource(R.drawable.circle_shape);
                Log.d(TAG, "decrease state = " + filledCount);
                filledCount--;
            }
        }

    }

    public void clearDots() {
        if (isContainerVisible()) {
            for (int i = 0; i < container.getChildCount(); i++) {
                ((ImageView) container.getChildAt(i)).setImageResource(R.drawable.circle_shape);
            }
            filledCount = -1;
        }
    }
}
