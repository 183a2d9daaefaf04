/*
 * Maps each mask type to a theme array resource and reads its border colour and width into a plain
 * KeyPadTheme object.
 */
package com.zennolix.customview.theme;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.zooinc.applock.R;

/**
 * Themes of the picture keypad, one per mask type, each an array resource in keypad_themes.xml:
 * item 0 the border colour, item 1 the border width.
 */
public class KeyPadThemes {
    /**
     * Array resource of each mask type, indexed by MaskType.
     */
    public static int[] themes = {R.array.keypad_theme_default};

    public static KeyPadTheme load(Resources resources, int entry) {
        TypedArray array = resources.obtainTypedArray(entry);
        KeyPadTheme theme = new KeyPadTheme();
        // A missing item falls back to 0 for both the colour and the width.
        theme.borderColor = array.getColor(0, 0);
        theme.borderWidth = array.getDimension(1, 0);
        // The TypedArray must be recycled once read; both values are copied out first.
        array.recycle();
        return theme;
    }

    /**
     * The border drawn round each key.
     */
    public static class KeyPadTheme {
        public int borderColor;
        public float borderWidth;
    }
}
