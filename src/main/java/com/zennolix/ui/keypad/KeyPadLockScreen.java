/*
 * Drives a numeric PIN lock screen. Clicks on ten digit keys and a delete key pass through onClick
 * into onDigitPressed, which feeds the matcher, fills PinIndicator dots and builds the entry in
 * input. Once the entry reaches the max_passcode_length resource, further digits are blocked and
 * the check runs 300 ms later on a Handler via run(). The PasscodeLockBase init hooks wire the
 * keys, load the mask-type theme and set up the ad banner, and keyPads must be filled before any
 * restyle or showAllNumbers call. Two nested drawables paint a bitmap clipped to a circle or to a
 * caller-supplied path.
 */
package com.zennolix.ui.keypad;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.zennolix.customview.KeyPadView;
import com.zennolix.customview.theme.KeyPadThemes;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.PasscodeLockBase;
import com.zennolix.util.DialogUtils;
import com.zennolix.util.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zooinc.applock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The same object serves as the click listener for every key and as the Runnable posted for the
 * delayed check.
 */
public class KeyPadLockScreen extends PasscodeLockBase implements View.OnClickListener, Runnable {
    /**
     * Milliseconds between the entry reaching full length and run().
     */
    private static final long DELAY = 300;
    /**
     * Indexed by digit value 0–9 and filled by initPasscodeDots.
     */
    private KeyPadView[] keyPads;

    private PinIndicator indicator;
    private View delButton;
    /**
     * Digits entered so far. clearInput replaces the builder rather than emptying it.
     */
    protected StringBuilder input = new StringBuilder();
    private Handler handler;
    /**
     * True from startDelay until run() finishes. While it is set, onClick skips onDigitPressed.
     */
    private boolean inputLocked = false;

    public KeyPadLockScreen(View rootView) {
        super(rootView);
    }

    public KeyPadLockScreen(View rootView, boolean passcodeHidden) {
        super(rootView, passcodeHidden);
    }

    //region Init views
    @Override
    protected void initKeypad() {
        // Built in initKeypad. clearInput checks it for null, but the digit methods assume it
        // exists.
        indicator = new PinIndicator(rootView.findViewById(R.id.idicator));
    }

    /**
     * Theme for the saved mask type. If loading throws, the field keeps its prior value, which is
     * null at first.
     */
    KeyPadThemes.KeyPadTheme keyPadTheme = null;

