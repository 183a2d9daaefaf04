/*
 * Lets the user set or change the passcode with a PassCodeView. Each time the field reaches
 * passcodeLength characters, processPasscode takes the entry and advances the step held in
 * BasePasscodeFragment. With a stored passcode the flow is old, new, confirm; with none it is new,
 * confirm. A confirmed passcode is saved to PassPrefs, the fragment pops itself off the back stack
 * and the callback receives the value. onStepChanged clears the field and updates the title at
 * each move.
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
import com.zennolix.ui.lockscreen.PassCodeScreen;
import com.zennolix.util.DialogUtils;
import com.zennolix.util.Logger;

import in.arjsna.passcodeview.PassCodeView;

public class ChangePasscodeFragment extends BasePasscodeFragment {

    private PassCodeView passcodeView;
    private TextView titleView;
    private Toolbar toolbar;
    private boolean showBack;

    public static ChangePasscodeFragment newInstance(boolean showBack) {
        ChangePasscodeFragment fragment = new ChangePasscodeFragment();
        // Kept in the arguments, so a fragment that the system recreates has it too.
        Bundle args = new Bundle();
        args.putBoolean("show_back", showBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_passcode, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read after super, from the arguments that newInstance writes; a fragment created without
        // arguments gets false.
        showBack = getArguments() != null && getArguments().getBoolean("show_back");

        titleView = view.findViewById(R.id.title);
        passcodeView = view.findViewById(R.id.passcode_view);
        passcodeView.setOnTextChangeListener(new PassCodeView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Acts only at exactly passcodeLength (4) characters, so a partial entry is never
                // checked.
                if (text.length() == passcodeLength){
                    processPasscode(text);
                }
            }
        });
        // The super call above has already chosen the starting step, so the title matches it.
        updateTitle();
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.set_password));
        // When back navigation is shown, the title just set is replaced by change_pass.
        if (showBack){
            setupBackNavigation();
        }
        Logger.log("CLASSSSSSS init");
    }

    public void setupBackNavigation() {
        // Does nothing if called before onViewCreated has found the toolbar.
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

    /**
     * Entries are compared after trim(), while the STEP_NEW value is kept as typed and the confirm
     * step saves the raw entry.
     */
    private void processPasscode(String passcode) {
        switch (step) {
            case STEP_OLD:
                String oldPasscode = PassPrefs.getPasscode(getActivity());
                // A wrong old passcode keeps the step at STEP_OLD and only clears the field.
                if (passcode.trim().equals(oldPasscode)) {
                    onStepChanged(STEP_NEW);
                } else {
                    DialogUtils.dismissDialog(getActivity());
                    DialogUtils.showDialog(getActivity(), getString(R.string.error_old_passcode));
                    passcodeView.clearText();
                }
                break;

            case STEP_NEW:
                newPasscode = passcode;
                onStepChanged(STEP_CONFIRM);
                break;

            case STEP_CONFIRM:
                // For example, entering 1234 and then 1243 fails and returns to STEP_NEW, so both
                // entries must be typed again; entering 1234 twice saves it.
                if (passcode.trim().equals(newPasscode)) {
                    PassPrefs.setPasscode(passcode, getActivity());
                    DialogUtils.showDialog(getActivity(), getString(R.string.msg_change_passcode_successfully));
                    getFragmentManager().popBackStack();
                    if (callback != null) {
                        callback.onPasscodeChanged(passcode);
                        // Cleared so that onDestroy, which follows the pop, does not report null
                        // after the value just delivered.
                        callback = null;
                    }
                } else {
                    DialogUtils.dismissDialog(getActivity());
                    DialogUtils.showDialog(getActivity(), getString(R.string.error_new_passcode_not_match));
                    onStepChanged(STEP_NEW);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStepChanged(int step) {
        this.step = step;
        passcodeView.clearText();
        updateTitle();
    }

    @Override
    protected PasscodeLockBase createInputView() {
        // getView() is the root inflated in onCreateView, so this is only valid after that
        // returns.
        return new PassCodeScreen(getView());
    }

}
