/*
 * Lazily creates a single process-wide instance holding the application context. Creating it also
 * starts Universal Image Loader with its default configuration if it isn't already running.
 * playSound plays the system key-click effect through AudioManager.
 */
package com.zennolix.manager;

import android.content.Context;
import android.media.AudioManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * One per process, holding the application context; plays the key-click sound of the lock screens.
 */
public class WallpaperManager {
    private static WallpaperManager instance;

    private final Context appContext;

    private WallpaperManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton never holds an
        // activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads can't both find instance null and create two managers.
     */
    public static synchronized WallpaperManager getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperManager(context);
            // Every lock screen gets the manager before it loads any image, so initialising UIL
            // here covers every way into the process (the activity and the service).
            if (!ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(instance.appContext));
            }
        }
        return instance;
    }

    public void playSound() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        // Uses the system key-click effect; no sound file is loaded.
        audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
