/*
 * Defines the default mask type, index 0 into the keypad theme array.
 */
package com.zennolix.customview.mask;

/**
 * Mask types of the picture keypad, as indexes into KeyPadThemes.themes.
 */
public class MaskType {
    public static final int DEFAULT_TYPE = 0;
}
