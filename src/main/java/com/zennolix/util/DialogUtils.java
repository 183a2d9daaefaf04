/*
 * Shows one-button message dialogs, gives touch and wrong-entry feedback, and supplies
 * image-loader options, the screen size and JPEG saving. The one static dialog field is shared by
 * every caller. showDialog overwrites it and dismissDialog closes whatever it points to, so a
 * dialog replaced by a newer one can no longer be closed here. saveBitmap writes on the calling
 * thread and moves only its callback to the main thread.
 */
package com.zennolix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Message dialogs (the last one shown is remembered so it can be dismissed), touch and wrong-entry
 * feedback, the image loading options and bitmap saving shared by the screens.
 */
public class DialogUtils {
    /**
     * Milliseconds, as Vibrator.vibrate(long) takes them.
     */
    private static final long WRONG_PASSWORD_VIBRATION = 200;

    private static AlertDialog dialog;

    /**
     * show() puts the dialog up at once; the OK button has no listener, so pressing it only closes
     * the dialog.
     */
    public static void showDialog(Context context, String message) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showDialog(Context context, int resId) {
        showDialog(context, context.getString(resId));
    }

    public static void dismissDialog(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already gone, so a later call never acts on a stale
        // one.
        dialog = null;
    }

    public static void vibrate(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public static void handleWrongPassword(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(WRONG_PASSWORD_VIBRATION);
    }

    public static DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
    }

    /**
     * Returns {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Writes the bitmap as JPEG to path, then posts onSaved to the main thread; onSaved does not
     * run when the write fails.
     */
    public static void saveBitmap(Bitmap bitmap, int quality, String path, Runnable onSaved) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still closes the stream before this return, and onSaved is
            // skipped.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Posted, not run, so onSaved always runs on the main thread, even when the save ran
        // elsewhere.
        new Handler(Looper.getMainLooper()).post(onSaved);
    }
}
