/*
 * Base for passcode lock screens. It reads the maximum length, sound and vibration settings and
 * the wallpaper view once at construction. setupViews then calls the subclass hooks in a fixed
 * order: keypad, dots, ad view, and last onLockReady. Subclasses collect the digits and pass them
 * to checkPasscode, which reports the result through PasscodeListener and clears input on a
 * mismatch.
 */
package com.zennolix.lockscreen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zennolix.manager.WallpaperManager;
import com.zooinc.applock.R;

public abstract class PasscodeLockBase {
    protected final int maxLength;
    /**
     * null means no stored passcode, and checkPasscode then accepts any input as long as a
     * listener is set.
     */
    protected String passcode = null;
    protected WallpaperManager wallpaperManager = null;
    protected SequenceMatcher matcher = new SequenceMatcher();
    protected boolean passcodeHidden = false;
    protected PasscodeListener listener;
    protected ImageView wallpaper;
    protected View rootView;
    private ImageView appIcon;
    private boolean soundEnabled;
    private boolean vibrateEnabled;

    public PasscodeLockBase(View view) {
        this(view, true);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    /**
     * With setupViews true, the abstract hooks run inside this constructor, before any subclass
     * field initializers have run.
     */
    public PasscodeLockBase(View view, boolean setupViews) {
        rootView = view;
        maxLength = view.getResources().getInteger(R.integer.max_passcode_length);
        wallpaperManager = WallpaperManager.getInstance(view.getContext());
        soundEnabled = PassPrefs.getSoundTouch(view.getContext());
        vibrateEnabled = PassPrefs.getVibrateTouch(view.getContext());
        wallpaper = rootView.findViewById(R.id.wallpaper);

        if (setupViews) {
            setupViews();
        }
    }

    public void setupViews() {
        appIcon = rootView.findViewById(R.id.ivAppLock);
        initKeypad();
        initPasscodeDots();
        initAdView();
        onLockReady();
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public void setPasscodeHidden(boolean hidden) {
        passcodeHidden = hidden;
    }

    public void setListener(PasscodeListener listener) {
        this.listener = listener;
    }

    /**
     * The bitmap is recycled and can't be drawn again, so this may only be called when no other
     * view or cache still uses it.
     */
    public void releaseWallpaper() {
        if (wallpaper != null) {
            if (wallpaper.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            // The view drops its reference so it never tries to draw the recycled bitmap.
            wallpaper.setImageBitmap(null);
        }
    }

    /**
     * The match ignores surrounding spaces, but the listener gets the input untouched. For
     * example, " 1234 " matches a stored "1234", and the listener receives " 1234 ". With no
     * stored passcode and no listener, the null comparison fails and the input is cleared.
     */
    protected void checkPasscode(String input) {
        if (passcode == null && listener != null) {
            listener.onPasscodeSubmitted(input);
        } else if (input.trim().equals(passcode)) {
            if (listener != null) {
                listener.onPasscodeSubmitted(input);
            }
        } else {
            clearInput();
            if (listener != null) {
                listener.onPasscodeRejected(input);
            }
        }
    }

    protected abstract void initKeypad();

    protected abstract void initPasscodeDots();

    protected abstract void initAdView();

    public abstract void clearInput();

    public abstract void onLockReady();

    public ImageView getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(ImageView appIcon) {
        this.appIcon = appIcon;
    }

    public interface PasscodeListener {
        void onLengthChanged(int length);

        void onPasscodeSubmitted(String passcode);

        void onPasscodeRejected(String passcode);

        void onPasscodeChanged(String passcode);
    }
}
