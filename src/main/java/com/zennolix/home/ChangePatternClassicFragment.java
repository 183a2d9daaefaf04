/*
 * Changes the pattern in the classic style: it inflates the classic layout and gives
 * ChangePatternBaseFragment a WallpaperLockScreen built over that view, leaving the step flow to
 * the base class.
 */
package com.zennolix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zooinc.applock.R;

import com.zennolix.lockscreen.PatternLockBase;
import com.zennolix.ui.lockscreen.WallpaperLockScreen;

public class ChangePatternClassicFragment extends ChangePatternBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_pattern_classic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected PatternLockBase createPatternView() {
        // Called from the base onViewCreated, when getView() already returns the layout inflated
        // above.
        return new WallpaperLockScreen(getView());
    }
}
