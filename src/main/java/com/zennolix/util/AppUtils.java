/*
 * Holds static helpers shared across the app. screenWidth and ratio are plain static fields set in
 * MainActivity.onCreate and read elsewhere. showMoreApps shows a one-button message dialog under a
 * fixed tag.
 */
package com.zennolix.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.zooinc.applock.R;

/**
 * App-wide helpers: the package name, the screen width and height ratio set by MainActivity, and
 * the more-apps entry.
 */
public class AppUtils {
    private static final String MORE_APPS_TAG = "more_apps";

    /**
     * Screen width in pixels; 0 until MainActivity.onCreate runs.
     */
    public static int screenWidth;
    /**
     * Screen height / width.
     */
    public static float ratio;

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Stand-in for the maker's cross-promotion (an ad surface): a small dialog saying more apps
     * are in the store; nothing is fetched.
     */
    public static void showMoreApps(FragmentManager fragmentManager) {
        // Shown as a DialogFragment under a fixed tag, so the fragment manager restores it after a
        // rotation.
        new MoreAppsDialog().show(fragmentManager, MORE_APPS_TAG);
    }

    /**
     * The more-apps stand-in dialog: one message and an OK button.
     */
    public static class MoreAppsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.more_apps_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
