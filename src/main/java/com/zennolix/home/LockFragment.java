/*
 * Abstract fragment base that requires each passcode change screen to supply its input view.
 */
package com.zennolix.home;

import android.support.v4.app.Fragment;

import com.zennolix.lockscreen.PasscodeLockBase;

/**
 * Superclass of the passcode change screens: each builds its own passcode input view.
 */
public abstract class LockFragment extends Fragment {

    protected abstract PasscodeLockBase createInputView();
}