    @Override
    protected void initPasscodeDots() {
        int maskType = PassPrefs.getMaskType(rootView.getContext());
        try {
            keyPadTheme = KeyPadThemes.load(rootView.getResources(), KeyPadThemes.themes[maskType]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Key 0 sits outside the rows, so it is wired on its own before rows 0–2 supply keys 1–9.
        keyPads = new KeyPadView[10];
        KeyPadView keypad = rootView.findViewById(R.id.keypad0);
        styleKeyPadButton(keypad, 0);
        keypad.setTag(0);
        keypad.setOnClickListener(this);
        keyPads[0] = keypad;
        for (int i = 0; i < 3; i++) {
            initKeyPadRow(i);
        }
        delButton = rootView.findViewById(R.id.del_btn);
        // A layout that marks the delete key GONE keeps it GONE. Otherwise the key starts hidden
        // until a digit is entered.
        if (delButton.getVisibility() != View.GONE) {
            delButton.setVisibility(View.INVISIBLE);
        }
        // Tag -1 sends delete clicks into the negative branch of onDigitPressed.
        delButton.setTag(-1);
        delButton.setOnClickListener(this);
    }

    @Override
    protected void initAdView() {
        AdView adView = rootView.findViewById(R.id.adView);
        Logger.log("ADMOD\u0110 " + adView);
        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    protected void initKeyPadRow(int row) {
        // Looks up row0, row1 and row2 by name in the app package.
        int rowId = rootView.getContext().getResources().getIdentifier(
                "row" + row, "id", rootView.getContext().getPackageName());
        ViewGroup rowGroup = rootView.findViewById(rowId);
        for (int index = 0; index < rowGroup.getChildCount(); index++) {
            View child = rowGroup.getChildAt(index);
            if (child instanceof KeyPadView) {
                // The index counts every child, so a key's number follows its position in the row:
                // row 1, child index 1 gives 1 * 3 + 1 + 1 = 5.
                int number = row * 3 + index + 1;
                styleKeyPadButton((KeyPadView) child, number);
                child.setTag(number);
                child.setOnClickListener(this);
                keyPads[number] = (KeyPadView) child;
            }
        }
    }


    /**
     * The base styling ignores number; NumericKeyPadScreen uses it to pick per-digit artwork.
     */
    protected void styleKeyPadButton(KeyPadView keypad, int number) {
        keypad.setKeyPadType(1);
        keypad.applyStyle();
    }

    public void refreshKeyPad(int number) {
        // Drops any bitmap set on the key before it is restyled.
        keyPads[number].setImageBitmap(null);
        styleKeyPadButton(keyPads[number], number);
    }

    public void resetKeyPads() {
        // The theme is reloaded before keys 0–9 are restyled, so the field holds the current mask
        // type's theme during the loop.
        reloadTheme();
        for (int i = 0; i < 10; i++) {
            refreshKeyPad(i);
        }
    }

    private void reloadTheme() {
        int maskType = PassPrefs.getMaskType(rootView.getContext());
        try {
            keyPadTheme = KeyPadThemes.load(rootView.getResources(), KeyPadThemes.themes[maskType]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    @Override
    public void clearInput() {
        if (indicator != null) {
            indicator.clearDots();
        }
        // A fresh builder is made even when there is no indicator, whose dots are reset only when
        // it exists.
        input = new StringBuilder();
    }

    //region Wallpaper & event listeners
    @Override
    public void onLockReady() {
        // Set wallpaper
        String path = PassPrefs.getWallpaper(rootView.getContext());
        // Loads synchronously on the calling thread. A failed load gives null, which clears the
        // image.
        Bitmap bg = ImageLoader.getInstance().loadImageSync(path,
                DialogUtils.getDisplayOptions());
        wallpaper.setImageBitmap(bg);
    }

    @Override
    public void onClick(View v) {
        // Each wired key carries a tag: 0–9 for digits, -1 for delete.
        int digit = (Integer) v.getTag();
        if (listener != null) {
            // Called with the tag on every click, including delete and clicks made while input is
            // locked.
            listener.onLengthChanged(digit);
        }
        if (!inputLocked) {
            onDigitPressed(digit);
        }
    }
    //endregion

    private void hideDeleteButton() {
        // Both visibility helpers leave a GONE delete key untouched, so they only switch between
        // INVISIBLE and VISIBLE.
        if (delButton.getVisibility() != View.GONE) {
            delButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showDeleteButton() {
        if (delButton.getVisibility() != View.GONE) {
            delButton.setVisibility(View.VISIBLE);
        }
    }

    protected void onDigitPressed(int pressed) {
        // Negative values come only from the delete key.
        if (pressed < 0) {
            // delete pressed
            try {
                if (isSoundEnabled()) {
                    wallpaperManager.playSound();
                }
                if (isVibrateEnabled()) {
                    DialogUtils.vibrate(rootView);
                }
                // removeDot ignores an empty indicator. On an empty entry, deleteCharAt(-1) throws
                // and the catch hides the delete key.
                indicator.removeDot();
                input.deleteCharAt(input.length() - 1);
                if (input.length() == 0) {
                    hideDeleteButton();
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideDeleteButton();
            }
        } else {
            // Each digit 0–9 is a single character, so pressing 7 advances the matcher with '7'.
            // Delete never reaches the matcher.
            matcher.advance((String.valueOf(pressed)).charAt(0));
            if (matcher.isComplete() && listener != null) {
                listener.onPasscodeSubmitted(input.toString() + pressed);
                // The sequence is the accepted entry: its last digit starts no check that would
                // then reject it.
                return;
            }
            if (input.length() > rootView.getContext().getResources().getInteger(R.integer.max_passcode_length)) {
                return;
            }
            // Every key is switched to show its number on each accepted digit.
            showAllNumbers();
            showDeleteButton();
            if (isSoundEnabled()) {
                wallpaperManager.playSound();
            }
            if (isVibrateEnabled()) {
                DialogUtils.vibrate(rootView);
            }
            Logger.log("NUMBERRRR CLICKKKKK " + pressed);
            // The dot and the entry advance together, keeping the filled dots in step with the
            // input length.
            indicator.fillDot();
            input.append(pressed);
        }
        // Also reached after a delete. A full entry, such as the fourth digit with a maximum of 4,
        // locks input and schedules the check.
        if (input.length() == rootView.getContext().getResources().getInteger(R.integer.max_passcode_length)) {
            startDelay(input.toString());
        }
    }

    private void showAllNumbers() {
        for (KeyPadView button : this.keyPads) {
            button.setShowNumber(true);
        }
    }

    private void startDelay(String passcode) {
        // Created on first use. Handler() binds to the looper of the thread that first reaches
        // this line.
        if (handler == null) {
            handler = new Handler();
        }
        inputLocked = true;
        // Posts this object, so run() fires after DELAY on that handler's thread.
        handler.postDelayed(this, DELAY);
    }

    @Override
    public void run() {
        // The listener hears the entry before checkPasscode runs, and the lock is lifted only
        // after the check returns.
        if (listener != null) {
            listener.onPasscodeChanged(input.toString());
        }
        checkPasscode(input.toString());
        inputLocked = false;
    }

    /**
     * Paints a bitmap clipped to a circle centred in its bounds, with an optional ring drawn
     * inside the edge.
     */
    public static class CircleBitmapDrawable extends Drawable {
        /**
         * The current bounds as floats, also used by PathBitmapDrawable to fit its path.
         */
        protected final RectF drawBounds = new RectF();
        protected final BitmapShader shader;
        protected final RectF imageRect;
        protected final Paint fillPaint;
        protected final Paint strokePaint;
        protected final float strokeWidth;
        protected float radius;
        protected float innerRadius;

        public CircleBitmapDrawable(Bitmap bitmap, Integer borderColor, float borderWidth) {
            // Halves in integers before widening to float: a 101 x 80 bitmap gives radius 40 until
            // bounds are set.
            radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2;
            // CLAMP repeats edge pixels wherever the fitted bitmap does not cover the circle.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setShader(shader);
            fillPaint.setFilterBitmap(true);
            fillPaint.setDither(true);

            // A null colour means no ring; draw checks strokePaint for null.
            if (borderColor == null) {
                strokePaint = null;
            } else {
                strokePaint = new Paint();
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(borderColor);
                strokePaint.setStrokeWidth(borderWidth);
                strokePaint.setAntiAlias(true);
            }

            this.strokeWidth = borderWidth;
            // The stroke is centred on innerRadius so that it lies inside the circle: radius 40
            // with width 4 gives 38, so the stroke covers 36 to 40.
            this.innerRadius = radius - borderWidth / 2;
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);

            drawBounds.set(bounds);
            radius = Math.min(bounds.width(), bounds.height()) / 2;
            innerRadius = radius - strokeWidth / 2;

            final Matrix shaderMatrix = new Matrix();
            // CENTER scales uniformly to fit and then centres. For example, a 200 x 100 bitmap in
            // 100 x 100 bounds scales by 0.5 to 100 x 50 and shifts 25 down, and the clamped edges
            // fill the rest of the circle.
            shaderMatrix.setRectToRect(imageRect, drawBounds, Matrix.ScaleToFit.CENTER);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The centre comes from getBounds, while radius comes from the last onBoundsChange.
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius, fillPaint);
            if (strokePaint != null) {
                canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), innerRadius, strokePaint);
            }
        }

        @Override
        public int getOpacity() {
            // Translucent because everything outside the circle is left transparent.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter reach only the fill, not the ring.
            fillPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            fillPaint.setColorFilter(cf);
        }
    }

    /**
     * Uses the same shader and paints as the circle version but fills and strokes an arbitrary
     * path.
     */
    public static class PathBitmapDrawable extends CircleBitmapDrawable {
        private Path path;
        private Path sourcePath;
        private RectF bounds;

        public PathBitmapDrawable(Bitmap bitmap, Integer borderColor, float borderWidth, Path path, float width, float height) {
            super(bitmap, borderColor, borderWidth);
            // Both fields are copies, so the caller's path is not modified. path is overwritten on
            // each bounds change, while sourcePath stays as given.
            this.path = new Path(path);
            this.sourcePath = new Path(path);
            // width and height give the coordinate space the path was drawn in.
            this.bounds = new RectF(0, 0, width, height);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            final Matrix shaderMatrix = new Matrix();
            // Maps the path space into the bounds with the same centred fit as the shader, always
            // from the caller's path, so a later bounds change does not transform it twice.
            shaderMatrix.setRectToRect(this.bounds, drawBounds, Matrix.ScaleToFit.CENTER);
            sourcePath.transform(shaderMatrix, path);
            // Closes the last contour of the transformed path.
            path.close();
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Unlike the circle's ring, this stroke follows the outline itself, so half its width
            // falls outside the path.
            canvas.drawPath(path, fillPaint);
            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
        }
    }


}
