/*
 * Provides the base for the pattern-changing screens. onViewCreated asks the subclass for a
 * PatternLockBase over the inflated view and sets up the toolbar. Each drawing is then routed into
 * processPattern as a string, together with whether the input judged it correct. The step starts
 * at STEP_OLD with the stored pattern as the one to match, or at STEP_NEW when none is stored.
 * processPattern then changes the saved pattern held by the input, so the same correct/wrong
 * signal first checks the old pattern and later the confirmation, with the result going to
 * PassPrefs and the callback.
 */
package com.zennolix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zooinc.applock.R;

import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.lockscreen.PatternLockBase;
import com.zennolix.util.DialogUtils;
import com.zennolix.util.Logger;

import locker.android.lockpattern.widget.LockPatternUtils;
import locker.android.lockpattern.widget.LockPatternView;

public abstract class ChangePatternBaseFragment extends Fragment {

    protected static final int STEP_OLD = 1;
    protected static final int STEP_NEW = 2;
    protected static final int STEP_CONFIRM = 3;

    private TextView titleView;
    protected PatternLockBase patternInput;

    protected PatternCallback callback;
    protected int step;
    private boolean showBack;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come first, because the listener and setSavedPattern below use patternInput;
        // subclasses build it over getView(), which is already set here.
        patternInput = createPatternView();
        setupToolbar();

        titleView = getView().findViewById(R.id.title);
        patternInput.setListener(new PatternLockBase.PatternListener() {

            @Override
            public void onCorrectPattern(LockPatternView pattern) {
                // The drawing is turned by LockPatternUtils.patternToString into the string form
                // that processPattern passes on and stores.
                String newPattern = LockPatternUtils.patternToString(pattern.getPattern());
                processPattern(newPattern, true);
            }

            @Override
            public void onWrongPattern(LockPatternView pattern) {
                String newPattern = LockPatternUtils.patternToString(pattern.getPattern());
                processPattern(newPattern, false);
            }
        });

        if (PassPrefs.getPattern(getActivity()) == null) {
            step = STEP_NEW;
        } else {
            step = STEP_OLD;
            // The input judges later drawings against this value, so onCorrectPattern during
            // STEP_OLD means the old pattern was drawn.
            patternInput.setSavedPattern(PassPrefs.getPattern(getActivity()));
        }
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("onDestroy");
        if (callback != null) {
            callback.onPatternSet(null);
        }
        // patternInput is created only in onViewCreated, so it is null if the view was never
        // created.
        if (patternInput != null) {
            patternInput.releaseWallpaper();
        }
    }

    private void setupToolbar() {
        // The host must be an AppCompatActivity, because this toolbar becomes its support action
        // bar.
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.set_passwd);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        Logger.log("CHANGEEEEEEEEEEE Pattern " + showBack);
        // setShowBack must be called before the view is created to take effect here. It only
        // changes the title; the back icon and its handler are set in every case.
        if (showBack) {
            toolbar.setTitle(getString(R.string.change_pass));
        }
    }

    public boolean isShowBack() {
        return showBack;
    }

    public void setShowBack(boolean showBack) {
        this.showBack = showBack;
    }

    /**
     * check is the input's verdict against its saved pattern, not a comparison made in this
     * method.
     */
    protected void processPattern(String pattern, boolean check) {
        if (!check) {
            DialogUtils.dismissDialog(getActivity());
            Logger.log("DAYYYYY " );
        }
        switch (step) {
            case STEP_OLD:
                if (check) {
                    setStep(STEP_NEW);
                    // Drops the old pattern from the input before the new one is drawn.
                    patternInput.setSavedPattern(null);
                } else {
                    DialogUtils.showDialog(getActivity(), R.string.error_old_passcode);
                }
                break;

            case STEP_NEW:
                // Both verdicts are accepted in this step. The drawing becomes the saved pattern,
                // so a correct verdict in STEP_CONFIRM means the second drawing matched the first.
                patternInput.setSavedPattern(pattern);
                setStep(STEP_CONFIRM);
                break;

            case STEP_CONFIRM:
                if (check) {
                    PassPrefs.setPattern(pattern, getActivity());
                    DialogUtils.showDialog(getActivity(), R.string.msg_change_passcode_successfully);
                    getFragmentManager().popBackStack();
                    if (callback != null) {
                        callback.onPatternSet(pattern);
                        // Cleared so that onDestroy does not report null after this success.
                        callback = null;
                    }
                } else {
                    DialogUtils.showDialog(getActivity(), R.string.error_new_passcode_not_match);
                    // The first new drawing stays saved in the input until the next drawing in
                    // STEP_NEW overwrites it.
                    setStep(STEP_NEW);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Changes only the step and the title; the drawn input is not cleared here.
     */
    protected void setStep(int step) {
        this.step = step;
        updateTitle();
    }

    protected void updateTitle() {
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

    public void setCallback(PatternCallback callback) {
        this.callback = callback;
    }

    protected abstract PatternLockBase createPatternView();

    public interface PatternCallback {

        void onPatternSet(String pattern);
    }
}
