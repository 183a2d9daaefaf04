/*
 * Runs AppLockService under Robolectric and checks the overlays it adds to the window manager.
 * Foreground changes are faked as usage events, and overlay() reads the newest window that is not
 * an activity's. enter() and kind() recognise the lock layout by the views it contains, so one
 * helper unlocks any stored type and style. setUp locks APP with passcode 1234 and pattern 0125
 * and clears the service's static flags, so no lock state carries from one test into the next.
 */
package com.zennolix;

import static android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.BatteryManager;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.internal.policy.DecorView;
import com.zennolix.customview.PatternPhotoView;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.StatusIconUpdater;
import com.zennolix.service.AppLockService;
import com.zennolix.service.GuideUsageAccess;
import com.zooinc.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import in.arjsna.passcodeview.PassCodeView;
import locker.android.lockpattern.widget.LockPatternView;

/**
 * The lock overlay that AppLockService puts over locked apps, as the app starts the service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest {
    /**
     * Locked in setUp; OTHER is never locked and is the app to leave to.
     */
    static final String APP = "com.example.mail";
    static final String OTHER = "com.example.news";
    private final Application ctx = RuntimeEnvironment.getApplication();
    private ServiceController<AppLockService> controller;
    /**
     * One shared instance for every package, so assertSame proves the overlay shows the locked
     * package's own icon drawable.
     */
    private final ColorDrawable icon = new ColorDrawable(0xff00ff00);
    /**
     * Time of the last injected event; each new one is at least 1 ms later, so the newest event is
     * always the latest foreground change.
     */
    private long eventTime;

    @Before
    public void setUp() {
        // Static fields outlive a single test, so they are reset before each one.
        AppLockService.unlocked = false;
        AppLockService.pendingLockPackage = null;
        // This app's own package gets an icon too, since one test locks it.
        for (String pkg : new String[]{APP, OTHER, ctx.getPackageName()}) {
            shadowOf(ctx.getPackageManager()).setApplicationIcon(pkg, icon);
        }
        PassPrefs.setBooleanPref(ctx, APP, true);
        PassPrefs.setPasscode("1234", ctx);
        // Matches the cells 0, 1, 2, 5 that enter() draws for a right entry.
        PassPrefs.setPattern("0125", ctx);
    }

    private AppLockService start(Intent intent) {
        // startCommand(0, 1) delivers the intent with start id 1; the controller is kept so tests
        // can later destroy the service or send it another intent.
        controller = Robolectric.buildService(AppLockService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private AppLockService start() {
        return start(new Intent(ctx, AppLockService.class).setAction(AppLockService.ACTION_START_NOTIFICATION));
    }

    private void front(String pkg) {
        UsageStatsManager usage = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
        // In the past but inside the 10 s the service queries, and after the last event.
        eventTime = Math.max(eventTime + 1, System.currentTimeMillis() - 5000);
        shadowOf(usage).addEvent(pkg, eventTime, MOVE_TO_FOREGROUND);
        Ui.idleFor(500);
    }

    /** The overlays shown (the activity's window, when there is one, left out). */
    private List<View> views() {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Copied so removeIf does not change the shadow's own list.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        // A DecorView is an activity's window; what remains are views the services added.
        views.removeIf(view -> view instanceof DecorView);
        return views;
    }

    private View overlay() {
        List<View> views = views();
        // The view added last lies on top.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private static void enter(View root, boolean right) {
        View pattern = root.findViewById(R.id.pattern_view);
        if (pattern != null) {
            // The right path 0, 1, 2, 5 is the stored pattern; 0, 3, 6 shares only its first cell.
            Ui.draw((LockPatternView) pattern, right ? new int[]{0, 1, 2, 5} : new int[]{0, 3, 6});
            Ui.idleFor(500);
        } else if (root.findViewById(R.id.passcode_view) != null) {
            Ui.type((PassCodeView) root.findViewById(R.id.passcode_view), right ? "1234" : "9999");
        } else {
            Ui.press(root, right ? "1234" : "9999");
            Ui.idleFor(300);
        }
    }

    private static String kind(View root) {
        View pattern = root.findViewById(R.id.pattern_view);
        if (pattern != null) {
            // The two pattern styles differ only in the view subclass used.
            return pattern instanceof PatternPhotoView ? "picture pattern" : "classic pattern";
        }
        if (root.findViewById(R.id.passcode_view) != null) {
            return "classic passcode";
        }
        ImageView key = (ImageView) root.findViewWithTag(1);
        // Key 1 of one keypad style carries a StateListDrawable with pressed and normal states;
        // the picture keypad shows a plain picture.
        return key.getDrawable() instanceof StateListDrawable ? "iphone passcode" : "picture passcode";
    }

    private static int orientation(View overlay) {
        // UNSPECIFIED lets the overlay turn with the device; PORTRAIT pins it.
        return ((WindowManager.LayoutParams) overlay.getLayoutParams()).screenOrientation;
    }

    @Test
    public void lockedAppGetsOverlayOfStoredStyle() {
        start();
        front(OTHER);
        // No overlay for an app that is not locked.
        assertNull(overlay());
        PassPrefs.setBooleanPref(ctx, ctx.getPackageName(), true);
        front(ctx.getPackageName());
        // This app's own package gets no overlay even when marked locked.
        assertNull(overlay());
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        String[] kinds = {"classic passcode", "picture passcode", "iphone passcode", "classic pattern", "picture pattern"};
        // One {type, style} pair per expected kind: type 10 is a passcode and 20 a pattern, and
        // the style picks the look, so {20, 2} is the picture pattern.
        int[][] stored = {{10, 1}, {10, 2}, {10, 3}, {20, 1}, {20, 2}};
        for (int i = 0; i < kinds.length; i++) {
            PassPrefs.setType(stored[i][0], ctx);
            PassPrefs.setStylePasscode(stored[i][1], ctx);
            // Both style keys are set, so the pair applies whichever type is stored.
            PassPrefs.setStylePattern(stored[i][1], ctx);
            // Leaving first makes the next front(APP) a fresh arrival, which the default level
            // locks again.
            front(OTHER);
            front(APP);
            View overlay = overlay();
            assertEquals(kinds[i], kind(overlay));
            assertSame(icon, ((ImageView) overlay.findViewById(R.id.ivAppLock)).getDrawable());
            ViewGroup status = (ViewGroup) overlay.findViewById(R.id.statusIcons);
            for (int k = 0; k < 3; k++) {
                // The first three children of the status row must be images.
                assertTrue(status.getChildAt(k) instanceof ImageView); // wifi, cellular, battery
            }
            // Cleared so the toast read next comes from this wrong entry.
            ShadowToast.reset();
            enter(overlay, false);
            assertEquals(ctx.getString(R.string.incorrect_pass), ShadowToast.getTextOfLatestToast());
            assertTrue(shadowOf(vibrator).isVibrating());
            // A wrong entry leaves the single overlay in place instead of stacking another.
            assertEquals(1, views().size());
            enter(overlay, true);
            // The message names the style whose right entry failed to remove the overlay.
            assertNull(kinds[i], overlay());
            Ui.idleFor(1000);
            // Still gone later while APP stays in front: the unlock holds for this visit.
            assertNull(overlay());
        }
    }

    /**
     * Needs an overlay on top; with none, enter() gets null and throws.
     */
    private void unlock() {
        enter(overlay(), true);
        assertNull(overlay());
    }

    private void leaveAndReturn() {
        front(OTHER);
        front(APP);
    }

    private void screenOff() {
        // Delivered through the app context, as the system sends it when the screen turns off.
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Ui.idle();
    }

    @Test
    public void relockLevels() {
        start();
        front(APP);
        unlock();
        leaveAndReturn();
        // No level has been stored yet, so the default acts as level 3.
        assertNotNull("level 3: every time", overlay());
        unlock();
        PassPrefs.setRecentLocked(2, ctx);
        // Level 2: after an unlock, APP stays open for one minute.
        PassPrefs.setTimeDelay(ctx, 60 * 1000L);
        leaveAndReturn();
        // The first return after the level change still locks; this unlock stores the time under
        // APP + TIME_LAST_KEY that the delay counts from.
        unlock();
        leaveAndReturn();
        assertNull("level 2: within the delay", overlay());
        // The unlock is moved a minute and a second into the past: the delay has passed.
        long unlockedAt = PassPrefs.getLongPref(ctx, APP + PassPrefs.TIME_LAST_KEY);
        // 61 s back, just past the 60 s delay.
        PassPrefs.putLongPref(ctx, APP + PassPrefs.TIME_LAST_KEY, unlockedAt - 61 * 1000L);
        leaveAndReturn();
        assertNotNull("level 2: after the delay", overlay());
        unlock();
        PassPrefs.setRecentLocked(1, ctx);
        leaveAndReturn();
        // The return after switching to level 1 locks again, so one more unlock is needed before
        // level 1 is in force.
        unlock();
        leaveAndReturn();
        assertNull("level 1: until screen off", overlay());
        screenOff();
        assertNull(overlay());
        leaveAndReturn();
        // Screen off ended the level-1 unlock, so the next return locks again.
        assertNotNull("level 1: after screen off", overlay());
    }

    @Test
    public void screenOffRelocksAtEveryLevel() {
        start();
        for (int level = 1; level <= 3; level++) {
            PassPrefs.setRecentLocked(level, ctx);
            leaveAndReturn();
            unlock();
            screenOff();
            // At every level, screen off right after an unlock brings the overlay back while APP
            // is still in front.
            assertNotNull("level " + level, overlay());
        }
    }

    @Test
    public void onlyModernPatternOverlayFollowsRotation() {
        AppLockService service = start();
        Configuration landscape = new Configuration(ctx.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Pattern type with the default pattern style, the one expected to follow rotation.
        PassPrefs.setType(20, ctx);
        front(APP);
        View before = overlay();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientation(before));
        // Rotation replaces the overlay with a new view; views() confirms only one is left.
        service.onConfigurationChanged(landscape);
        assertNotSame(before, overlay());
        assertEquals(1, views().size());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, orientation(overlay()));
        // The passcode type and classic pattern style 1 both keep a portrait overlay through
        // rotation.
        for (int type : new int[]{10, 20}) {
            PassPrefs.setType(type, ctx);
            PassPrefs.setStylePattern(1, ctx);
            leaveAndReturn();
            before = overlay();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, orientation(before));
            service.onConfigurationChanged(landscape);
            // Same view object: nothing was rebuilt.
            assertSame(before, overlay());
        }
        // An app left unlocked (level 1, until screen off) gets no lock on rotation.
        PassPrefs.setStylePattern(2, ctx);
        PassPrefs.setRecentLocked(1, ctx);
        unlock();
        leaveAndReturn();
        service.onConfigurationChanged(landscape);
        assertNull(overlay());
    }

    @Test
    public void stickyRestartPollsAndDestroyRemovesTheOverlay() {
        // Created without any intent.
        controller = Robolectric.buildService(AppLockService.class).create();
        // Called directly with a null intent, as the system does when it restarts a sticky
        // service; polling must still start.
        controller.get().onStartCommand(null, 0, 1);
        front(APP);
        assertNotNull(overlay());
        // Destroying the service removes the overlay it left on screen.
        controller.destroy();
        assertNull(overlay());
        leaveAndReturn();
        assertNull("no polling after destroy", overlay());
    }

    @Test
    public void notificationFollowsStartAndStopActions() {
        // Starting the main activity starts the service; that intent is taken from the queue and
        // delivered to a new service.
        MainActivityTest.start();
        AppLockService service = start(shadowOf(ctx).getNextStartedService());
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(ctx.getString(R.string.app_name), shadowOf(shown).getContentTitle());
        assertEquals(ctx.getString(R.string.turn_on_app_lock), shadowOf(shown).getContentText());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // With the status-bar icon off, the next activity start sends another intent, delivered to
        // the same service as start id 2.
        PassPrefs.setIconInStatusBar(false, ctx);
        MainActivityTest.start();
        controller.withIntent(shadowOf(ctx).getNextStartedService()).startCommand(0, 2);
        // The notification is gone.
        assertEquals(0, shadowOf(manager).size());
        front(APP);
        // Locking goes on without the notification.
        assertNotNull(overlay());
    }

    @Test
    public void guideOverUsageAccessSettingsStopsOnTap() {
        // First-run setup is done, so the start lock is shown.
        PassPrefs.setSettingPassFirst(true, ctx);
        AppOpsManager ops = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
        // Usage access denied, so after unlocking, the app sends the user to the usage-access
        // settings.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = MainActivityTest.start();
        Ui.press(MainActivityTest.top(activity).getView(), "1234");
        Ui.idleFor(300);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The first started service is skipped; the second is the guide.
        shadowOf(ctx).getNextStartedService();
        Intent guide = shadowOf(ctx).getNextStartedService();
        assertEquals(GuideUsageAccess.class.getName(), guide.getComponent().getClassName());
        ServiceController<GuideUsageAccess> guideController = Robolectric.buildService(GuideUsageAccess.class, guide).create().startCommand(0, 1);
        // A second start command reaches the same instance, and it still shows only one overlay.
        GuideUsageAccess service = guideController.startCommand(0, 2).get();
        assertEquals(1, views().size());
        // Tapping viewTurnOff removes the overlay, and the service stops itself.
        overlay().findViewById(R.id.viewTurnOff).performClick();
        assertNull(overlay());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void signalBars() {
        StatusIconUpdater updater = new StatusIconUpdater(new View(ctx));
        // Bars by ASU: 0 to 2 give 0, 3 and 4 give 1, 5 to 7 give 2, 8 to 11 give 3, 12 and up
        // give 4, and 99, the unknown value, gives 0.
        int[] asu = {0, 2, 3, 4, 5, 7, 8, 11, 12, 31, 99};
        int[] bars = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 0};
        for (int i = 0; i < asu.length; i++) {
            assertEquals("asu " + asu[i], bars[i], updater.mapSignalToBars(asu[i]));
        }
    }

    @Test
    public void batteryStateFromStickyBroadcast() {
        StatusIconUpdater updater = new StatusIconUpdater(new View(ctx));
        // Full counts as charging; a missing level (-1 here) gives icon index 3, the same as 50 %
        // charging.
        int[][] cases = { // level, scale, status, icon index, charging (1)
                {50, 100, BatteryManager.BATTERY_STATUS_CHARGING, 3, 1},
                {100, 100, BatteryManager.BATTERY_STATUS_FULL, 6, 1},
                {20, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 1, 0},
                {-1, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING, 3, 0}};
        for (int[] c : cases) {
            Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_SCALE, c[1]).putExtra(BatteryManager.EXTRA_STATUS, c[2]);
            // The level extra is left out for -1, so that case tests a broadcast without it.
            if (c[0] >= 0) {
                battery.putExtra(BatteryManager.EXTRA_LEVEL, c[0]);
            }
            // Sticky, so it replaces the previous case's broadcast as the one readBatteryState
            // reads.
            ctx.sendStickyBroadcast(battery);
            Object[] state = updater.readBatteryState();
            assertEquals(c[3], state[0]);
            assertEquals(c[4] == 1, state[1]);
        }
    }
}
