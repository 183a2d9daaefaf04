/*
 * Settings screen for the unlock method. It shows whether a passcode or a pattern is stored,
 * switches between the two, and opens screens to change the secret, its style or its picture. All
 * of this state lives in PassPrefs. updatePasswordLabel, updatePictureTint and
 * updateChangePasswordIcon re-read it in setupRows and again whenever this fragment is back on top
 * of the back stack. Switching mode clears the new mode's stored secret and opens its setup
 * screen, and the new type and style are written only when that screen's callback gets a non-null
 * result. A banner ad and a native ad load alongside.
 */
package com.zennolix.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.zennolix.util.AppUtils;
import com.zennolix.util.LockStyleRegistry;
import com.zennolix.util.Logger;
import com.zennolix.lockscreen.PassPrefs;
import com.zooinc.applock.R;

import java.util.List;

public class SetPasswordFragment extends BaseFragment {

    private TextView passwordStyleText, changePictureText;
    private AppCompatImageView changePictureIcon, changePasswordIcon;
    private View changePictureView;
    private View displayPatternView;
    private SwitchCompat displayPatternSwitch;

    /**
     * pictureStyle is scratch space for a style read during a click. passwordMode is the mode last
     * selected on this screen and is passed to the style screen, so it can differ from the stored
     * type while a setup screen is open.
     */
    private int pictureStyle, passwordMode;

    private AppCompatImageView modernIcon, classicIcon;
    private View passwordOptionView;

