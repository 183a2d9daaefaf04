/*
 * Exercises the app-start lock for each stored passcode style through MainActivity, plus the
 * pieces it is built from: the secret-sequence matcher, the PIN dot indicator and the path-shaped
 * key drawable. lockedStart seeds passcode 1234, the style and the first-run flag and launches;
 * enter then types on whichever keypad the top fragment shows and waits out the 300 ms check
 * delay, while lock and wallpaper dig the lock view out of the fragment. Key sounds are counted by
 * the Clicks shadow, which the class-level Config installs for every test here.
 */
package com.zennolix;

import static com.zennolix.MainActivityTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennolix.home.StartAppFragment;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.SequenceMatcher;
import com.zennolix.ui.keypad.KeyPadLockScreen;
import com.zennolix.ui.keypad.PinIndicator;
import com.zooinc.applock.R;

import in.arjsna.passcodeview.PassCodeView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The app-start lock in the classic, picture and iPhone styles, its blurred wallpaper, and the
 * secret-sequence and dot rules under them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PasscodeInputTest.Clicks.class)
public class PasscodeInputTest {
    /** Counts key-click sounds. */
    @Implements(AudioManager.class)
    public static class Clicks extends ShadowAudioManager {
        /**
         * Static and never reset, so tests take a snapshot before entering and compare the
         * difference rather than the absolute value.
         */
        static int count;

