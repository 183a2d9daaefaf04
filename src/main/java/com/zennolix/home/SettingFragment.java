/*
 * Top-level settings screen. Its rows open the password and lock option screens or toggle sound,
 * vibration and the status bar icon, and each toggle flips its switch and writes the new state to
 * PassPrefs. setupRows fills the switches and the mode label from PassPrefs. A back stack listener
 * refreshes that label whenever this fragment is on top again. Turning the status bar icon on
 * takes effect at once and starts the notification service, while turning it off goes through a
 * confirmation dialog that stops the service only on OK.
 */
package com.zennolix.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennolix.util.AppUtils;
import com.zennolix.util.LockStyleRegistry;
import com.zennolix.util.Logger;
import com.zennolix.util.NotificationHelper;
import com.zennolix.lockscreen.PassPrefs;
import com.zooinc.applock.R;

public class SettingFragment extends BaseFragment {


    /**
     * Each switch is set from PassPrefs in setupRows and afterwards changes only through a tap on
     * its row or, for notifiSwitch, the dialog's OK button.
     */
    private SwitchCompat vibrateSwitch, notifiSwitch, soundSwitch;

    /**
     * The last confirmation dialog shown, which onStop dismisses.
     */
    private AlertDialog statusBarDialog;

    /**
     * Kept so onDestroyView removes the same listener that setupViews added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    private TextView passwordModeText, versionText;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void setupViews() {

        setupToolbar();
        loadAds(getView());
        setupRows();


        // On returning here, for example from SetPasswordFragment, the mode label is refreshed
        // from the stored type. Removed in onDestroyView.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {


                Fragment f = getMainFragment();

                // Refreshes only when this fragment is the main one, so the label is re-read once
                // a screen above it pops.
                if (f != null && f instanceof SettingFragment) {
                    updatePasswordModeText();
                }
            }
        };
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

    }

    private void setupRows() {
        versionText = (TextView) findView(R.id.tvVersion);

        versionText.setText("1.2.3");

        findView(R.id.viewSetPass).setOnClickListener(this);
        findView(R.id.viewLockOption).setOnClickListener(this);
        findView(R.id.viewSoundWhenTouch).setOnClickListener(this);
        findView(R.id.viewVibrateWhenTouch).setOnClickListener(this);
        findView(R.id.viewNotifi).setOnClickListener(this);
        findView(R.id.viewVersion).setOnClickListener(this);

        passwordModeText = (TextView) findView(R.id.tvModePass);

        vibrateSwitch = (SwitchCompat) findView(R.id.scVibrate);
        notifiSwitch = (SwitchCompat) findView(R.id.scNotifi);

        soundSwitch = (SwitchCompat) findView(R.id.scSound);

        boolean isVibrate = PassPrefs.getVibrateTouch(getContext());
        boolean isSound = PassPrefs.getSoundTouch(getContext());

        // These values only set the switches here and are not written back.
        boolean isShowIcon = PassPrefs.getIconInStatusBar(getContext());

        vibrateSwitch.setChecked(isVibrate);
        soundSwitch.setChecked(isSound);
        notifiSwitch.setChecked(isShowIcon);

        updatePasswordModeText();
    }


    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);

        Logger.log("TOOOOLLL Setting " + toolbar);
        toolbar.inflateMenu(R.menu.menu_setting);

        toolbar.setTitle(getString(R.string.setting));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_more_app:
                        AppUtils.showMoreApps(getActivity().getSupportFragmentManager());
                        break;
                }
                return false;
            }
        });

    }


    private void updatePasswordModeText() {
        // Any type other than the passcode type is shown as pattern.
        if (PassPrefs.getType(getContext()) == LockStyleRegistry.PASSCODE_TYPE) {
            passwordModeText.setText(getString(R.string.passcode));
        } else {
            passwordModeText.setText(getString(R.string.pattern));
        }
    }


    private void loadAds(View view) {
        final AdView adView = view.findViewById(R.id.adView);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        adView.loadAd(new AdRequest.Builder().build());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {

            case R.id.viewSetPass:

                addFragment(SetPasswordFragment.newInstance(), true);
                break;

            case R.id.viewLockOption:
                addFragment(RelockTimeoutFragment.newInstance(), true);
                break;

            case R.id.viewSoundWhenTouch:
                // The switch is flipped first and its new value is the one saved, so the stored
                // flag always follows the switch.
                soundSwitch.setChecked(!soundSwitch.isChecked());
                PassPrefs.setSoundTouch(soundSwitch.isChecked(), getContext());
                break;

            case R.id.viewVibrateWhenTouch:
                vibrateSwitch.setChecked(!vibrateSwitch.isChecked());
                PassPrefs.setVibrateTouch(vibrateSwitch.isChecked(), getContext());
                break;

            case R.id.viewNotifi:

                // A checked switch means the icon is on, so the tap asks for confirmation before
                // turning it off. An unchecked switch is turned on straight away with no dialog.
                if (notifiSwitch.isChecked()) {
                    showStatusBarDialog();
                } else {
                    notifiSwitch.setChecked(true);
                    PassPrefs.setIconInStatusBar(true, getContext());

                    NotificationHelper.startNotificationService(getContext());
                }

                break;
        }
    }


    public void showStatusBarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog cannot be cancelled by touch or back, so only Cancel or OK closes it, and
        // Cancel leaves the switch, the stored flag and the service as they were.
        statusBarDialog = builder.setCancelable(false).setMessage(R.string.turn_off_status_bar)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On OK the switch is unchecked, false is saved and the notification service is
                // stopped.
                notifiSwitch.setChecked(false);
                PassPrefs.setIconInStatusBar(false, getContext());

                NotificationHelper.stopNotificationService(getContext());
            }
        }).show();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The field is null until the dialog is first shown, and dismissing here keeps it from
        // staying up after the fragment stops.
        if (statusBarDialog != null) {
            statusBarDialog.dismiss();
        }
    }
}