    /**
     * Kept in a field so onDestroyView removes the same instance that setupRows added.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    public static SetPasswordFragment newInstance() {
        return new SetPasswordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_password, container, false);
    }

    @Override
    public void setupViews() {

        // setupRows runs updatePasswordLabel, which sets passwordMode through selectClassicMode
        // or selectModernMode. With a stored type of 10 or 20 the mode equals the stored type, so
        // no setup screen opens here.
        setupRows();

        setupToolbar();
        loadAds(getView());
    }

    private void setupRows() {
        passwordStyleText = (TextView) findView(R.id.tvStylePass);

        changePasswordIcon = (AppCompatImageView) findView(R.id.ivChangePassword);

        findView(R.id.viewChangePass).setOnClickListener(this);
        findView(R.id.viewStylePass).setOnClickListener(this);

        displayPatternView = findView(R.id.viewDisplayPattern);

        displayPatternView.setOnClickListener(this);

        displayPatternSwitch = (SwitchCompat) findView(R.id.scDisplayPattern);
        // The switch mirrors the stored flag, and its row is visible only in pattern mode.
        displayPatternSwitch.setChecked(PassPrefs.getDisplayPattern(getContext()));

        changePictureView = findView(R.id.viewChangePicture);

        changePictureView.setOnClickListener(this);
        changePictureIcon = (AppCompatImageView) findView(R.id.ivChangePicture);
        changePictureText = (TextView) findView(R.id.tvChangePicture);

        modernIcon = (AppCompatImageView) findView(R.id.ivModern);
        classicIcon = (AppCompatImageView) findView(R.id.ivClassic);

        findView(R.id.viewModern).setOnClickListener(this);
        findView(R.id.viewClassic).setOnClickListener(this);

        updatePasswordLabel();
        updatePictureTint();

        updateChangePasswordIcon();


        // When this fragment is on top again after a back stack change, for example after a change
        // screen pops, the labels and icons are re-read from PassPrefs. Removed in onDestroyView.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment f = getMainFragment();

                // The refresh runs only when this fragment is the main one, so anything saved on
                // another screen shows once that screen pops.
                if (f != null && (f instanceof SetPasswordFragment)) {
                    updatePasswordLabel();
                    updatePictureTint();
                    updateChangePasswordIcon();
                }
            }
        };
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // The native ad is requested only while attached, and when it arrives it replaces the
        // contents of viewAds.
        if (getContext() != null) {
            final ViewGroup viewAds = (ViewGroup) findView(R.id.viewAds);

            loadNativeAd(viewAds);
        }
    }

    private void updateChangePasswordIcon() {
        // Any stored type other than the passcode type gets the pattern icon.
        if (PassPrefs.getType(getContext()) == LockStyleRegistry.PASSCODE_TYPE) {
            changePasswordIcon.setImageResource(R.drawable.ic_passscode_black);
        } else {
            changePasswordIcon.setImageResource(R.drawable.ic_change_password_pattern_black);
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
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }


    private void updatePictureTint() {

        final int type = PassPrefs.getType(getContext());
        // Uses the passcode style by default and switches to the pattern style only for the
        // pattern type.
        int style = PassPrefs.getStylePasscode(getContext());
        if (type == LockStyleRegistry.PATTERN_TYPE) {
            style = PassPrefs.getStylePattern(getContext());
        }

        // Only the two modern styles offer a picture to change, so they get the black label and
        // icon; every other style returns early with the dark ones. For example, a stored classic
        // passcode style takes the early return.
        if (style != LockStyleRegistry.PASSCODE_MODERN) {
            if (style != LockStyleRegistry.PATTERN_MODERN) {
                changePictureText.setTextColor(ContextCompat.getColor(getContext(), R.color.dark));
                changePictureIcon.setImageResource(R.drawable.ic_change_picture);
                return;
            }
        }
        changePictureText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        changePictureIcon.setImageResource(R.drawable.ic_change_picture_black);

    }

    private void updatePasswordLabel() {
        // The select call below also sets passwordMode, the row icons and the display pattern row,
        // and it opens a setup screen only when its mode differs from the stored type.
        if (PassPrefs.getType(getContext()) == LockStyleRegistry.PASSCODE_TYPE) {
            passwordStyleText.setText(getString(R.string.passcode));

            selectClassicMode();
        } else {
            passwordStyleText.setText(getString(R.string.pattern));

            selectModernMode();
        }


    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);

        toolbar.inflateMenu(R.menu.menu_setting);

        toolbar.setTitle(getString(R.string.set_password));
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow pops the fragment stack, and the back stack listener then
                // refreshes whatever screen ends up on top.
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
                // Returns false, so the item is reported as not consumed.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.viewChangePass:
                openChangePasswordFragment();
                break;

            case R.id.viewStylePass:
                Fragment fragment = getMainFragment();
                // Does not add a second style screen when one is already on top, and passes the
                // mode currently selected here.
                if (fragment == null || !(fragment instanceof PasswordStyleFragment)) {

                    addFragment(PasswordStyleFragment.newInstance(passwordMode), true);
                }

                break;

            case R.id.viewDisplayPattern:
                // Tapping anywhere on the row flips the switch, and the new state is saved at
                // once, so the switch and the stored flag stay equal.
                displayPatternSwitch.setChecked(!displayPatternSwitch.isChecked());

                PassPrefs.setDisplayPattern(displayPatternSwitch.isChecked(), getContext());
                break;

            case R.id.viewChangePicture:
                // The picture screen opens only for the modern styles, matching the tint from
                // updatePictureTint, and a tap on any other style does nothing.
                pictureStyle = PassPrefs.getStylePasscode(getContext());
                if (PassPrefs.getType(getContext()) == LockStyleRegistry.PATTERN_TYPE) {
                    pictureStyle = PassPrefs.getStylePattern(getContext());
                }
                if (pictureStyle == LockStyleRegistry.PASSCODE_MODERN || pictureStyle == LockStyleRegistry.PATTERN_MODERN) {

                    openPictureFragment();
                }
                break;
            case R.id.viewModern:
                // Choosing the mode that is already stored only updates the icons, while choosing
                // the other mode starts its setup.
                selectModernMode();
                break;

            case R.id.viewClassic:
                selectClassicMode();
                break;
        }
    }

    private void openPictureFragment() {
        Fragment f = getMainFragment();

        // Does nothing if a picture screen of either kind is already on top. Otherwise the stored
        // type decides which picture screen opens.
        if (f == null || !(f instanceof PasscodePictureFragment || f instanceof PatternPictureFragment)) {

            if (PassPrefs.getType(getContext()) == LockStyleRegistry.PASSCODE_TYPE) {
                addFragment(PasscodePictureFragment.newInstance(), true);
            } else {
                addFragment(PatternPictureFragment.newInstance(), true);
            }

        }
    }

    private void openChangePasswordFragment() {

        Fragment f = null;

        // The change screen is picked first by the stored type and then by that type's stored
        // style, and each one is created with its back button shown.
        if (PassPrefs.getType(getContext()) == LockStyleRegistry.PASSCODE_TYPE) {
            pictureStyle = PassPrefs.getStylePasscode(getContext());
            switch (pictureStyle) {
                case LockStyleRegistry.PASSCODE_CLASSIC:
                    f = ChangePasscodeFragment.newInstance(true);
                    break;
                case LockStyleRegistry.PASSCODE_MODERN:
                    f = ChangePictureFragment.newPictureInstance(true);
                    break;
                case LockStyleRegistry.PASSCODE_IPHONE:
                    f = ChangePasscodeIphoneFragment.newIphoneInstance(true);
                    break;
            }

        } else {
            pictureStyle = PassPrefs.getStylePattern(getContext());
            switch (pictureStyle) {
                case LockStyleRegistry.PATTERN_CLASSIC:

                    ChangePatternClassicFragment fragment = new ChangePatternClassicFragment();

                    fragment.setShowBack(true);
                    f = fragment;
                    break;
                case LockStyleRegistry.PATTERN_MODERN:
                    ChangePatternPictureFragment pictureFragment = new ChangePatternPictureFragment();
                    pictureFragment.setShowBack(true);
                    f = pictureFragment;
                    break;
            }

        }

        Fragment fragment = getMainFragment();
        // Adds nothing while a passcode or pattern change screen is on top, so repeated taps do
        // not stack copies.
        if (fragment == null || !((fragment instanceof BasePasscodeFragment) || fragment instanceof ChangePatternBaseFragment)) {
            addFragment(f, true);
        }

    }

    private void selectModernMode() {
        // passwordMode is set before the comparison, so the style screen gets this mode even if
        // the setup that follows is abandoned.
        passwordMode = LockStyleRegistry.PATTERN_TYPE;

        if (passwordMode != PassPrefs.getType(getContext())) {
            openUnlockFragment(PassPrefs.getStylePattern(getContext()));

        }

        // The display pattern row only applies to pattern mode, and selectClassicMode hides it
        // again.
        displayPatternView.setVisibility(View.VISIBLE);
        modernIcon.setImageResource(R.drawable.ic_change_password_pattern_green);
        classicIcon.setImageResource(R.drawable.ic_passcode);
    }

    private void selectClassicMode() {
        passwordMode = LockStyleRegistry.PASSCODE_TYPE;

        if (passwordMode != PassPrefs.getType(getContext())) {
            openUnlockFragment(PassPrefs.getStylePasscode(getContext()));

        }

        displayPatternView.setVisibility(View.GONE);
        modernIcon.setImageResource(R.drawable.ic_change_password_pattern_dark);
        classicIcon.setImageResource(R.drawable.ic_passcode_green);
    }

    private void openUnlockFragment(final int style) {

        // currentMode returns the opposite of the stored type, which here is the mode being
        // switched to. Example: with passcode stored, tapping Modern makes currentMode return the
        // pattern type, so the stored pattern is cleared and a pattern screen for the stored
        // pattern style opens.
        if (currentMode() == LockStyleRegistry.PATTERN_TYPE) {

            // Clears the new mode's secret before its setup runs, while the stored type stays
            // unchanged until the callback.
            PassPrefs.setPattern(null, getContext());

            ChangePatternBaseFragment f;

            if (style == LockStyleRegistry.PATTERN_CLASSIC) {
                f = new ChangePatternClassicFragment();
            } else {
                f = new ChangePatternPictureFragment();
            }

            f.setShowBack(true);

            // A null result leaves the stored type and style as they were.
            f.setCallback(new ChangePatternBaseFragment.PatternCallback() {
                @Override
                public void onPatternSet(String pass) {
                    if (pass != null) {
                        savePasswordMode(style);
                    }
                }
            });

            addFragment(f, true);
        } else {

            PassPrefs.setPasscode(null, getContext());

            BasePasscodeFragment f;

            // Any style other than classic or iPhone falls through to the picture passcode screen.
            switch (style) {
                case LockStyleRegistry.PASSCODE_CLASSIC:
                    f = ChangePasscodeFragment.newInstance(true);
                    break;

                case LockStyleRegistry.PASSCODE_IPHONE:
                    f = ChangePasscodeIphoneFragment.newIphoneInstance(true);
                    break;
                default:
                    f = ChangePictureFragment.newPictureInstance(true);
                    break;
            }

            f.setCallback(new BasePasscodeFragment.PasscodeCallback() {
                @Override
                public void onPasscodeChanged(String passcode) {
                    if (passcode != null) {
                        savePasswordMode(style);

                    }
                }
            });

            addFragment(f, true);

        }

    }

    private void savePasswordMode(int style) {
        // The stored type is still the old one when a setup callback fires, so currentMode returns
        // the new mode, and it is written before the style. Only the style of that new type is
        // written.
        int type = currentMode();

        PassPrefs.setType(type, getActivity().getApplicationContext());

        if (type == LockStyleRegistry.PASSCODE_TYPE) {
            PassPrefs.setStylePasscode(style, getActivity().getApplicationContext());
        } else {
            PassPrefs.setStylePattern(style, getActivity().getApplicationContext());
        }

        PassPrefs.setSettingPassFirst(true, getActivity().getApplicationContext());
    }

    // Returns the mode opposite to the stored one (10 = passcode, 20 = pattern)
    private int currentMode() {
        int type = PassPrefs.getType(getActivity().getApplicationContext());
        if (type == LockStyleRegistry.PASSCODE_TYPE) {
            return LockStyleRegistry.PATTERN_TYPE;
        } else {
            return LockStyleRegistry.PASSCODE_TYPE;
        }
    }


    private void loadNativeAd(final ViewGroup viewAds) {
        if (getContext() != null) {
            AdLoader adLoader = new AdLoader.Builder(getContext(), getString(R.string.native_advance_content))
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {

                            // getContext is checked again because the ad can arrive after the
                            // fragment has detached. Each loaded ad replaces whatever view viewAds
                            // already held.
                            if (getContext() != null) {
                                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(getContext()).inflate(R.layout.ad_content, null);
                                bindNativeAd(nativeContentAd, adView);
                                viewAds.removeAllViews();
                                viewAds.addView(adView);
                            }
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failure is only logged, and viewAds keeps its current contents.
                            Logger.log("LOADDDDDDDDDD onAdFailedToLoad");
                        }
                    }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }


    private void bindNativeAd(NativeContentAd nativeAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.tvHeadline));
        adView.setImageView(adView.findViewById(R.id.ivAvatarAds));
        adView.setBodyView(adView.findViewById(R.id.tvContent));

        TextView headlineView = (TextView) adView.getHeadlineView();
        TextView bodyView = (TextView) adView.getBodyView();
        AppCompatImageView imageView = (AppCompatImageView) adView.getImageView();

        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());

        Logger.log("LOADDDDDDDDDDDDDDD DONEEE");
        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is shown, and only when the ad supplies at least one.
        if (images.size() > 0) {
            imageView.setImageDrawable(images.get(0).getDrawable());
        }

        // The ad is attached after its headline, image and body views are registered and filled.
        adView.setNativeAd(nativeAd);

    }

}
