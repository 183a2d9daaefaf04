/*
 * Base for pattern lock screens. It acts as the pattern view's own OnPatternListener. Once a
 * pattern of two or more cells is drawn, it locks input, compares the pattern's string form with
 * savedPattern and shows a Correct or Wrong display. After RESET_DELAY_MS it notifies
 * PatternListener, clears the pattern and re-enables input. Sound, vibration and
 * pattern-visibility settings are read in setupViews and applied to the pattern view.
 * releaseWallpaper also unregisters the screen receiver.
 */
package com.zennolix.lockscreen;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.zennolix.manager.WallpaperManager;
import com.zooinc.applock.R;

import java.util.List;

import locker.android.lockpattern.widget.LockPatternUtils;
import locker.android.lockpattern.widget.LockPatternView;

public abstract class PatternLockBase implements LockPatternView.OnPatternListener {
    /**
     * How long the colored result stays on screen, with input disabled, before the listener is
     * called.
     */
    private static final long RESET_DELAY_MS = 500L;
    protected LockPatternView patternView;
    /**
     * Compared with the LockPatternUtils string form of the drawn cells. null accepts any pattern
     * of two or more cells.
     */
    protected String savedPattern = null;
    protected WallpaperManager wallpaperManager = null;
    protected SequenceMatcher matcher = new SequenceMatcher();
    protected boolean passcodeHidden = false;
    protected Bitmap bitmap = null;
    /**
     * When it is not null, releaseWallpaper unregisters it from the root view's context.
     */
    BroadcastReceiver screenReceiver;
    protected PatternListener listener;
    protected ImageView wallpaper;
    protected View rootView;
    private ImageView appIcon;
    private boolean soundEnabled;
    private boolean tactileEnabled;
    private boolean patternVisible;

    public PatternLockBase(View root) {
        this(root, true);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isTactileEnabled() {
        return tactileEnabled;
    }

    /**
     * With setupViews true, the hooks and the pattern-view lookup run inside this constructor,
     * before any subclass field initializers.
     */
    public PatternLockBase(View root, boolean setupViews) {
        rootView = root;
        wallpaperManager = WallpaperManager.getInstance(root.getContext());
        wallpaper = rootView.findViewById(R.id.wallpaper);

        if (setupViews) {
            setupViews();
        }
    }

    /**
     * The pattern view is looked up only after initAdView has run, and the prefs are read
     * first so they can be applied to it.
     */
    public void setupViews() {
        initAdView();
        soundEnabled = PassPrefs.getSoundTouch(rootView.getContext());
        tactileEnabled = PassPrefs.getVibrateTouch(rootView.getContext());
        patternVisible = PassPrefs.getDisplayPattern(rootView.getContext());
        appIcon = rootView.findViewById(R.id.ivAppLock);
        setupPatternView();
        initWallpaper();
    }

    public ImageView getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(ImageView appIcon) {
        this.appIcon = appIcon;
    }

    protected abstract void initAdView();

    protected abstract void initWallpaper();

    public void setWallpaper(ImageView wallpaperView) {
        wallpaper = wallpaperView;
    }

    public LockPatternView getPatternView() {
        return patternView;
    }

    public void setSavedPattern(String pattern) {
        this.savedPattern = pattern;
    }

    private void setupPatternView() {
        patternView = rootView.findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        patternView.setTactileFeedbackEnabled(tactileEnabled);
        patternView.setSoundFeedbackEnabled(soundEnabled);
        // These calls rely on the three flags that setupViews has already read from PassPrefs.
        patternView.setEnabledDisplayPattern(patternVisible);
    }

    public void setHidden(boolean hidden) {
        passcodeHidden = hidden;
    }

    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            rootView.getContext().unregisterReceiver(screenReceiver);
        }
    }

    public void releaseWallpaper() {
        unregisterScreenReceiver();

        if (wallpaper != null) {
            // Unlike the passcode base, the bitmap is not recycled here; the view only drops its
            // reference.
            wallpaper.setImageBitmap(null);
        }
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> cells) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> cells) {
        // A single-cell touch is ignored and input stays enabled, so the user can simply draw
        // again.
        if (cells.size() > 1) {
            // Input is disabled until the delayed runnable runs, so no second pattern can start
            // while the result is shown.
            patternView.disableInput();

            String pattern = LockPatternUtils.patternToString(cells);
            if (savedPattern == null) {
                showCorrectPattern();
            } else if (pattern.equals(savedPattern)) {
                showCorrectPattern();
            } else {
                showWrongPattern();
            }
        }
    }

    private void showCorrectPattern() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        // Notify the listener after a short delay.
        patternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is told before the pattern is cleared, so it still sees the view in
                // Correct mode.
                if (listener != null) {
                    listener.onCorrectPattern(patternView);
                }
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, RESET_DELAY_MS);
    }

    private void showWrongPattern() {
        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        patternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWrongPattern(patternView);
                }

                // Clearing and re-enabling happen whether or not a listener is set, so the view is
                // always usable again after the delay.
                patternView.clearPattern();
                patternView.enableInput();
            }
        }, RESET_DELAY_MS);
    }

    public interface PatternListener {
        void onCorrectPattern(LockPatternView patternView);

        void onWrongPattern(LockPatternView patternView);
    }
}
