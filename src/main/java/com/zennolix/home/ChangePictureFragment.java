/*
 * Runs the passcode-changing flow on a KeyPadLockScreen. Of the input's listener calls, only
 * onPasscodeChanged has an effect, and it hands the entry to processPasscode. That method follows
 * the step chosen by BasePasscodeFragment: old, new, confirm, or new, confirm when nothing is
 * stored. A confirmed value is saved to PassPrefs, the fragment is popped and the value goes to
 * the callback. onStepChanged clears the keypad and updates the title at every move.
 */
package com.zennolix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zooinc.applock.R;

import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.PasscodeLockBase;
import com.zennolix.ui.keypad.KeyPadLockScreen;
import com.zennolix.util.DialogUtils;
import com.zennolix.util.Logger;

public class ChangePictureFragment extends BasePasscodeFragment {

    private static final long ANIMATION_DELAY_MS = 200;

    private TextView titleView;
    private KeyPadLockScreen inputView;
    private StringBuilder inputBuffer;
    private Toolbar toolbar;
    private boolean showBack;

    public ChangePictureFragment() {
        inputBuffer = new StringBuilder();
    }

    public static ChangePictureFragment newPictureInstance(boolean showBack) {
        ChangePictureFragment fragment = new ChangePictureFragment();
        // Stored only in a field, not in arguments, so a recreated instance has false.
        fragment.showBack = showBack;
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
        // The super call sets step before updateTitle uses it at the end of this method.
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.set_password));
        Logger.log("CHANGEEEEEEEEEEE Picture " + showBack);
        if (showBack){
            setupBackNavigation();
        }

        titleView = view.findViewById(R.id.title);

        // Create passcode input view
        inputView = (KeyPadLockScreen) createInputView();
        // createInputView can be overridden, and its result is cast to KeyPadLockScreen just
        // above, so an override has to return that type or a subclass of it.
        inputView.setListener(new PasscodeLockBase.PasscodeListener() {

            @Override
            public void onLengthChanged(int passcodeLength) {

            }

            @Override
            public void onPasscodeSubmitted(String passcode) {

            }

            @Override
            public void onPasscodeRejected(String passcode) {

            }

            // Only this event drives the flow; the submitted, rejected and length events do
            // nothing.
            @Override
            public void onPasscodeChanged(String passcode) {
                processPasscode(passcode);
            }
        });
        updateTitle();

    }
    public void setupBackNavigation() {
        Logger.log("TOOOLLBARR " + toolbar);
        // A call made before onViewCreated has found the toolbar does nothing.
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.change_pass));
            toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    protected PasscodeLockBase createInputView() {
        return new KeyPadLockScreen(getView());
    }

    @Override
    protected void onStepChanged(int step) {
        this.step = step;
        // Clears the keypad so the next step starts from an empty entry.
        inputView.clearInput();
        updateTitle();
    }

    private void processPasscode(String passcode) {
        inputBuffer = new StringBuilder();
        switch (step) {
            case STEP_OLD:
                String oldPasscode = PassPrefs.getPasscode(getActivity());
                // A wrong old passcode keeps the step at STEP_OLD and only clears the keypad.
                if (passcode.trim().equals(oldPasscode)) {
                    onStepChanged(STEP_NEW);
                } else {
                    DialogUtils.dismissDialog(getActivity());
                    DialogUtils.showDialog(getActivity(), R.string.error_old_passcode);
                    inputView.clearInput();
                }
                break;

            case STEP_NEW:
                newPasscode = passcode;
                onStepChanged(STEP_CONFIRM);
                break;

            case STEP_CONFIRM:
                // Compared after trim(). A mismatch, such as 1234 followed by 1243, sends the flow
                // back to STEP_NEW.
                if (passcode.trim().equals(newPasscode)) {
                    PassPrefs.setPasscode(passcode, getActivity());
                    // Unlike ChangePasscodeFragment, this pops the fragment and notifies the
                    // callback before it shows the success dialog.
                    getFragmentManager().popBackStack();
                    if (callback != null) {
                        callback.onPasscodeChanged(passcode);
                        // Cleared so the onDestroy in BasePasscodeFragment does not follow up with
                        // null.
                        callback = null;
                    }
                    DialogUtils.showDialog(getActivity(), R.string.msg_change_passcode_successfully);
                } else {
                    DialogUtils.dismissDialog(getActivity());
                    DialogUtils.showDialog(getActivity(), R.string.error_new_passcode_not_match);
                    onStepChanged(STEP_NEW);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Needs titleView, so it only runs after onViewCreated has found it.
     */
    private void updateTitle() {
        switch (step) {
            case STEP_OLD:
                titleView.setText(R.string.text_07);
                break;

            case STEP_NEW:
                titleView.setText(R.string.text_05);
                break;

            case STEP_CONFIRM:
                titleView.setText(R.string.text_06);
                break;

            default:
                break;
        }
    }

}
