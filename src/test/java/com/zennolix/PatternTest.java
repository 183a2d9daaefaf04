/*
 * Unlocks the app-start lock by drawing on LockPatternView and walks the Set password screens that
 * change a stored pattern, in both the classic and the picture pattern style. Prefs are seeded
 * with pattern type 20 and cells 0, 1, 2, 4 before MainActivity starts; Ui.draw feeds a cell
 * sequence to the view, and the tests wait 500 ms, the view's check delay, before reading the
 * outcome. Drawn renders a view into a recording canvas so tests can see whether a path was drawn,
 * in what colour, and how many cells were filled with a photo. The change flow checks the old
 * pattern, asks for a new one, then a confirmation, and stores only on a match.
 */
package com.zennolix;

import static com.zennolix.MainActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import com.zennolix.home.ChangePatternClassicFragment;
import com.zennolix.home.ChangePatternPictureFragment;
import com.zennolix.home.SetPasswordFragment;
import com.zennolix.lockscreen.PassPrefs;
import com.zooinc.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import locker.android.lockpattern.widget.LockPatternView;

/**
 * Pattern entry on the app-start lock and pattern change in Set password, classic and picture.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {
    /**
     * Colour of the path while the drawn pattern is correct; RED is its colour on a mismatch.
     */
    private static final int GREEN = 0xFF4CAF50;
    private static final int RED = 0xFFF44336;
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** What the pattern view draws: its path (and the path's colour), cells filled with a photo. */
    static final class Drawn extends Canvas {
        /**
         * Count of drawPath calls; color keeps the paint colour of the last one.
         */
        int paths;
        int color;
        /**
         * Counts circles painted with a shader, which is how photo-filled cells are told apart
         * from plain ones.
         */
        int photos;

        Drawn(View view) {
            // The backing bitmap size is arbitrary; the overrides below record calls instead of
            // rendering them.
            super(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
            view.draw(this);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paths++;
            color = paint.getColor();
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Circles without a shader are ignored, and no super call is made, so nothing reaches
            // the bitmap.
            photos += paint.getShader() != null ? 1 : 0;
        }
    }

    private MainActivity startLock(int style) {
        PassPrefs.setSettingPassFirst(true, ctx);
        // Type 20 selects pattern entry; the stored pattern string is the cell indexes in order,
        // so 0124 means cells 0, 1, 2 and 4.
        PassPrefs.setType(20, ctx);
        PassPrefs.setStylePattern(style, ctx);
        PassPrefs.setPattern("0124", ctx);
        return MainActivityTest.start();
    }

    private static LockPatternView pad(Fragment fragment) {
        return (LockPatternView) fragment.getView().findViewById(R.id.pattern_view);
    }

    private static void drawAndWait(Fragment fragment, int... cells) {
        Ui.draw(pad(fragment), cells);
        // Waits the 500 ms after which the view acts on a finished pattern.
        Ui.idleFor(500);
    }

    private static void click(MainActivity activity, int row) {
        top(activity).getView().findViewById(row).performClick();
        Ui.idle();
    }

    /** Unlocks the start lock, then opens Settings > Set password from the toolbar. */
    private static void openSetPassword(MainActivity activity) {
        // The start lock must be passed with whatever kind of code is stored: the pattern from
        // startLock, or passcode 1234 otherwise.
        if (PassPrefs.getType(activity) == 20) {
            drawAndWait(top(activity), 0, 1, 2, 4);
        } else {
            Ui.press(top(activity).getView(), "1234");
            Ui.idleFor(300);
        }
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Settings is opened through the toolbar menu item, then Set password from its row.
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        Ui.idle();
        click(activity, R.id.viewSetPass);
        assertTrue(top(activity) instanceof SetPasswordFragment);
    }

    private static String title(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.title)).getText().toString();
    }

    private static String dialog() {
        // Reads the latest dialog only while it is showing and returns an empty string otherwise,
        // so text from a dismissed dialog is not matched.
        return ShadowDialog.getLatestDialog().isShowing()
                ? Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()) : "";
    }

    @Test
    public void classicStartLockOpensOnStoredPattern() {
        MainActivity activity = startLock(1);
        Fragment lock = top(activity);
        // The blurred wallpaper is saved for the passcode screens to share.
        assertTrue(PassPrefs.getBlurWallpaper(ctx) != null);
        LockPatternView view = pad(lock);

        Ui.draw(view, 0, 1, 2);
        // The path turns red as soon as a wrong pattern is drawn, before the delay passes.
        assertEquals(RED, new Drawn(view).color);
        Ui.idleFor(500);
        assertEquals(ctx.getString(R.string.incorrect_pass), ShadowToast.getTextOfLatestToast());
        assertSame(lock, top(activity));
        // After the delay the toast shows, the same lock stays on top and the pattern is cleared,
        // so no path is drawn.
        assertEquals(0, new Drawn(view).paths);

        Ui.draw(view, 0, 1, 2, 4);
        assertEquals(GREEN, new Drawn(view).color);
        // The correct pattern turns green, and the lock is removed exactly at 500 ms, not one
        // millisecond earlier.
        Ui.idleFor(499);
        assertSame(lock, top(activity));
        Ui.idleFor(1);
        assertNull(top(activity));
    }

    @Test
    public void pictureStartLockShowsPhotosHidesPathAndIgnoresOneCell() throws Exception {
        PassPrefs.setDisplayPattern(false, ctx);
        PassPrefs.setSoundTouch(true, ctx);
        PassPrefs.setVibrateTouch(true, ctx);
        MainActivity activity = startLock(2);
        Fragment lock = top(activity);
        LockPatternView view = pad(lock);
        // The view plays its click itself, which Robolectric doesn't record: its flag is read.
        java.lang.reflect.Field sound = LockPatternView.class.getDeclaredField("soundFeedback");
        sound.setAccessible(true);
        // The flag must be set because sound was turned on in prefs before the lock started.
        assertTrue(sound.getBoolean(view));

        // A single cell gives virtual-key haptic feedback, since vibrate is on, but is not checked
        // as a pattern: no toast follows.
        Ui.draw(view, 4);
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(view).lastHapticFeedbackPerformed());
        Drawn drawn = new Drawn(view);
        // All nine cells are painted with photos while the path stays hidden because display
        // pattern is off.
        assertEquals(9, drawn.photos);
        assertEquals(0, drawn.paths);
        Ui.idleFor(500);
        assertNull(ShadowToast.getLatestToast());

        // Two cells count as a pattern and are checked, so this wrong one shows the toast.
        Ui.draw(view, 3, 4);
        Ui.idleFor(500);
        assertEquals(ctx.getString(R.string.incorrect_pass), ShadowToast.getTextOfLatestToast());
        Ui.draw(view, 0, 1, 2, 4);
        Ui.idleFor(500);
        assertNull(top(activity));
    }

    @Test
    public void classicChangeChecksOldThenNewThenConfirm() {
        MainActivity activity = startLock(1);
        openSetPassword(activity);
        click(activity, R.id.viewChangePass);
        Fragment change = top(activity);
        assertTrue(change instanceof ChangePatternClassicFragment);

        // A wrong old pattern shows the error dialog and keeps the title asking for the old one.
        drawAndWait(change, 0, 1, 2);
        assertTrue(dialog().contains(ctx.getString(R.string.error_old_passcode)));
        assertEquals(ctx.getString(R.string.text_07), title(change));
        drawAndWait(change, 0, 1, 2, 4);
        assertEquals(ctx.getString(R.string.text_05), title(change));
        drawAndWait(change, 3, 4, 5);
        assertEquals(ctx.getString(R.string.text_06), title(change));
        // A confirmation that differs from the new pattern shows the mismatch dialog and goes back
        // to asking for a new one, so the next two draws are the new pattern and its confirmation.
        drawAndWait(change, 6, 7, 8);
        assertTrue(dialog().contains(ctx.getString(R.string.error_new_passcode_not_match)));
        assertEquals(ctx.getString(R.string.text_05), title(change));
        drawAndWait(change, 8, 4, 0);
        drawAndWait(change, 8, 4, 0);

        assertTrue(dialog().contains(ctx.getString(R.string.msg_change_passcode_successfully)));
        // Only after a matching confirmation is the pattern stored, as the cell indexes 8, 4, 0.
        assertEquals("840", PassPrefs.getPattern(ctx));
        assertTrue(top(activity) instanceof SetPasswordFragment);
    }

    @Test
    public void pictureChangeStoresNewPattern() {
        MainActivity activity = startLock(2);
        openSetPassword(activity);
        click(activity, R.id.viewChangePass);
        Fragment change = top(activity);
        assertTrue(change instanceof ChangePatternPictureFragment);

        // Old pattern, new pattern, confirmation; the picture screen then stores 4587 and returns
        // to Set password.
        drawAndWait(change, 0, 1, 2, 4);
        drawAndWait(change, 4, 5, 8, 7);
        drawAndWait(change, 4, 5, 8, 7);
        assertEquals("4587", PassPrefs.getPattern(ctx));
        assertTrue(top(activity) instanceof SetPasswordFragment);
    }

    @Test
    public void switchingToPatternStoresTypeOnlyWhenSetupFinishes() {
        PassPrefs.setSettingPassFirst(true, ctx);
        PassPrefs.setPasscode("1234", ctx);
        PassPrefs.setStylePattern(1, ctx);
        // Passcode 1234 is stored and no type is set, so openSetPassword takes the keypad branch.
        MainActivity activity = MainActivityTest.start();
        openSetPassword(activity);

        click(activity, R.id.viewModern);
        assertTrue(top(activity) instanceof ChangePatternClassicFragment);
        // Leaving pattern setup with back keeps type 10: the type changes only when setup
        // completes.
        activity.onBackPressed();
        Ui.idle();
        assertEquals(10, PassPrefs.getType(ctx));
        assertTrue(top(activity) instanceof SetPasswordFragment);

        click(activity, R.id.viewModern);
        Fragment setup = top(activity);
        // New pattern and its confirmation; afterwards type 20 is stored, the style stays 1 and
        // cells 0, 1, 2, 4 are kept.
        drawAndWait(setup, 0, 1, 2, 4);
        drawAndWait(setup, 0, 1, 2, 4);
        assertEquals(20, PassPrefs.getType(ctx));
        assertEquals(1, PassPrefs.getStylePattern(ctx));
        assertEquals("0124", PassPrefs.getPattern(ctx));
        assertTrue(top(activity) instanceof SetPasswordFragment);
    }

    @Test
    public void oneCellOnPhotoGridPicksThatCellsPicture() {
        MainActivity activity = startLock(2);
        openSetPassword(activity);
        click(activity, R.id.viewChangePicture);
        // On the Change picture screen one cell is a request to choose that cell's photo, which
        // launches a pick activity for a result.
        Ui.draw(pad(top(activity)), 5);
        Ui.idleFor(500);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
    }
}
