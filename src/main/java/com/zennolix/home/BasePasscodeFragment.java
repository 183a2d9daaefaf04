/*
 * Holds the state shared by the passcode-changing screens. onViewCreated starts the flow at
 * STEP_OLD when a passcode is already stored, or at STEP_NEW when none is, and fixes the entry
 * length at 4. Subclasses move between the STEP_ constants through onStepChanged and keep the
 * first new entry in newPasscode until it is confirmed.
 */
package com.zennolix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.zennolix.lockscreen.PassPrefs;

public abstract class BasePasscodeFragment extends LockFragment {

    protected static final int STEP_OLD = 1;
    protected static final int STEP_NEW = 2;
    protected static final int STEP_CONFIRM = 3;

    protected int step;
    protected int passcodeLength;
    protected String newPasscode;
    protected PasscodeCallback callback;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (PassPrefs.getPasscode(getActivity()) == null) {
            step = STEP_NEW;
        } else {
            step = STEP_OLD;
        }

        passcodeLength = 4;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("onDestroy");
        // Subclasses set callback to null after reporting a saved passcode, so null reaches the
        // callback here only when the screen closes without one.
        if (callback != null) {
            callback.onPasscodeChanged(null);
        }
    }

    protected abstract void onStepChanged(int step);

    public void setCallback(PasscodeCallback callback) {
        this.callback = callback;
    }

    public interface PasscodeCallback {

        void onPasscodeChanged(String passcode);
    }
}
