/*
 * Shows the unlock screen. setupViews, run by BaseFragment once the view exists, reads the lock
 * type and style from PassPrefs. It inflates the matching pattern or passcode layout into
 * viewContent and loads the stored secret into the input, which then judges each entry. A correct
 * entry goes through onInputVerified, which in MODE_DEFAULT pops the activity's back stack and
 * calls listener.onUnlocked; a wrong one shows a toast. The listener gets onReady once the input
 * view is in place.
 */
package com.zennolix.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zooinc.applock.R;

import com.zennolix.customview.CustomToast;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.PasscodeLockBase;
import com.zennolix.lockscreen.PatternLockBase;
import com.zennolix.ui.lockscreen.NumericKeyPadScreen;
import com.zennolix.ui.lockscreen.PassCodeScreen;
import com.zennolix.ui.lockscreen.WallpaperLockScreen;
import com.zennolix.ui.keypad.KeyPadLockScreen;
import com.zennolix.ui.keypad.PatternLockScreen;
import com.zennolix.util.DialogUtils;
import com.zennolix.util.LockStyleRegistry;
import com.zennolix.util.Logger;

import locker.android.lockpattern.widget.LockPatternView;

public class StartAppFragment extends BaseFragment {

    public static final int MODE_DEFAULT = 0;

    private Toolbar toolbar;
    private FrameLayout contentFrame;
    private LayoutInflater inflater;

    private View layoutView;
    private View currentView;

    private PatternLockBase patternInput;
    private PasscodeLockBase passcodeInput;

    private Listener listener;
    private int mode;
    private int result;
    private int inputStyle;

    /**
     * mode and listener live only in fields, not in the arguments bundle. An instance that the
     * system recreates has MODE_DEFAULT and takes its host activity as listener (onAttach).
     */
    public static StartAppFragment newInstance(int mode, Listener listener) {
        StartAppFragment fragment = new StartAppFragment();
        fragment.mode = mode;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener passed to newInstance wins. The context is used only when none was given and
        // it implements Listener.
        if (listener == null && context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_app, container, false);
    }

    @Override
    public void setupViews() {
        toolbar = (Toolbar) findView(R.id.toolbar);
        // Emptied and hidden, so this screen shows no toolbar.
        toolbar.removeAllViews();
        toolbar.setVisibility(View.GONE);

        inflater = LayoutInflater.from(getContext());
        contentFrame = (FrameLayout) findView(R.id.viewContent);

        // 10: passcode lock, 20: pattern lock
        switch (PassPrefs.getType(getContext())) {
            case LockStyleRegistry.PASSCODE_TYPE:
                inputStyle = PassPrefs.getStylePasscode(getContext());
                setupPasscodeView();
                break;

            case LockStyleRegistry.PATTERN_TYPE:
                inputStyle = PassPrefs.getStylePattern(getContext());
                setupPatternView();
                break;

            default:
                break;
        }
        // currentView is the layoutView set by whichever setup method ran above.
        contentFrame.addView(currentView);

        // onReady is sent only after the input view has been added to the content frame.
        if (listener != null) {
            listener.onReady();
        }
    }

    private void setupPatternView() {

        switch (inputStyle) {
            case LockStyleRegistry.PATTERN_CLASSIC:
                // Inflated with no parent, so the root's own layout parameters are not applied;
                // addView below gives it the frame's default parameters.
                layoutView = inflater.inflate(R.layout.core_pattern_layout_classic, null);
                patternInput = new WallpaperLockScreen(layoutView, true);
                break;

            case LockStyleRegistry.PATTERN_MODERN:
                layoutView = inflater.inflate(R.layout.core_pattern_layout_modern, null);
                patternInput = new PatternLockScreen(layoutView, true);
                break;

            default:
                break;
        }

        // The stored pattern becomes the one each drawing is judged against, which decides which
        // of the two listener calls below fires.
        patternInput.setSavedPattern(PassPrefs.getPattern(getContext()));
        patternInput.setListener(new PatternLockBase.PatternListener() {

            @Override
            public void onCorrectPattern(LockPatternView pattern) {
                onInputVerified();
            }

            @Override
            public void onWrongPattern(LockPatternView pattern) {
                // A wrong drawing leaves this screen in place and only shows a toast.
                DialogUtils.dismissDialog(getContext());
                CustomToast.showToast(getContext(), getString(R.string.incorrect_pass));
            }
        });
        currentView = layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("VIEWW onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.log("VIEWW STOP");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("VIEWW onDestroy");
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    private void setupPasscodeView() {

        switch (inputStyle) {
            case LockStyleRegistry.PASSCODE_CLASSIC:
                //Passcode
                layoutView = inflater.inflate(R.layout.core_passcode_layout_classic, null);
                passcodeInput = new PassCodeScreen(layoutView, true);
                break;

            case LockStyleRegistry.PASSCODE_MODERN:
                layoutView = inflater.inflate(R.layout.core_passcode_layout, null);
                passcodeInput = new KeyPadLockScreen(layoutView, true);
                break;

            case LockStyleRegistry.PASSCODE_IPHONE:
                // Uses the same layout as the modern style but drives it with NumericKeyPadScreen.
                layoutView = inflater.inflate(R.layout.core_passcode_layout, null);
                passcodeInput = new NumericKeyPadScreen(layoutView, true);
                break;

            default:
                break;
        }

        // The stored passcode is what the input checks each entry against, which leads to either
        // onPasscodeSubmitted or onPasscodeRejected.
        passcodeInput.setPasscode(PassPrefs.getPasscode(getContext()));
        passcodeInput.setListener(new PasscodeLockBase.PasscodeListener() {

            @Override
            public void onLengthChanged(int passcodeLength) {

            }

            @Override
            public void onPasscodeSubmitted(String passcode) {
                onInputVerified();
            }

            @Override
            public void onPasscodeRejected(String passcode) {
                DialogUtils.dismissDialog(getContext());
                CustomToast.showToast(getContext(), getString(R.string.incorrect_pass));
            }

            @Override
            public void onPasscodeChanged(String passcode) {

            }
        });
        currentView = layoutView;
    }

    private void onInputVerified() {
        // Only MODE_DEFAULT acts; any other mode keeps the screen and does not notify the
        // listener.
        switch (mode) {
            case MODE_DEFAULT:
                // Pops the most recent entry on the activity's back stack. getActivity() is null
                // once the fragment is detached, and the check skips the pop in that case.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                // The listener is told after the pop has been requested.
                if (listener != null) {
                    listener.onUnlocked();
                }
                break;

            default:
                break;
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * onReady fires once setupViews has added the input view; onUnlocked fires after a correct
     * entry in MODE_DEFAULT.
     */
    public interface Listener {
        void onUnlocked();

        void onReady();
    }
}
