/*
 * Runs a foreground service that checks the foreground app every 500 ms on the main thread and,
 * when PassPrefs marks that app as locked, draws a full-screen passcode or pattern overlay through
 * WindowManager. The recent-locked level (1, 2 or 3) sets when an app locks again: after the
 * screen goes off, after a stored delay, or each time it is entered. showLockScreen builds the
 * view through setupPasscodeView or setupPatternView, whose listeners record the unlock and call
 * hideLockScreen. The static unlocked and pendingLockPackage fields link the poll loop, those
 * listeners and ScreenStateReceiver, which shows the overlay again on screen off.
 */
package com.zennolix.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zennolix.customview.CustomToast;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.PasscodeLockBase;
import com.zennolix.lockscreen.PatternLockBase;
import com.zennolix.lockscreen.StatusIconUpdater;
import com.zennolix.ui.keypad.KeyPadLockScreen;
import com.zennolix.ui.keypad.PatternLockScreen;
import com.zennolix.ui.lockscreen.NumericKeyPadScreen;
import com.zennolix.ui.lockscreen.PassCodeScreen;
import com.zennolix.ui.lockscreen.WallpaperLockScreen;
import com.zennolix.util.DialogUtils;
import com.zennolix.util.LockStyleRegistry;
import com.zennolix.util.Logger;
import com.zennolix.util.NotificationHelper;
import com.zooinc.applock.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import locker.android.lockpattern.widget.LockPatternView;

public class AppLockService extends Service {
    public static final String ACTION_START_NOTIFICATION = "action_start_notifi";
    public static final String ACTION_STOP_NOTIFICATION = "action_stop_notifi";
    private static final String TAG = "AppLockService";
    /**
     * Set true by a correct passcode or pattern. The poll loop sets it back to false when the
     * foreground package changes or this app comes to the front. It is static, so it is shared by
     * everything in the process.
     */
    public static boolean unlocked = false;
    /**
     * Package the overlay is being shown for. The icon lookup, the unlock bookkeeping and
     * ScreenStateReceiver all read it, so the poll loop sets it before each showLockScreen call.
     */
    public static String pendingLockPackage = null;
    private ActivityManager activityManager;
    /**
     * Holds currentPackage as it was on the previous tick; level 2 compares the two to lock only
     * on a switch.
     */
    private String previousPackage;
    private String currentPackage;
    private String pendingPackage = "";
    private Handler handler;

    /**
     * Guards against adding the overlay twice or removing a view that is not attached.
     */
    private boolean overlayShown;
    private WindowManager windowManager;
    private WindowManager.LayoutParams overlayParams;
    private View overlayView;

