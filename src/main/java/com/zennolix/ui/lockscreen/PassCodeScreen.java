/*
 * Passcode screen built on PassCodeView, which supplies its own keys and text. Key presses give
 * sound and vibration feedback, every entered character advances the matcher, and a text change
 * reaching exactly maxLength triggers the listener and checkPasscode. The static
 * applyBlurWallpaper, shared with NumericKeyPadScreen, blurs the saved wallpaper into an ImageView
 * and caches the result as a JPEG whose URI is kept in PassPrefs, so later calls load that file
 * instead.
 */
package com.zennolix.ui.lockscreen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.PasscodeLockBase;
import com.zennolix.util.DialogUtils;
import com.zennolix.util.Logger;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zooinc.applock.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import jp.wasabeef.blurry.Blurry;

import in.arjsna.passcodeview.PassCodeView;

import java.io.File;

public class PassCodeScreen extends PasscodeLockBase {

    private PassCodeView passCodeView;

    public PassCodeScreen(View rootView) {
        super(rootView);
        Logger.log("CLASSSSSSS");
    }

    public PassCodeScreen(View rootView, boolean passcodeHidden) {
        super(rootView, passcodeHidden);
        Logger.log("CLASSSSSSS 111");
    }

    //region Init views
    @Override
    protected void initKeypad() {

    }


    @Override
    protected void initPasscodeDots() {
        passCodeView = rootView.findViewById(R.id.passcode_view);
        passCodeView.setOnTextChangeListener(new PassCodeView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String passcode) {
                // Acts only when the entry reaches exactly maxLength; the listener hears the code
                // before checkPasscode runs. A key that just completed the secret sequence was
                // already accepted, so its entry is not checked again.
                if (passcode.length() == maxLength && !matcher.isComplete()) {
                    if (listener != null) {
                        listener.onPasscodeChanged(passcode);
                    }
                    checkPasscode(passcode);
                }
            }
        });

        passCodeView.setOnKeypadPressListener(new PassCodeView.OnKeypadPressListener() {
            @Override
            public void onDigitEntered(char key) {
                // Every key goes to the matcher, whatever the entry length; the submitted entry is
                // null because this screen keeps no input string of its own.
                matcher.advance(key);
                if (matcher.isComplete() && listener != null) {
                    listener.onPasscodeSubmitted(null);
                }
            }

            @Override
            public void onKeyPressed(char key) {
                if (isSoundEnabled()) {
                    wallpaperManager.playSound();
                }
                if (isVibrateEnabled()) {
                    DialogUtils.vibrate(rootView);
                }
            }
        });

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
    //endregion

    @Override
    public void clearInput() {
        // passCodeView is null until initPasscodeDots has run.
        if (passCodeView != null) {
            passCodeView.clearText();
        }
    }

    //region Wallpaper
    @Override
    public void onLockReady() {
        Logger.log("SetWALLLLLLL classs");
        applyBlurWallpaper(wallpaper, passcodeHidden);
    }

    /**
     * With skipBackup true, the blur is built for display but no file is written and no path is
     * saved.
     */
    public static void applyBlurWallpaper(final ImageView view, boolean skipBackup) {
        String blurPath = PassPrefs.getBlurWallpaper(view.getContext());
        Logger.log("SetWALLLLLLL aaaaa");
        // No saved blur exists yet, so one is built from the current wallpaper.
        if (blurPath == null) {
            Log.d("classic", "create blur image");
            String wallpaperPath = PassPrefs.getWallpaper(view.getContext());
            // 0.6 for scale
            int[] size = DialogUtils.getScreenSize(view.getContext());
            // Targets 60% of the screen, so a 1080 x 1920 screen gives a 648 x 1152 decode target.
            ImageSize imageSize = new ImageSize((int) (0.6f * size[0]), (int) (0.6f * size[1]));
            // Load image and decode it to Bitmap
            Bitmap image = ImageLoader.getInstance().loadImageSync(wallpaperPath, imageSize, DialogUtils.getDisplayOptions());
            // If the wallpaper cannot be loaded, the view is left unchanged.
            if (image != null) {
                // Radius 16 at sampling 1 blurs at the full decoded size, straight into the view.
                Blurry.with(view.getContext()).radius(16).sampling(1).from(image).into(view);
                // save blur to file
                Bitmap blurImage = ((BitmapDrawable) view.getDrawable()).getBitmap();
                if (!skipBackup) {
                    final File blurFile = new File(view.getContext().getFilesDir() + "/blur", "blurBackup.jpg");
                    // Creates the blur directory under the files directory before saving.
                    blurFile.getParentFile().mkdirs();
                    // Saves as JPEG at quality 80. The callback records the file URI, so the next
                    // call takes the else branch.
                    DialogUtils.saveBitmap(blurImage, 80, blurFile.getPath(), new Runnable() {
                        @Override
                        public void run() {
                            Log.d("classic", "save save");
                            PassPrefs.setBlurWallpaper(Uri.fromFile(blurFile).toString(), view.getContext());
                        }
                    });
                }
            }
        } else {
            // load blur from last save path
            Log.d("classic", "load blur path");

            // A failed load gives null and clears the view.
            view.setImageBitmap(ImageLoader.getInstance().loadImageSync(blurPath,
                    DialogUtils.getDisplayOptions()));
        }
    }
    //endregion
}
