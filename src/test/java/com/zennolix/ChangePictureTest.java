/*
 * Drives Change picture in the app. openChangePicture stores a style-2 lock, unlocks the start
 * lock and opens the screen through the settings menu. Each test picks a key or cell and answers
 * the image picker with a generated JPEG. It then checks the file saved in app storage and the
 * picture shown, read from private view fields, and a fresh activity start shows the same picture
 * again. The last test checks RotatedBitmapLoader's scaling and EXIF turning on its own.
 */
package com.zennolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.zennolix.customview.KeyPadView;
import com.zennolix.customview.PatternPhotoView;
import com.zennolix.home.PasscodePictureFragment;
import com.zennolix.home.PatternPictureFragment;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.util.RotatedBitmapLoader;
import com.zooinc.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Change picture: picked photos become the picture keypad's keys and the picture pattern's cells.
 * The photos picked here are 2:1, the default pictures square, so a shown picture's aspect tells
 * which it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePictureTest {

    /** Stores a style-2 lock of the type, starts the app, unlocks it and opens Change picture. */
    private static MainActivity openChangePicture(int type) {
        // Marks first-run setup done, so the app opens on its start lock.
        PassPrefs.setSettingPassFirst(true, RuntimeEnvironment.getApplication());
        PassPrefs.setType(type, RuntimeEnvironment.getApplication());
        // Both secrets are stored, so either lock type can be opened.
        PassPrefs.setPasscode("1234", RuntimeEnvironment.getApplication());
        PassPrefs.setPattern("012", RuntimeEnvironment.getApplication());
        MainActivity activity = MainActivityTest.start();
        View lock = MainActivityTest.top(activity).getView();
        // Type 10 is the picture keypad, opened by key presses; type 20 is the picture pattern,
        // drawn through cells 0, 1, 2 as in the stored "012".
        if (type == 10) {
            Ui.press(lock, "1234");
        } else {
            Ui.draw((PatternPhotoView) lock.findViewById(R.id.pattern_view), 0, 1, 2);
        }
        Ui.idleFor(500);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Ui.idle();
        MainActivityTest.top(activity).getView().findViewById(R.id.viewSetPass).performClick();
        Ui.idle();
        MainActivityTest.top(activity).getView().findViewById(R.id.viewChangePicture).performClick();
        Ui.idle();
        return activity;
    }

    /** A w x h JPEG with the EXIF orientation given (0: no tag). */
    private static File jpeg(int w, int h, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A solid colour, so only the size and the EXIF tag matter.
        bitmap.eraseColor(Color.RED);
        // Named by orientation, so each case writes its own file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + orientation + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tag is added afterwards, as an edit of the finished JPEG file.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Answers the image picker the screen opened with the file, as the system would. */
    private static void pick(Activity activity, File file) {
        // The picker intent the screen launched for a result; it must be ACTION_PICK.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // RESULT_OK with a file URI, as a picker returns the chosen image.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Ui.idle();
    }

    /** Width / height of the bitmap a round picture drawable shows. */
    private static float aspect(Object circleDrawable) {
        // imageRect is private, so it is read by reflection; its width-to-height ratio is the
        // shown bitmap's aspect.
        RectF image = ReflectionHelpers.getField(circleDrawable, "imageRect");
        return image.width() / image.height();
    }

    private static Object[] cellPhotos(MainActivity activity) {
        // The pattern view's private array of cell pictures, indexed by cell.
        return ReflectionHelpers.getField(activity.findViewById(R.id.pattern_view), "photos");
    }

    @Test
    public void pickedPhotoBecomesKeyPicture() throws Exception {
        MainActivity activity = openChangePicture(10);
        View screen = MainActivityTest.top(activity).getView();
        assertTrue(MainActivityTest.top(activity) instanceof PasscodePictureFragment);
        // Pressing key 5 chooses which key's picture changes.
        Ui.press(screen, "5");
        pick(activity, jpeg(400, 200, 0));

        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(KeyPadView.pictureFile(activity, 5).getPath(), saved);
        // The 400x200 photo is stored at 720x360: larger, with its 2:1 aspect kept.
        assertEquals(720, saved.outWidth);
        assertEquals(360, saved.outHeight);
        assertEquals(2f, aspect(((ImageView) screen.findViewWithTag(5)).getDrawable()), 0.01f);
        // Key 4 still has its square default.
        assertEquals(1f, aspect(((ImageView) screen.findViewWithTag(4)).getDrawable()), 0.01f);

        // A new start reads the saved file back onto the start lock.
        View lock = MainActivityTest.top(MainActivityTest.start()).getView();
        assertEquals(2f, aspect(((ImageView) lock.findViewWithTag(5)).getDrawable()), 0.01f);
    }

    @Test
    public void pickedPhotoBecomesPatternCell() throws Exception {
        MainActivity activity = openChangePicture(20);
        assertTrue(MainActivityTest.top(activity) instanceof PatternPictureFragment);
        // Touching cell 4 chooses which cell's picture changes.
        Ui.draw((PatternPhotoView) activity.findViewById(R.id.pattern_view), 4);
        pick(activity, jpeg(400, 200, 0));

        // Stored in app files as p plus the cell index.
        assertTrue(new File(activity.getFilesDir(), "p4.jpg").exists());
        assertEquals(2f, aspect(cellPhotos(activity)[4]), 0.01f);
        assertEquals(1f, aspect(cellPhotos(activity)[3]), 0.01f);
        // A new start reloads it for cell 4.
        assertEquals(2f, aspect(cellPhotos(MainActivityTest.start())[4]), 0.01f);
    }

    @Test
    public void unreadablePickKeepsOldPicture() throws Exception {
        MainActivity activity = openChangePicture(20);
        Object old = cellPhotos(activity)[4];
        Ui.draw((PatternPhotoView) activity.findViewById(R.id.pattern_view), 4);
        // The file was never created, so there is nothing to decode.
        pick(activity, new File(activity.getCacheDir(), "gone.jpg"));

        // Nothing is written, and cell 4 keeps the same picture object.
        assertFalse(new File(activity.getFilesDir(), "p4.jpg").exists());
        assertSame(old, cellPhotos(activity)[4]);
    }

    @Test
    public void loaderScalesToHeightAndTurnsByExif() throws Exception {
        // EXIF orientation -> {width, height} of a 400x200 photo loaded at maxSize 100.
        int[][] cases = {{0, 200, 100}, {6, 100, 200}, {3, 200, 100}, {8, 100, 200}};
        // Worked case: a 400x200 photo at maxSize 100 scales by height to 200x100; orientation 6
        // or 8 turns it a quarter to 100x200, while 3 turns it half and keeps 200x100.
        for (int[] c : cases) {
            Bitmap bitmap = new RotatedBitmapLoader(RuntimeEnvironment.getApplication())
                    .loadBitmap(jpeg(400, 200, c[0]).getPath(), 100);
            assertEquals("orientation " + c[0], c[1], bitmap.getWidth());
            assertEquals("orientation " + c[0], c[2], bitmap.getHeight());
        }
    }
}
