/*
 * Lets the user choose a picture per keypad key. A key press stores the digit and opens the system
 * image picker. onActivityResult then saves the chosen image to that key's picture file and
 * refreshes that key. The static helpers also serve PatternPictureFragment: they set up the
 * toolbar, open the picker and save the picked image.
 */
package com.zennolix.home;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolix.customview.KeyPadView;
import com.zennolix.lockscreen.PasscodeLockBase;
import com.zennolix.ui.keypad.KeyPadLockScreen;
import com.zennolix.util.DialogUtils;
import com.zennolix.util.RotatedBitmapLoader;
import com.zooinc.applock.R;

import java.io.File;

/**
 * Change picture for the picture keypad: a tap on a key picks the image that key shows.
 */
public class PasscodePictureFragment extends BaseFragment {

    /**
     * Also used by PatternPictureFragment through pickImage; neither fragment checks the request
     * code on return.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Target size handed to RotatedBitmapLoader for the saved picture.
     */
    private static final int PICTURE_SIZE = 360;

    private KeyPadLockScreen keyPad;
    /**
     * Kept across the trip to the picker, so the result can be matched to the key that was
     * pressed.
     */
    private int pickedDigit;

    public static PasscodePictureFragment newInstance() {
        return new PasscodePictureFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_passcode_picture, container, false);
    }

    @Override
    public void setupViews() {
        setupPictureToolbar(this, (Toolbar) findView(R.id.toolbar));
        ((TextView) findView(R.id.title)).setText(R.string.tap_key_to_change);

        // Wraps the keypad already inflated into this fragment's view.
        keyPad = new KeyPadLockScreen(getView());
        keyPad.setListener(new PasscodeLockBase.PasscodeListener() {
            @Override
            public void onLengthChanged(int digit) {
                // Every key press arrives here; the delete key (-1) has no picture.
                if (digit >= 0) {
                    // The digit is stored before the picker opens; onActivityResult reads it back.
                    pickedDigit = digit;
                    pickImage(PasscodePictureFragment.this);
                }
            }

            @Override
            public void onPasscodeSubmitted(String passcode) {

            }

            @Override
            public void onPasscodeRejected(String passcode) {

            }

            @Override
            public void onPasscodeChanged(String passcode) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on every result, cancelled ones included, so the key press that opened the picker
        // never stays as entered input.
        keyPad.clearInput();
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Copied into a final local for the callback; a later key press can't change which key
            // gets refreshed.
            final int digit = pickedDigit;
            savePicked(this, data, KeyPadView.pictureFile(getContext(), digit), new Runnable() {
                @Override
                public void run() {
                    // Runs after the file is saved, so the key reloads the new picture.
                    keyPad.refreshKeyPad(digit);
                }
            });
        }
    }

    static void setupPictureToolbar(final Fragment fragment, Toolbar toolbar) {
        toolbar.setTitle(fragment.getString(R.string.change_picture));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes this screen by popping the activity's fragment back stack.
                fragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Opens the system image picker; the result comes back to the fragment's onActivityResult.
     */
    static void pickImage(Fragment fragment) {
        // startActivityForResult is called on the fragment, so the result returns to the fragment
        // that called this.
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
    }

    /**
     * Loads the picked image with its EXIF rotation and saves it to target, then runs onSaved. An
     * image that can't be read leaves the old picture in place.
     */
    static void savePicked(Fragment fragment, Intent data, File target, Runnable onSaved) {
        Uri uri = data.getData();
        // Used as is for file URIs. For content URIs it is replaced by the DATA column; if the
        // cursor is null or empty, it stays the URI's path.
        String path = uri.getPath();
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = fragment.getContext().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
        // The path is decoded with its EXIF rotation applied, at the PICTURE_SIZE target.
        Bitmap bitmap = new RotatedBitmapLoader(fragment.getContext()).loadBitmap(path, PICTURE_SIZE);
        if (bitmap != null) {
            // onSaved goes to saveBitmap, so the caller's refresh runs from the save and not here.
            DialogUtils.saveBitmap(bitmap, 90, target.getPath(), onSaved);
        }
    }
}
