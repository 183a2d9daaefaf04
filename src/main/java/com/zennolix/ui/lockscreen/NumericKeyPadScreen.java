/*
 * Variant of the key-pad screen whose keys show per-digit image resources with a pressed state,
 * and whose wallpaper is the blurred image from PassCodeScreen.applyBlurWallpaper.
 */
package com.zennolix.ui.lockscreen;

import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.zennolix.customview.KeyPadView;
import com.zennolix.ui.keypad.KeyPadLockScreen;

public class NumericKeyPadScreen extends KeyPadLockScreen {
    public NumericKeyPadScreen(View rootView) {
        super(rootView);
    }

    public NumericKeyPadScreen(View rootView, boolean passcodeHidden) {
        super(rootView, passcodeHidden);
    }

    @Override
    protected void styleKeyPadButton(KeyPadView keypad, int number) {
        keypad.setClickable(true);
        keypad.setEnableFunction(false);
        // Resource names are built from the digit, so key 7 uses btn7_normal and btn7_press. A
        // missing name yields id 0, and getDrawable then throws.
        int normalId = rootView.getContext().getResources().getIdentifier(
                "btn" + number + "_normal", "drawable", rootView.getContext().getPackageName());
        int pressId = rootView.getContext().getResources().getIdentifier(
                "btn" + number + "_press", "drawable", rootView.getContext().getPackageName());
        StateListDrawable d = new StateListDrawable();
        // The pressed state is added first because the drawable picks the first matching state
        // set, and the empty set matches every state.
        d.addState(new int[]{android.R.attr.state_pressed}, rootView.getResources().getDrawable(pressId));
        d.addState(new int[]{}, rootView.getResources().getDrawable(normalId));

        keypad.setImageDrawable(d);
        keypad.setOnClickListener(this);
    }

    @Override
    public void onLockReady() {
        // passcodeHidden is passed as skipBackup, so a hidden-passcode screen never saves the blur
        // file.
        PassCodeScreen.applyBlurWallpaper(wallpaper, passcodeHidden);
    }
}