    private BroadcastReceiver screenReceiver;
    private PasscodeLockBase passcodeView;
    private PatternLockBase patternView;
    private StatusIconUpdater statusIconUpdater;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");
        // init members
        handler = new Handler();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // A single params object is shared by every overlay style; the setup methods change only
        // its screenOrientation.
        overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Registered here at runtime and unregistered in onDestroy; it listens for both screen on
        // and screen off.
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart delivers a null intent: then no notification is started here,
        // but polling is.
        if (intent != null) {
            startForegroundNotification();
            // Each start command restarts polling; startPolling drops the earlier runnable.
            startPolling();
            // A stop command has already called startForeground above; here it only removes the
            // notification, and polling keeps running.
            if (intent.getAction().equals(ACTION_STOP_NOTIFICATION)) {
                stopForeground(true);
            }
        } else {
            startPolling();
        }
        return START_STICKY;
    }
    /**
     * The view the last setup method inflated; hideLockScreen clears it together with overlayView.
     */
    private View overlayLayout =null;
    private void startPolling() {

        // Runs on the main-thread handler and re-posts itself until onDestroy removes it. Only
        // one runs at a time.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String packageName = getForegroundPackage();
                if (!TextUtils.isEmpty(packageName)) {
                    // if user is inside the app after unlocked, we should hide lock view
                    if (packageName.equals(getPackageName())) {
                        // immediate hide
                        if (overlayShown) {
                            hideLockScreen();
                        }
                        unlocked = false;
                    } else { // check if app in lock list
                        // Updated on every tick, so previousPackage equals currentPackage from the
                        // second tick on the same app. Switching A to B gives previous=A,
                        // current=B; on the next tick both are B.
                        previousPackage = currentPackage;
                        // On a switch, any overlay for the old app is removed and unlocked is
                        // cleared before the new app is judged.
                        if (TextUtils.isEmpty(currentPackage)
                                || !currentPackage.equals(packageName)) {
                            currentPackage = packageName;
                            if (overlayShown) {
                                hideLockScreen();
                            }
                            unlocked = false;
                        }

                        switch (PassPrefs.getRecentLockedLevel(getApplicationContext())) {
                            case 1: // lock until the screen goes off
                                if (!unlocked) {
                                    // isFirstApp becomes true once markFirstAppUnlocked stores
                                    // this key, so the app stays open until the start app list is
                                    // reset on screen off.
                                    String key = PassPrefs.START_FIRST_APP_KEY + packageName;
                                    boolean isFirstApp = PassPrefs.readBooleanPref(getApplicationContext(), key);

                                    if (PassPrefs.getBooleanPref(getApplicationContext(), packageName) && !isFirstApp) {
                                        pendingLockPackage = packageName;
                                        showLockScreen();
                                    }
                                }
                                break;
                            case 2: // lock again once the delay has passed
                                if (!unlocked) {
                                    long timeDelay = PassPrefs.getTimeDelay(getApplicationContext());
                                    long lastUnlockTime = PassPrefs.getLongPref(getApplicationContext(), packageName + PassPrefs.TIME_LAST_KEY);
                                    long now = System.currentTimeMillis();

                                    // Locks when the app was never unlocked (stored time 0) or the
                                    // delay has passed. With timeDelay 60000 and a last unlock at
                                    // 100000, now=130000 gives 30000, so no lock; now=170000 gives
                                    // 70000 > 60000, so it locks.
                                    if (PassPrefs.getBooleanPref(getApplicationContext(), packageName)
                                            && (now - lastUnlockTime > timeDelay || lastUnlockTime == 0)) {
                                        // Only on the first tick after switching in, so a delay
                                        // that runs out while the user stays in the app does not
                                        // lock it mid-use.
                                        if (!currentPackage.equals(previousPackage)) {
                                            pendingLockPackage = packageName;
                                            showLockScreen();
                                        }
                                    }
                                }
                                break;
                            case 3: // lock every time
                                if (!unlocked) {
                                    if (PassPrefs.getBooleanPref(getApplicationContext(), packageName)) {
                                        pendingLockPackage = packageName;
                                        showLockScreen();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Posts itself again, giving one check every 500 ms until onDestroy removes it.
                handler.postDelayed(this, 500);
            }
        });
    }

    private void startForegroundNotification() {
        startForeground(NotificationHelper.NOTIFICATION_ID, NotificationHelper.buildNotification
                (getApplicationContext()));
    }

    private void showLockScreen() {
        // Does nothing while an overlay is already shown, so repeated ticks never stack views.
        if (windowManager != null && !overlayShown) {
            try {
                // Throws NameNotFoundException if pendingLockPackage is not installed; then
                // nothing is shown and the stack trace is printed.
                Drawable appIcon = getPackageManager().getApplicationIcon(pendingLockPackage);
                switch (PassPrefs.getType(this)){
                    case LockStyleRegistry.PASSCODE_TYPE:
                        setupPasscodeView(appIcon);
                        break;
                    case LockStyleRegistry.PATTERN_TYPE:
                        setupPatternView(appIcon);
                        break;

                }
                Logger.log("LOCKKKKKKKKKKKKK "+ windowManager + " " + overlayView);
                // For a lock type that matches neither case no setup runs; overlayView is then
                // null after hideLockScreen and nothing is added.
                if(overlayView!=null) {
                    windowManager.addView(overlayView, overlayParams);
                    overlayShown = true;
                    // The updater runs only while the overlay is attached; hideLockScreen stops it
                    // before removing the view.
                    statusIconUpdater = new StatusIconUpdater(overlayView.findViewById(R.id.statusIcons));
                    statusIconUpdater.start();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Inflates the layout for the stored passcode style and builds the matching screen, wiring it
     * to the saved passcode. It sets overlayView last; showLockScreen attaches it.
     */
    private void setupPasscodeView(Drawable appIcon) {
        LayoutInflater inflater = LayoutInflater.from(this);
        int style =  PassPrefs.getStylePasscode(this);
        switch (style){
            case LockStyleRegistry.PASSCODE_CLASSIC:
                overlayLayout = inflater.inflate(R.layout.core_passcode_layout_classic, null);
                passcodeView = new PassCodeScreen(overlayLayout,true);
                break;
            case LockStyleRegistry.PASSCODE_MODERN:
                overlayLayout = inflater.inflate(R.layout.core_passcode_layout, null);
                passcodeView = new KeyPadLockScreen(overlayLayout,true);
                break;
            case LockStyleRegistry.PASSCODE_IPHONE:
                overlayLayout = inflater.inflate(R.layout.core_passcode_layout, null);
                passcodeView = new NumericKeyPadScreen(overlayLayout,true);
                break;
        }
        // The icon is set only when the chosen layout has an icon view.
        if (passcodeView.getAppIcon() != null && appIcon != null) {
            passcodeView.getAppIcon().setImageDrawable(appIcon);
        }
        passcodeView.setPasscode(PassPrefs.getPasscode(this));
        passcodeView.setListener(new PasscodeLockBase.PasscodeListener() {
            @Override
            public void onPasscodeSubmitted(String passcode) {
                // Both bookkeeping calls read pendingLockPackage, and they run before the overlay
                // is removed.
                markFirstAppUnlocked();
                updateLastUnlockTime();
                unlocked = true;
                hideLockScreen();
            }

            @Override
            public void onPasscodeChanged(String passcode) {

            }

            @Override
            public void onPasscodeRejected(String passcode) {
                // A wrong passcode leaves the overlay up and only reports through the dialog
                // helper and a toast.
                DialogUtils.handleWrongPassword(getApplicationContext());
                CustomToast.show(getApplicationContext(), getString(R.string.incorrect_pass));
            }

            @Override
            public void onLengthChanged(int length) {

            }
        });
        // Passcode overlays are always portrait; this is set again because the modern pattern
        // style leaves the shared params unspecified.
        overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        overlayView = overlayLayout;
    }

    /**
     * Level 1 only: stores the per-app start flag that makes the poll loop skip the app. It also
     * adds that key to the start app list, so the flag can be cleared as a group.
     */
    private void markFirstAppUnlocked() {
        if (PassPrefs.getRecentLockedLevel(getApplicationContext()) == 1) {
            if (!pendingLockPackage.equals(getPackageName())) {
                String startFirstKey = PassPrefs.START_FIRST_APP_KEY + pendingLockPackage;
                PassPrefs.setBooleanPref(getApplicationContext(), startFirstKey, true);
                // Recorded in the start app list, so resetStartAppList clears it on screen off.
                Set<String> startKeys = new HashSet<>();
                Set<String> stored = PassPrefs.getStringSetPref(getApplicationContext(), PassPrefs.LIST_STATE_START_APP_KEY);
                if (stored != null) {
                    startKeys.addAll(stored);
                }
                startKeys.add(startFirstKey);
                PassPrefs.setStartAppList(getApplicationContext(), startKeys);
            }
        }
    }

    /**
     * Level 2 only: stores the unlock time only if the previous one is older than the delay. With
     * delay 60000, a last unlock at 100000 and a new one at 130000, 100000 is kept, so the app
     * locks again after 160000 rather than 190000. A stored 0 always gets replaced.
     */
    private void updateLastUnlockTime() {
        long timeDelay = PassPrefs.getTimeDelay(getApplicationContext());
        long lastUnlockTime = PassPrefs.getLongPref(getApplicationContext(), pendingLockPackage + PassPrefs.TIME_LAST_KEY);
        long now = System.currentTimeMillis();
        if (PassPrefs.getRecentLockedLevel(getApplicationContext()) == 2) {
            if (!pendingLockPackage.equals(getPackageName())) {
                if (now - lastUnlockTime > timeDelay) {
                    PassPrefs.putLongPref(getApplicationContext(), pendingLockPackage + PassPrefs.TIME_LAST_KEY, System.currentTimeMillis
                            ());
                }
            }
        }
    }

    /**
     * Only a shown modern pattern overlay follows rotation. hideLockScreen clears the view, so
     * showLockScreen inflates it again for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (overlayShown && PassPrefs.getBooleanPref(getApplicationContext(), currentPackage)&& !unlocked
                &&LockStyleRegistry.PATTERN_MODERN ==  PassPrefs.getStylePattern(this)
                && PassPrefs.getType(this)==LockStyleRegistry.PATTERN_TYPE) {
            hideLockScreen();
            showLockScreen();
        }
    }

    /**
     * Inflates the stored pattern style and wires it to the saved pattern. Classic is fixed to
     * portrait; modern is left unspecified so it follows rotation, which onConfigurationChanged
     * relies on.
     */
    private void setupPatternView(Drawable appIcon) {
        LayoutInflater inflater = LayoutInflater.from(this);
        int style = PassPrefs.getStylePattern(this);
        Logger.log("STTYLEE " +style);
        switch (style){
            case LockStyleRegistry.PATTERN_CLASSIC:
                overlayLayout = inflater.inflate(R.layout.core_pattern_layout_classic, null);
                patternView = new WallpaperLockScreen(overlayLayout, true);
                overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case LockStyleRegistry.PATTERN_MODERN:
                overlayLayout = inflater.inflate(R.layout.core_pattern_layout_modern, null);
                patternView = new PatternLockScreen (overlayLayout, true);
                overlayParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
        }
        Logger.log("ICONNNNNNNNN Pattern "+patternView.getAppIcon() +"  "+appIcon);
        if (patternView.getAppIcon() != null && appIcon != null) {
            patternView.getAppIcon().setImageDrawable(appIcon);
        }
        patternView.setSavedPattern(PassPrefs.getPattern(AppLockService.this));
        patternView.setListener(new PatternLockBase.PatternListener() {
            @Override
            public void onCorrectPattern(LockPatternView patternView) {
                // Same order as the passcode listener: record the unlock for pendingLockPackage,
                // then set unlocked and remove the overlay.
                markFirstAppUnlocked();
                updateLastUnlockTime();
                unlocked = true;
                hideLockScreen();
            }

            @Override
            public void onWrongPattern(LockPatternView patternView) {
                DialogUtils.handleWrongPassword(getApplicationContext());
                CustomToast.show(getApplicationContext(), getString(R.string.incorrect_pass));
            }
        });

        overlayView = overlayLayout;

    }

    /**
     * Acts only while shown. It clears both view fields so the next showLockScreen inflates a
     * fresh layout for the current style and orientation.
     */
    private void hideLockScreen() {
        if (windowManager != null && overlayView != null && overlayShown) {
            statusIconUpdater.stop();
            windowManager.removeView(overlayView);
            overlayView = null;
            overlayLayout = null;
            overlayShown = false;
        }
    }

    /**
     * Before Lollipop, reads the top activity of the newest running task. On newer versions it
     * uses usage events. It may return "" or null; the poll loop skips both through
     * TextUtils.isEmpty.
     */
    private String getForegroundPackage() {
        String packageName;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentName = taskInfo.get(0).topActivity;
            packageName = componentName != null ? componentName.getPackageName() : "";
        } else {
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
            packageName = queryForegroundPackage(usageStatsManager);
        }
        return packageName;
    }

    /**
     * Scans the last 10 seconds of usage events and keeps the last MOVE_TO_FOREGROUND package.
     * With A at t-8s and B at t-3s it returns B. With no such event in the window, or on any
     * exception, it returns null, and that tick changes nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String queryForegroundPackage(UsageStatsManager usageStatsManager) {
        String result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                long time = System.currentTimeMillis();
                UsageEvents events = usageStatsManager.queryEvents(time - 1000 * 10, time);
                // One Event object is filled again for each event rather than creating a new one
                // each time.
                UsageEvents.Event myEvent = new UsageEvents.Event();
                while (events.hasNextEvent()) {
                    events.getNextEvent(myEvent);
                    if (myEvent.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        result = myEvent.getPackageName();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Looks through the running services for this class's name; there is no instance state to
     * check, since it is static.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AppLockService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        // Polling stops and a shown overlay is removed with the service.
        handler.removeCallbacksAndMessages(null);
        hideLockScreen();
        if (passcodeView != null) {
            // Both screen kinds are released if either was ever built, since the user may have
            // switched styles.
            passcodeView.releaseWallpaper();
        }
        if (patternView != null) {
            patternView.releaseWallpaper();
        }

    }

    /**
     * On screen off, for levels 1 to 3, an unlocked app that is still marked locked gets its
     * overlay shown again and unlocked is cleared, so it is covered when the screen comes back.
     * Level 1 first resets the start app list, so the per-app start flags no longer let the app
     * through.
     */
    private final class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i(TAG, "Screen ON");
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                switch (PassPrefs.getRecentLockedLevel(getApplicationContext())) {
                    case 1:
                        PassPrefs.resetStartAppList(getApplicationContext());
                        if (unlocked) {
                            boolean isLocked = PassPrefs.getBooleanPref(getApplicationContext(), pendingLockPackage);
                            if (isLocked) {
                                showLockScreen();
                                unlocked = false;
                            }
                        }
                        break;
                    case 3:
                        if (unlocked) {
                            boolean isLocked = PassPrefs.getBooleanPref(getApplicationContext(), pendingLockPackage);
                            if (isLocked) {
                                showLockScreen();
                                unlocked = false;
                            }
                        }
                        break;
                    case 2:
                        if (unlocked) {
                            boolean isLocked = PassPrefs.getBooleanPref(getApplicationContext(), pendingLockPackage);
                            if (isLocked) {
                                showLockScreen();
                                unlocked = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
