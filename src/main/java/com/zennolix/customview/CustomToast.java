/*
 * Shows a short Android toast of a given text, through either of two equivalent static calls.
 */
package com.zennolix.customview;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast of a text; showToast is the same call under its other name.
 */
public class CustomToast {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
