/*
 * Walks the passcode change for each keypad style through the app's own menus, checking step
 * titles, dialog texts and the stored passcode. change() is shared by the three style tests; only
 * the expected screen class differs. The setup test checks that finishing first-run setup marks it
 * done without closing the app, while backing out of a setup with no passcode finishes the
 * activity.
 */
package com.zennolix;

import static com.zennolix.MainActivityTest.top;
import static com.zennolix.PasscodeInputTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zennolix.home.ChangePasscodeFragment;
import com.zennolix.home.ChangePasscodeIphoneFragment;
import com.zennolix.home.ChangePictureFragment;
import com.zennolix.home.SetPasswordFragment;
import com.zennolix.lockscreen.PassPrefs;
import com.zooinc.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Passcode change in the three styles, opened as the app opens it, and the first-run setup's
 * report to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasscodeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static String title(MainActivity activity) {
        return ((TextView) top(activity).getView().findViewById(R.id.title)).getText().toString();
    }

    private static String dialog() {
        // Gathers the texts of the newest dialog's views, so checks can use contains().
        return Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Unlocks the start lock, opens Settings > Set password > Change password and runs the flow:
     * a wrong old passcode, the right one, a confirm that differs, then a matching confirm.
     */
    private void change(int style, Class<?> screen) {
        // The stored passcode is 1234; the style number picks the keypad.
        MainActivity activity = PasscodeInputTest.lockedStart(style);
        enter(activity, "1234");
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Ui.idle();
        activity.findViewById(R.id.viewSetPass).performClick();
        Ui.idle();
        activity.findViewById(R.id.viewChangePass).performClick();
        Ui.idle();
        // Styles 1, 2 and 3 each open their own change screen.
        assertEquals(screen, top(activity).getClass());
        enter(activity, "1111");
        assertTrue(dialog().contains("The old passcode is wrong"));
        // A wrong old passcode keeps the flow at its first step.
        assertEquals("Enter old passcode", title(activity));
        enter(activity, "1234");
        // The right old passcode, then 5678 as the new one.
        enter(activity, "5678");
        assertEquals("Confirm new passcode", title(activity));
        enter(activity, "5670");
        assertTrue(dialog().contains("The passcodes do not match"));
        // A mismatch goes back to the new-passcode step, so both the new passcode and the confirm
        // are typed again below.
        assertEquals("Enter new passcode", title(activity));
        enter(activity, "5678");
        enter(activity, "5678");
        // Stored only after a matching confirm.
        assertEquals("5678", PassPrefs.getPasscode(app));
        assertTrue(dialog().contains("Password changed"));
        assertTrue(top(activity) instanceof SetPasswordFragment);
    }

    @Test
    public void classicChange() {
        change(1, ChangePasscodeFragment.class);
    }

    @Test
    public void pictureChange() {
        change(2, ChangePictureFragment.class);
    }

    @Test
    public void iphoneChange() {
        change(3, ChangePasscodeIphoneFragment.class);
    }

    @Test
    public void setupWithNoPasscodeStartsAtNewAndReportsOnceOrNullWhenLeft() {
        PassPrefs.setStylePasscode(1, app);
        MainActivity activity = MainActivityTest.start();
        // With no stored passcode, setup starts straight at the new-passcode step.
        assertEquals("Enter new passcode", title(activity));
        enter(activity, "2580");
        enter(activity, "2580");
        // The setup's report marks first-run setup done.
        assertTrue(PassPrefs.getSettingPassFirst(app));
        // A second, null report would close the app.
        assertFalse(activity.isFinishing());

        PassPrefs.setSettingPassFirst(false, app);
        // No passcode and style 3, so setup starts again.
        PassPrefs.setPasscode(null, app);
        PassPrefs.setStylePasscode(3, app);
        activity = MainActivityTest.start();
        activity.onBackPressed();
        Ui.idle();
        // Backing out reports no passcode, and the activity finishes.
        assertTrue(activity.isFinishing());
    }
}
