/*
 * Reuses ChangePictureFragment's passcode flow and layout but supplies a NumericKeyPadScreen as
 * the input. It keeps its own back flag and toolbar reference, and applies back navigation itself
 * once the parent's onViewCreated has built the screen.
 */
package com.zennolix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zooinc.applock.R;

import com.zennolix.lockscreen.PasscodeLockBase;
import com.zennolix.ui.lockscreen.NumericKeyPadScreen;
import com.zennolix.util.Logger;

public class ChangePasscodeIphoneFragment extends ChangePictureFragment {
    private Toolbar iphoneToolbar;
    private boolean showIphoneBack;
    /**
     * Only showIphoneBack is set. The parent's showBack stays false, so the parent skips back
     * navigation and this class applies it.
     */
    public static ChangePasscodeIphoneFragment newIphoneInstance(boolean showBack) {
        ChangePasscodeIphoneFragment fragment = new ChangePasscodeIphoneFragment();
        // Held only in a field, not in arguments, so an instance the system recreates starts with
        // false.
        fragment.showIphoneBack = showBack;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_passcode_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent builds the passcode flow here, calling the createInputView override below.
        super.onViewCreated(view, savedInstanceState);
        iphoneToolbar = view.findViewById(R.id.toolbar);
        iphoneToolbar.setTitle(getString(R.string.set_password));
        Logger.log("CHANGEEEEEEEEEEE PasscodeIphone " + showIphoneBack);
        if (showIphoneBack){
            setupBackNavigation();
        }
    }

    @Override
    public void setupBackNavigation() {
        // If the parent's onViewCreated calls this override, iphoneToolbar is not yet assigned, so
        // the null check turns that call into a no-op.
        if (iphoneToolbar != null) {
            iphoneToolbar.setTitle(getString(R.string.change_pass));
            iphoneToolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
            iphoneToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    protected PasscodeLockBase createInputView() {
        return new NumericKeyPadScreen(getView());
    }
}
