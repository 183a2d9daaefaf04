/*
 * Pattern screen with a blurred wallpaper. initWallpaper reuses a blurred image saved earlier, or
 * builds one from the chosen wallpaper and, unless the passcode is hidden, saves it and records
 * its path for next time. If the wallpaper cannot be loaded, the default one is shown unblurred.
 * The resulting image is kept in the base class's bitmap field, and the public static
 * blurImageOptions loads images with caching turned off.
 */
package com.zennolix.ui.lockscreen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.PatternLockBase;
import com.zennolix.util.DialogUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zooinc.applock.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import jp.wasabeef.blurry.Blurry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

public class WallpaperLockScreen extends PatternLockBase {
    public WallpaperLockScreen(View v, boolean setupViews) {
        super(v, setupViews);

    }

    public WallpaperLockScreen(View v) {
        super(v);

    }

    @Override
    protected void initWallpaper() {
        // Create blurry background from a custom image path


        String blurPath = PassPrefs.getBlurWallpaper(rootView.getContext());
        if (blurPath == null) {
            Log.d("classic", "create blur image");
            String wallpaperPath = PassPrefs.getWallpaper(rootView.getContext());
            // 0.6 for scale
            int[] size = DialogUtils.getScreenSize(rootView.getContext());
            // Decodes at 60% of screen size before blurring; for example, 720 x 1280 becomes 432 x
            // 768.
            ImageSize imageSize = new ImageSize((int) (0.6f * size[0]), (int) (0.6f * size[1]));
            // Load image and decode it to Bitmap
            Bitmap image = ImageLoader.getInstance().loadImageSync(wallpaperPath, imageSize, blurImageOptions());
            if (image != null) {
                Blurry.with(rootView.getContext()).radius(16).sampling(1).from(image).into(wallpaper);
                // save blur to file
                bitmap = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
                // Hidden-passcode screens blur for display only and never store the file or the
                // path.
                if(!passcodeHidden) {
                    final File blurFile = new File(rootView.getContext().getFilesDir() + "/blur", "blurBackup.jpg");
                    blurFile.getParentFile().mkdirs();
                    DialogUtils.saveBitmap(bitmap, 80, blurFile.getPath(), new Runnable() {
                        @Override
                        public void run() {
                            Log.d("classic", "save save");
                            // Recording the path makes the next initWallpaper take the saved-blur
                            // branch.
                            PassPrefs.setBlurWallpaper(Uri.fromFile(blurFile).toString(), rootView.getContext());
                        }
                    });
                }
            } else {
                // The fallback is shown without blur and is loaded with the cached display
                // options.
                bitmap = ImageLoader.getInstance().loadImageSync(PassPrefs.DEFAULT_WALLPAPER,
                        DialogUtils.getDisplayOptions());
                wallpaper.setImageBitmap(bitmap);
            }
        } else {
            // load blur from last save path
            Log.d("classic", "load blur path");
            // Loads the saved blur without caching; a failed load gives null and clears the
            // wallpaper view.
            bitmap = ImageLoader.getInstance().loadImageSync(blurPath,
                    blurImageOptions());
            wallpaper.setImageBitmap(bitmap);
        }

    }

    @Override
    protected void initAdView() {
        AdView adView = rootView.findViewById(R.id.adView);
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

    public static DisplayImageOptions blurImageOptions() {
        // considerExifParams honours EXIF orientation, and caching is off in memory and on disk,
        // so each load decodes afresh.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .build();
    }

    @Override
    public void releaseWallpaper() {
        super.releaseWallpaper();
    }
}
