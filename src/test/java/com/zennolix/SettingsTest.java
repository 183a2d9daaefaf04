/*
 * Covers the Settings screen and the screens under it, all reached from the home toolbar after the
 * start lock is passed. settings stores both passcode 1234 and pattern 0125 and chooses the type,
 * so one helper can unlock either way before opening Settings. It also sets the activity field
 * that top, tap and back rely on, so it must run first in each test. tap clicks a row, idles and
 * returns the view of whatever fragment is then on top, which tests compare with the old root to
 * tell whether a click opened a screen. Later checks read switches, texts, icon resource ids and
 * PassPrefs together to show that the UI and the stored value agree.
 */
package com.zennolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolix.adapter.StyleAdapter;
import com.zennolix.home.*;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.service.AppLockService;
import com.zennolix.util.LockStyleRegistry;
import com.zooinc.applock.R;

import in.arjsna.passcodeview.PassCodeView;
import locker.android.lockpattern.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Settings, Set password, Relock timeout and Password style, opened from the home toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by settings and null until then.
     */
    private MainActivity activity;

    /** Starts with a stored passcode or pattern (picture styles), unlocks the start lock, opens Settings. */
    private View settings(boolean pattern) {
        PassPrefs.setPasscode("1234", app);
        PassPrefs.setPattern("0125", app);
        PassPrefs.setType(pattern ? 20 : 10, app);
        PassPrefs.setSettingPassFirst(true, app);
        activity = MainActivityTest.start();
        if (pattern) {
            // Cells 0, 1, 2, 5 match the stored pattern 0125.
            Ui.draw((LockPatternView) top().getView().findViewById(R.id.pattern_view), 0, 1, 2, 5);
            Ui.idleFor(500);
        } else {
            Ui.press(top().getView(), "1234");
            Ui.idleFor(300);
        }
        menu((Toolbar) activity.findViewById(R.id.toolbar), R.id.action_settings);
        assertTrue(top() instanceof SettingFragment);
        return top().getView();
    }

    private android.support.v4.app.Fragment top() {
        return MainActivityTest.top(activity);
    }

    private void menu(Toolbar toolbar, int id) {
        toolbar.getMenu().performIdentifierAction(id, 0);
        Ui.idle();
    }

    /**
     * Returns the top fragment's view after the click; it equals root when the click opened
     * nothing.
     */
    private View tap(View root, int id) {
        root.findViewById(id).performClick();
        Ui.idle();
        return top().getView();
    }

    private void back() {
        // Pops one back stack entry, the same as leaving the top screen.
        activity.getSupportFragmentManager().popBackStack();
        Ui.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean on(View root, int id) {
        return ((SwitchCompat) root.findViewById(id)).isChecked();
    }

    private static int icon(View root, int id) {
        // Resource id the image was created from, which tells the selected and plain icon variants
        // apart.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsRowsSwitchAndStore() {
        View root = settings(false);
        assertEquals("1.2.3", text(root, R.id.tvVersion));
        assertEquals("Passcode", text(root, R.id.tvModePass));
        tap(root, R.id.viewSoundWhenTouch);
        tap(root, R.id.viewVibrateWhenTouch);
        assertTrue(on(root, R.id.scSound) && PassPrefs.getSoundTouch(app));
        assertTrue(on(root, R.id.scVibrate) && PassPrefs.getVibrateTouch(app));

        // Clears earlier service starts so the next reads return only those caused by the
        // notification row.
        shadowOf(app).clearStartedServices();
        tap(root, R.id.viewNotifi);
        // Turning the notification icon off first asks for confirmation: the switch and pref are
        // still on while the dialog is open.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(on(root, R.id.scNotifi) && PassPrefs.getIconInStatusBar(app));
        // Confirming turns both off and sends the stop-notification action to AppLockService.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertFalse(on(root, R.id.scNotifi) || PassPrefs.getIconInStatusBar(app));
        assertEquals(AppLockService.ACTION_STOP_NOTIFICATION, shadowOf(app).getNextStartedService().getAction());
        // Turning it back on needs no confirmation and sends the start action.
        tap(root, R.id.viewNotifi);
        assertTrue(on(root, R.id.scNotifi) && PassPrefs.getIconInStatusBar(app));
        assertEquals(AppLockService.ACTION_START_NOTIFICATION, shadowOf(app).getNextStartedService().getAction());

        menu((Toolbar) root.findViewById(R.id.toolbar), R.id.action_more_app);
        // More apps adds a fragment under the tag more_apps that shows a dialog.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("more_apps"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void setPasswordRowsOpenTheirScreens() {
        View root = tap(settings(true), R.id.viewSetPass);
        assertEquals("Pattern", text(root, R.id.tvStylePass));
        assertEquals(R.drawable.ic_change_password_pattern_green, icon(root, R.id.ivModern));
        // The display-pattern row is shown while pattern type is stored; it starts on, and one tap
        // stores false.
        assertTrue(root.findViewById(R.id.viewDisplayPattern).isShown());
        tap(root, R.id.viewDisplayPattern);
        assertFalse(on(root, R.id.scDisplayPattern) || PassPrefs.getDisplayPattern(app));
        // Change picture for the picture pattern style opens its own screen, unlike passcode style
        // 1 below.
        assertTrue(tap(root, R.id.viewChangePicture) != root && top() instanceof PatternPictureFragment);
        back();
        tap(root, R.id.viewChangePass);
        assertTrue(top() instanceof ChangePatternPictureFragment);
        back();
        tap(root, R.id.viewStylePass);
        assertTrue(top() instanceof PasswordStyleFragment);
        // Closed screens leave no back stack listener behind.
        back();
        back();
        back();
        // The support FragmentManager's listener list is read by reflection; after the three pops
        // it must be empty.
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(activity.getSupportFragmentManager(), "mBackStackChangeListeners")).size());
    }

    /** Switching to passcode stores type and style only once its setup finishes. */
    @Test
    public void modeSwitchStoresOnlyAFinishedSetup() {
        // Passcode style 1 is stored beforehand so switching to passcode opens the classic setup.
        PassPrefs.setStylePasscode(1, app);
        View settings = settings(true);
        assertEquals("Pattern", text(settings, R.id.tvModePass));
        View root = tap(settings, R.id.viewSetPass);
        tap(root, R.id.viewClassic);
        assertTrue(top() instanceof ChangePasscodeFragment);
        // Leaving passcode setup unfinished keeps pattern type 20 and the classic icon in its
        // plain variant.
        back();
        assertEquals(20, PassPrefs.getType(app));
        assertEquals(R.drawable.ic_passcode, icon(root, R.id.ivClassic));

        PassCodeView keypad = tap(root, R.id.viewClassic).findViewById(R.id.passcode_view);
        // New passcode and its confirmation on the classic keypad.
        Ui.type(keypad, "2580");
        Ui.type(keypad, "2580");
        Ui.idle();
        // Once setup finishes, type 10 and the passcode are stored, and the Set password screen
        // refreshes its texts, rows and icons without being reopened.
        assertEquals(10, PassPrefs.getType(app));
        assertEquals("2580", PassPrefs.getPasscode(app));
        assertEquals("Passcode", text(root, R.id.tvStylePass));
        assertEquals(View.GONE, root.findViewById(R.id.viewDisplayPattern).getVisibility());
        assertEquals(R.drawable.ic_passscode_black, icon(root, R.id.ivChangePassword));
        assertEquals(R.drawable.ic_change_picture, icon(root, R.id.ivChangePicture));
        // Passcode style 1 has no pictures: Change picture does nothing.
        assertTrue(tap(root, R.id.viewChangePicture) == root);
        back();
        // Back on Settings, the mode text now reads Passcode too.
        assertEquals("Passcode", text(settings, R.id.tvModePass));
    }

    @Test
    public void relockOptionsAreStored() {
        View root = tap(settings(false), R.id.viewLockOption);
        // Option 3 is the selected relock option before any tap.
        assertEquals(R.drawable.ic_rec_circular_button, icon(root, R.id.ivOption3));
        tap(root, R.id.viewLockOption1);
        assertEquals(1, PassPrefs.getRecentLockedLevel(app));
        assertFalse("the flag has a key of its own", PassPrefs.getRecentLockedFlag(app));
        assertEquals(R.drawable.ic_rec_circular_button, icon(root, R.id.ivOption1));
        tap(root, R.id.viewLockOption3);
        assertEquals(3, PassPrefs.getRecentLockedLevel(app));
        // List order of the timeout dialog: item i stores delays[i] milliseconds, from 10 seconds
        // to 5 minutes.
        long[] delays = {10000, 30000, 60000, 180000, 300000};
        for (int i = 0; i < delays.length; i++) {
            tap(root, R.id.viewLockOption2);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Clicking list item i picks that delay; each pick also selects option 2.
            dialog.getListView().performItemClick(null, i, i);
            Ui.idle();
            assertEquals(delays[i], PassPrefs.getTimeDelay(app));
        }
        assertEquals(2, PassPrefs.getRecentLockedLevel(app));
        // The stored position is that of the last pick, index 4.
        assertEquals(4, PassPrefs.getPositionTimeDelay(app));
        back();
        // Reopening the screen shows the stored delay as text and option 2 as selected.
        root = tap(top().getView(), R.id.viewLockOption);
        assertEquals("5 minutes", text(root, R.id.tvTimeDelay));
        assertEquals(R.drawable.ic_rec_circular_button, icon(root, R.id.ivOption2));
    }

    @Test
    public void passwordStyleMovesTheCheck() {
        View root = tap(tap(settings(false), R.id.viewSetPass), R.id.viewStylePass);
        RecyclerView list = root.findViewById(R.id.rvStyle);
        // Gives the list a size so it lays out its rows before they are read.
        Ui.size(list, 1080, 1920);
        Ui.idle();
        // Registry order: classic (1), iPhone (3), picture (2, the default).
        assertEquals("--+", checks(list));
        // Tapping the second row picks the iPhone style, stores 3, shows a toast and moves the
        // check.
        list.getChildAt(1).performClick();
        Ui.idle();
        assertEquals(3, PassPrefs.getStylePasscode(app));
        assertEquals("Style changed", ShadowToast.getTextOfLatestToast());
        assertEquals("-+-", checks(list));
    }

    /** In the pattern list while passcode is stored: no check, and a tap stores nothing. */
    @Test
    public void styleAdapterIgnoresTheOtherType() {
        // Registers the lock styles before the adapter is built.
        LockStyleRegistry.initStyles();
        // An adapter listing pattern styles while the stored type reads as 10.
        StyleAdapter adapter = new StyleAdapter(app, 20);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.ivCheckLock).getVisibility());
        adapter.onBindViewHolder(holder, 0);
        // Tapping a row of the other type stores neither type nor style and shows no toast.
        holder.itemView.performClick();
        assertEquals(10, PassPrefs.getType(app));
        assertEquals(2, PassPrefs.getStylePattern(app));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Any type other than 10 lists the pattern styles.
        StyleAdapter other = new StyleAdapter(app, 0);
        other.onBindViewHolder(holder, 1);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.ivCheckLock).getVisibility());
    }

    private static String checks(RecyclerView list) {
        // One character per laid-out row: + when its check mark is visible, - otherwise.
        String out = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            out += list.getChildAt(i).findViewById(R.id.ivCheckLock).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return out;
    }
}
