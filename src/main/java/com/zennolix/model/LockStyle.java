/*
 * Immutable description of one lock style; only the selection flag changes, through setSelected.
 */
package com.zennolix.model;

/**
 * A selectable lock style: its type (passcode or pattern), its style id within the type and its
 * preview image.
 */
public class LockStyle {
    private final int type;
    private final int style;
    private final int imageRes;
    private boolean selected;

    public LockStyle(int type, int style, int imageRes) {
        this.type = type;
        this.style = style;
        this.imageRes = imageRes;
    }

    public int getType() {
        return type;
    }

    public int getStyle() {
        return style;
    }

    public int getImageRes() {
        return imageRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
