/*
 * Shows a full-screen guide overlay when the service is started. Tapping the viewTurnOff view
 * removes the overlay and stops the service. Each start fetches the WindowManager and builds new
 * layout params. The inflated view is kept in a field, so a second start before dismissal reuses
 * it, and the parent check stops it being added twice.
 */
package com.zennolix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zennolix.util.Logger;
import com.zooinc.applock.R;

public class GuideUsageAccess extends Service {
    private WindowManager windowManager;
    private View overlayView;
    private WindowManager.LayoutParams layoutParams;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showGuideOverlay();
        // Not recreated by the system after being killed; the guide appears only on an explicit
        // start.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void showGuideOverlay() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // FLAG_NOT_TOUCH_MODAL passes touches outside this window to windows behind it; at
        // MATCH_PARENT it covers the whole screen.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        Logger.log("ADDDDDDD vao " + windowManager);
        if (windowManager != null) {
            if (overlayView == null) {
                overlayView  = LayoutInflater.from(this).inflate(R.layout.view_guide_usage_access,null);
            }
            // The click listener is set again on every start. A click clears both fields, so the
            // next start inflates a new view, and a repeated click skips the removal.
            overlayView.findViewById(R.id.viewTurnOff).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(windowManager!=null &&overlayView!=null) {
                        windowManager.removeView(overlayView);
                        windowManager = null;
                        overlayView = null;
                        stopSelf();
                    }
                    Logger.log("OnCLIIIIIIIIIIIIII");
                }
            });
            Logger.log("ADDDDDDD vao ad\u0111");
            // A kept view is still shown: it is added only once.
            if (overlayView.getParent() == null) {
                windowManager.addView(overlayView,layoutParams);
            }
        }
    }
}