        @Implementation
        protected void playSoundEffect(int effect) {
            // Replaces the platform call entirely: the sound is only counted, never played.
            count++;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the app with passcode 1234 stored in the given style: the start lock is on top. */
    static MainActivity lockedStart(int style) {
        Context c = RuntimeEnvironment.getApplication();
        // The first-run flag must be set, otherwise the activity opens passcode setup instead of
        // the start lock.
        PassPrefs.setSettingPassFirst(true, c);
        PassPrefs.setStylePasscode(style, c);
        PassPrefs.setPasscode("1234", c);
        return MainActivityTest.start();
    }

    /** Enters a code on the keypad of the top screen, then waits out the keypad's check delay. */
    static void enter(MainActivity activity, String code) {
        View root = top(activity).getView();
        View classic = root.findViewById(R.id.passcode_view);
        // The classic style is the only one whose layout holds a PassCodeView; the picture and
        // iPhone keypads take key presses found in the root view.
        if (classic != null) {
            Ui.type((PassCodeView) classic, code);
        } else {
            Ui.press(root, code);
        }
        Ui.idleFor(300);
    }

    private static View lock(MainActivity activity) {
        // The lock screen view is the first child of the fragment's content container.
        return ((ViewGroup) top(activity).getView().findViewById(R.id.viewContent)).getChildAt(0);
    }

    private static Bitmap wallpaper(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) lock(activity).findViewById(R.id.wallpaper)).getDrawable()).getBitmap();
    }

    @Test
    public void classicLockTakesStoredPasscodeWithKeySound() {
        PassPrefs.setSoundTouch(true, app);
        MainActivity activity = lockedStart(1);
        View lock = lock(activity);
        int clicks = Clicks.count;
        enter(activity, "1235");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertTrue(top(activity) instanceof StartAppFragment);
        enter(activity, "1234");
        assertNull(top(activity));
        // Two four-key entries with sound on give eight clicks, one per key; the haptic shadow
        // reports -1 because vibrate was left off and no feedback was performed.
        assertEquals(clicks + 8, Clicks.count);
        assertEquals(-1, shadowOf(lock).lastHapticFeedbackPerformed());
    }

    @Test
    public void classicLockTakesSecretSequenceAcrossEntries() {
        MainActivity activity = lockedStart(1);
        // Each of the first three entries is a wrong passcode, yet the matcher keeps its progress
        // across them: 0109, 0208, 0307 and 0405 together complete the sequence and unlock.
        enter(activity, "0109");
        enter(activity, "0208");
        enter(activity, "0307");
        assertTrue(top(activity) instanceof StartAppFragment);
        int toasts = ShadowToast.shownToastCount();
        enter(activity, "0405");
        assertNull(top(activity));
        // The completing key is not checked again as a wrong entry.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void iphoneLockShowsButtonDrawablesAndVibrates() {
        PassPrefs.setVibrateTouch(true, app);
        MainActivity activity = lockedStart(3);
        View lock = lock(activity);
        // Keys are tagged with their digit, so tag 5 finds the five key; its drawable must switch
        // between the pressed and normal images by state.
        StateListDrawable key = (StateListDrawable) ((ImageView) lock.findViewWithTag(5)).getDrawable();
        assertEquals(R.drawable.btn5_press, shadowOf(shadowOf(key).getDrawableForState(
                new int[]{android.R.attr.state_pressed})).getCreatedFromResId());
        assertEquals(R.drawable.btn5_normal, shadowOf(shadowOf(key).getDrawableForState(new int[0])).getCreatedFromResId());
        int clicks = Clicks.count;
        enter(activity, "4321");
        assertTrue(top(activity) instanceof StartAppFragment);
        enter(activity, "1234");
        assertNull(top(activity));
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(lock).lastHapticFeedbackPerformed());
        // Vibrate is on and sound left off, so the lock records virtual-key haptics but adds no
        // clicks.
        assertEquals(clicks, Clicks.count);
    }

    @Test
    public void pictureLockDeleteKeyDelayedCheckAndSecretSequenceAcrossEntries() {
        MainActivity activity = lockedStart(2);
        View del = lock(activity).findViewById(R.id.del_btn);
        // The delete key stays hidden while nothing is entered, appears after one digit and hides
        // again when that digit is deleted.
        assertEquals(View.INVISIBLE, del.getVisibility());
        Ui.press(lock(activity), "1");
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        assertEquals(View.INVISIBLE, del.getVisibility());
        Ui.press(lock(activity), "0109");
        // The check runs exactly 300 ms after the fourth key: at 299 ms there is still no toast,
        // and one more millisecond brings it.
        Ui.idleFor(299);
        assertNull(ShadowToast.getTextOfLatestToast());
        Ui.idleFor(1);
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        enter(activity, "0208");
        enter(activity, "0307");
        assertTrue(top(activity) instanceof StartAppFragment);
        int toasts = ShadowToast.shownToastCount();
        enter(activity, "0405");
        assertNull(top(activity));
        // The completing key is not checked again as a wrong entry.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private static File jpeg(File file, int width, int height) throws IOException {
        // Creates the parent folder first so the blur folder can be written on a fresh files
        // directory; the bitmap is blank because only its size matters.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void blurWallpaperIsSavedReusedAndRebuiltForANewWallpaper() throws IOException {
        lockedStart(1);
        File blur = new File(app.getFilesDir(), "blur/blurBackup.jpg");
        // The first start lock builds the blurred wallpaper, saves it under the files directory
        // and stores its file URI.
        assertEquals(Uri.fromFile(blur).toString(), PassPrefs.getBlurWallpaper(app));
        // Overwriting the saved file with a 10-pixel-wide image shows whether the next lock
        // rebuilds the blur or reuses the file: width 10 means it reused it.
        jpeg(blur, 10, 10);
        assertEquals(10, wallpaper(lockedStart(3)).getWidth());
        // Setting a new wallpaper clears the stored blur, so the next lock builds from the 30 by
        // 20 image and saves to the same path again.
        PassPrefs.setWallpaper(Uri.fromFile(jpeg(new File(app.getFilesDir(), "w.jpg"), 30, 20)).toString(), app);
        assertNull(PassPrefs.getBlurWallpaper(app));
        assertEquals(30, wallpaper(lockedStart(1)).getWidth());
        assertEquals(Uri.fromFile(blur).toString(), PassPrefs.getBlurWallpaper(app));
    }

    @Test
    public void secretSequenceResetsOnAMismatchAndStartsOverAfterACompleteMatch() {
        SequenceMatcher matcher = new SequenceMatcher();
        // This input matches the first seven characters, then has 9 where the sequence needs 8;
        // after the reset the remaining characters never hold the whole sequence, so it stays
        // incomplete.
        for (char c : "01090209803070405".toCharArray()) {
            matcher.advance(c);
        }
        assertFalse(matcher.isComplete());
        for (char c : "0109020803070405".toCharArray()) {
            matcher.advance(c);
        }
        assertTrue(matcher.isComplete());
        // Once complete, any further character starts a new match, so completion does not stick.
        matcher.advance('0');
        assertFalse(matcher.isComplete());
    }

    private static int dot(ViewGroup dots, int index) {
        // Reads the resource id a dot's image was created from, which tells a filled dot from an
        // empty one.
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pinIndicatorFillsNoMoreThanMaxAndEmptiesNoneBelowZero() {
        LinearLayout dots = new LinearLayout(app);
        PinIndicator indicator = new PinIndicator(dots);
        // Five fills, but filling stops after four dots, so the single removal below empties dot 3
        // and leaves dot 2 filled.
        for (int i = 0; i < 5; i++) {
            indicator.fillDot();
        }
        indicator.removeDot();
        assertEquals(R.drawable.circle_shape, dot(dots, 3));
        assertEquals(R.drawable.circle_shape_filled, dot(dots, 2));
        // Five removals from three filled dots stop at zero, so the next fill lands on dot 0 and
        // dot 1 stays empty.
        for (int i = 0; i < 5; i++) {
            indicator.removeDot();
        }
        indicator.fillDot();
        assertEquals(R.drawable.circle_shape_filled, dot(dots, 0));
        assertEquals(R.drawable.circle_shape, dot(dots, 1));
    }

    @Test
    public void pathKeyKeepsItsShapeOverBoundsChanges() {
        Path square = new Path();
        square.addRect(0, 0, 10, 10, Path.Direction.CW);
        KeyPadLockScreen.PathBitmapDrawable key = new KeyPadLockScreen.PathBitmapDrawable(
                Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), null, 0, square, 10, 10);
        // Two bounds changes in a row: the drawn path must match the last bounds scaled from the
        // original 10 by 10 shape, not a scaling compounded on the first resize.
        key.setBounds(0, 0, 50, 50);
        key.setBounds(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        key.draw(canvas);
        RectF drawn = new RectF();
        // Takes the first path drawn onto the canvas and measures its bounds, which must fill the
        // whole 100 by 100 area.
        shadowOf(canvas).getDrawnPath(0).computeBounds(drawn, true);
        assertEquals(new RectF(0, 0, 100, 100), drawn);
    }
}
