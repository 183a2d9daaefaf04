/*
 * Lets the user choose a photo per cell of the picture pattern. Tapping a cell stores its index
 * and opens the image picker shared with PasscodePictureFragment. onActivityResult saves the
 * chosen image under that cell's file name and asks PatternLockScreen to show it. A cancelled pick
 * changes nothing.
 */
package com.zennolix.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennolix.ui.keypad.PatternLockScreen;
import com.zooinc.applock.R;

import java.io.File;

/**
 * Change picture for the picture pattern: a tap on one cell picks the photo that cell shows.
 */
public class PatternPictureFragment extends BaseFragment {

    private PatternLockScreen photoGrid;
    /**
     * The cell index stored before the picker opens and read back in onActivityResult.
     */
    private int pickedCell;

    public static PatternPictureFragment newInstance() {
        return new PatternPictureFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_pattern_picture, container, false);
    }

    @Override
    public void setupViews() {
        PasscodePictureFragment.setupPictureToolbar(this, (Toolbar) findView(R.id.toolbar));
        ((TextView) findView(R.id.title)).setText(R.string.tap_cell_to_change);

        photoGrid = new PatternLockScreen(getView());
        photoGrid.setListener(new PatternLockScreen.PatternCellListener() {
            @Override
            public void onCellSelected(int i) {
                pickedCell = i;
                PasscodePictureFragment.pickImage(PatternPictureFragment.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no data, leaves the cell's old photo in place.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Copied into a final local so the callback refreshes the cell that was picked.
            final int cell = pickedCell;
            // The name PatternLockScreen reads the cell's photo from.
            File photo = new File(getContext().getFilesDir(), "p" + cell + ".jpg");
            PasscodePictureFragment.savePicked(this, data, photo, new Runnable() {
                @Override
                public void run() {
                    // Runs once the save has finished, so the new photo file exists when the cell
                    // reloads.
                    photoGrid.showPhoto(cell);
                }
            });
        }
    }
}
