/*
 * Drives MainActivity from launch: the first run asks for a new passcode twice and stores it, and
 * a stored passcode puts a start lock in front of the home screen until it is entered. Each test
 * seeds PassPrefs before starting, because the activity picks its first fragment from those values
 * during setup. The helpers start and top are package-visible and the other test classes reuse
 * them, so every screen test shares their behaviour.
 */
package com.zennolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zennolix.home.ChangePictureFragment;
import com.zennolix.home.StartAppFragment;
import com.zennolix.lockscreen.PassPrefs;
import com.zooinc.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: first-run setup, then the app-start lock.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the full create-to-resume setup, then idles the main looper so fragment transactions
     * posted during setup are committed before any assertion reads the container.
     */
    static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Ui.idle();
        return controller.get();
    }

    /**
     * Returns whatever fragment fills the main container; null means no fragment is there, which
     * the tests read as the lock or setup screen having been removed.
     */
    static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void firstStartOpensPasscodeSetup() {
        MainActivity activity = start();
        // Prints the visible texts of the first screen to the test output; nothing is asserted on
        // it.
        System.out.println("First screen:\n" + Ui.texts(top(activity).getView()));
        assertTrue(top(activity) instanceof ChangePictureFragment);
        assertEquals("Enter new passcode", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void passcodeEnteredTwiceIsStoredAndShowsHome() {
        MainActivity activity = start();
        // These first four keys are the new passcode; after the 300 ms check delay the screen asks
        // for the same code again.
        Ui.press(activity.findViewById(R.id.main_container), "1357");
        Ui.idleFor(300);
        assertEquals("Confirm new passcode", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Ui.press(activity.findViewById(R.id.main_container), "1357");
        Ui.idleFor(300);

        // Only a matching confirmation stores the passcode and sets the first-run flag, and the
        // empty container with an unfinished activity shows that home is revealed in place.
        assertEquals("1357", PassPrefs.getPasscode(activity));
        assertTrue(PassPrefs.getSettingPassFirst(activity));
        assertEquals(null, top(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingFirstSetupClosesTheApp() {
        MainActivity activity = start();
        // Back during first setup finishes the activity without marking setup done, so the next
        // launch asks again.
        activity.onBackPressed();
        Ui.idle();
        assertTrue(activity.isFinishing());
        assertFalse(PassPrefs.getSettingPassFirst(activity));
    }

    @Test
    public void storedPasscodeLocksTheStartUntilItIsEntered() {
        PassPrefs.setPasscode("2468", RuntimeEnvironment.getApplication());
        PassPrefs.setSettingPassFirst(true, RuntimeEnvironment.getApplication());
        MainActivity activity = start();
        assertTrue(top(activity) instanceof StartAppFragment);
        // Stored style 2: the picture keypad.
        assertTrue(activity.findViewById(R.id.keypad0) != null);

        // A wrong code leaves the lock in place and only shows the incorrect-passcode toast.
        Ui.press(activity.findViewById(R.id.main_container), "1111");
        Ui.idleFor(300);
        assertTrue(top(activity) instanceof StartAppFragment);
        assertEquals(activity.getString(R.string.incorrect_pass), ShadowToast.getTextOfLatestToast());

        Ui.press(activity.findViewById(R.id.main_container), "2468");
        Ui.idleFor(300);
        assertEquals(null, top(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startLockRecreatedByTheSystemStillReportsTheUnlock() {
        PassPrefs.setPasscode("2468", RuntimeEnvironment.getApplication());
        PassPrefs.setSettingPassFirst(true, RuntimeEnvironment.getApplication());
        // Usage access is marked as ignored so that, once unlocked, the activity has a reason to
        // send the user to the usage access settings screen.
        AppOpsManager ops = (AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_IGNORED);
        // recreate destroys and rebuilds the activity; the restored lock fragment must still reach
        // the new instance when the code is entered.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        Ui.idle();
        MainActivity activity = controller.get();
        // Presses on the restored fragment's own view to use the keypad that survived recreation.
        Ui.press(top(activity).getView(), "2468");
        Ui.idleFor(300);
        assertEquals(null, top(activity));
        // The unlock reaches the activity, which asks for usage access.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backOnTheStartLockClosesTheApp() {
        PassPrefs.setPasscode("2468", RuntimeEnvironment.getApplication());
        PassPrefs.setSettingPassFirst(true, RuntimeEnvironment.getApplication());
        MainActivity activity = start();
        // Back on the start lock finishes the activity but leaves the lock fragment in the
        // container, so home is never shown.
        activity.onBackPressed();
        Ui.idle();
        assertTrue(activity.isFinishing());
        assertTrue(top(activity) instanceof StartAppFragment);
    }
}
