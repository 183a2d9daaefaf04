/*
 * Pattern lock screen whose nine cells show photos. setupViews treats the base pattern view as a
 * PatternPhotoView and loads one image per cell, using a saved file when present and a bundled
 * asset otherwise. The wallpaper comes from the saved path, falling back to the default one.
 * Detected patterns go to the base class first; single-cell patterns are then passed by index to
 * an optional PatternCellListener, and setting that listener also turns on stealth mode.
 */
package com.zennolix.ui.keypad;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.zennolix.customview.PatternPhotoView;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.PatternLockBase;
import com.zennolix.util.DialogUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zooinc.applock.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import locker.android.lockpattern.widget.LockPatternView;

public class PatternLockScreen extends PatternLockBase {
    private static final String TAG = PatternLockScreen.class.getSimpleName();
    /**
     * The same object as patternView, cast once in setupViews and null until then.
     */
    private PatternPhotoView photoView;
    private PatternCellListener cellListener;

    public PatternLockScreen(View v, boolean setupViews) {
        super(v, setupViews);
    }

    public PatternLockScreen(View v) {
        super(v);

    }

    @Override
    public void setupViews() {
        super.setupViews();
        // The cast requires the layout's pattern view to be a PatternPhotoView.
        photoView = (PatternPhotoView) patternView;
        loadPhotos();
    }

    @Override
    protected void initWallpaper() {
        String wallpaperPath = PassPrefs.getWallpaper(rootView.getContext());

        bitmap = ImageLoader.getInstance().loadImageSync(wallpaperPath,
                DialogUtils.getDisplayOptions());
        // A missing or unreadable wallpaper falls back to the default.
        if (bitmap == null) {
            bitmap = ImageLoader.getInstance().loadImageSync(PassPrefs.DEFAULT_WALLPAPER,
                    DialogUtils.getDisplayOptions());
        }
        wallpaper.setImageBitmap(bitmap);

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

    public void setListener(PatternCellListener listener) {
        // Stealth mode is turned on by any call, even one with a null listener.
        photoView.setInStealthMode(true);
        this.cellListener = listener;
    }

    private String photoPath(int index) {
        File f = new File(photoView.getContext().getFilesDir(), "p" + index + ".jpg");
        // For cell 3, p3.jpg in the app files directory wins when it exists; otherwise the bundled
        // asset for that index is used.
        return f.exists() ? Uri.fromFile(f).toString() : Uri.parse("assets://pad/a" + index + ".png").toString();
    }

    private void loadPhotos() {
        // Covers cells 0–8 of the 3 x 3 grid.
        for (int i = 0; i < 9; i++) {
            loadPhoto(i);
        }
    }

    private void loadPhoto(final int i) {
        // Load image and decode it to a 180x180 Bitmap
        Bitmap b = ImageLoader.getInstance().loadImageSync(photoPath(i), new ImageSize(180, 180), DialogUtils.getDisplayOptions());
        // Loaded synchronously, so b may be null when the source does not decode.
        photoView.setCellPhoto(b, i);
    }

    public void resetCells() {
        // Both resetCells and reloadPhotos call invalidate to force a redraw after the cells
        // change.
        photoView.resetCells();
        photoView.invalidate();
    }


    public void reloadPhotos() {
        loadPhotos();
        photoView.invalidate();
    }

    public void showPhoto(int pathIndex) {
        // Reloads the cell's image before revealing it, so a newly saved photo appears.
        loadPhoto(pathIndex);
        photoView.revealCell(pathIndex);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        super.onPatternDetected(pattern);
        // Only one-cell patterns reach cellListener, after the base class has handled the pattern.
        if (pattern.size() == 1 && cellListener != null) {
            LockPatternView.Cell cell = pattern.get(0);
            // Index is row * 3 + column: row 1, column 2 gives 5.
            cellListener.onCellSelected(cell.row * 3 + cell.column);
        }
    }

    public interface PatternCellListener {
        /**
         * i runs 0–8 in row-major order.
         */
        void onCellSelected(int i);
    }
}
