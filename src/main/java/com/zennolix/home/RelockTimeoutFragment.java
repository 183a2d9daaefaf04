/*
 * Lets the user pick one of three lock options, stores the choice in PassPrefs and marks it with a
 * filled circle icon. setupViews reads the stored option and the stored delay position back to
 * restore the icons and the delay label. Options 1 and 3 are saved as soon as their row is tapped.
 * Option 2 is saved only after an entry is picked in the delay dialog, and that pick also stores
 * the delay in milliseconds and its list position. Options 2 and 3 reset the start app list in
 * PassPrefs and option 1 does not, while a banner ad is shown only once it loads.
 */
package com.zennolix.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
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
import com.zennolix.lockscreen.PassPrefs;
import com.zooinc.applock.R;

public class RelockTimeoutFragment extends BaseFragment {

    // Positions of the entries in the delay dialog
    public static final int DELAY_10S = 0;
    public static final int DELAY_30S = 1;
    public static final int DELAY_1M = 2;
    public static final int DELAY_3M = 3;
    public static final int DELAY_5M = 4;


    /**
     * Markers for options 1 to 3, and selectOption gives exactly one of them the filled icon.
     */
    private AppCompatImageView optionIcon1, optionIcon2, optionIcon3;

    private TextView delayText;

    /**
     * Holds the last dialog created so onStop can dismiss it if it is still showing.
     */
    private AlertDialog delayDialog;

    /**
     * Delay in milliseconds, read from PassPrefs in setupViews and replaced when an entry is
     * picked in the dialog.
     */
    long delayMillis;

    /**
     * Labels in DELAY_* order, indexed both by the stored delay position and by the dialog's
     * which.
     */
    String[] delayLabels;

    public static RelockTimeoutFragment newInstance() {
        return new RelockTimeoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relock_timeout, container, false);
    }

    @Override
    public void setupViews() {

        delayLabels = new String[]{getString(R.string.time_delay_10s), getString(R.string.time_delay_30s),
                getString(R.string.time_delay_1m), getString(R.string.time_delay_3m), getString(R.string.time_delay_5m)};


        setupToolbar();
        loadAds(getView());

        findView(R.id.viewLockOption1).setOnClickListener(this);
        findView(R.id.viewLockOption2).setOnClickListener(this);
        findView(R.id.viewLockOption3).setOnClickListener(this);

        optionIcon1 = (AppCompatImageView) findView(R.id.ivOption1);
        optionIcon2 = (AppCompatImageView) findView(R.id.ivOption2);
        optionIcon3 = (AppCompatImageView) findView(R.id.ivOption3);

        delayText = (TextView) findView(R.id.tvTimeDelay);

        // The stored value is the 1-based option, and a value outside 1 to 3 leaves all three
        // icons as the layout set them.
        selectOption(PassPrefs.getRecentLockedIndex(getContext()));

        delayMillis = PassPrefs.getTimeDelay(getContext());
        // The label is chosen by this position, not by delayMillis, so it must be in 0 to 4 or the
        // array lookup throws.
        int delayPosition = PassPrefs.getPositionTimeDelay(getContext());

        delayText.setText(delayLabels[delayPosition]);

    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setTitle(getString(R.string.relock_timeout));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow goes through the activity's back handling instead of popping the
                // fragment stack directly.
                getActivity().onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.menu_setting);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_black_24dp);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_more_app:
                        AppUtils.showMoreApps(getActivity().getSupportFragmentManager());
                        break;
                }
                // Returns false, so the item is reported as not consumed even after the more apps
                // screen is shown.
                return false;
            }
        });
    }

    private void loadAds(View view) {
        final AdView adView = view.findViewById(R.id.adView);
        // The banner is hidden on a failed load and made visible only after a successful one.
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
            case R.id.viewLockOption1:
                // Option 1 is saved at once and, unlike options 2 and 3, leaves the start app list
                // alone.
                PassPrefs.setRecentLocked(1, getContext());
                selectOption(1);
                break;
            case R.id.viewLockOption2:
                // Option 2 is not saved here. Dismissing the dialog without a pick keeps the
                // previous option and icons.
                showDelayDialog();
                break;
            case R.id.viewLockOption3:
                PassPrefs.setRecentLocked(3, getContext());

                PassPrefs.resetStartAppList(getContext());

                selectOption(3);
                break;
        }
    }


    private void showDelayDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.delay_to_lock));


        // which is the tapped position. For example, position 3 gives 60 * 3 * 1000 = 180000 ms.
        builder.setItems(delayLabels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                switch (which) {
                    case DELAY_10S:
                        delayMillis = 10 * 1000L;
                        break;
                    case DELAY_30S:
                        delayMillis = 30 * 1000L;
                        break;
                    case DELAY_1M:
                        delayMillis = 60 * 1000L;
                        break;
                    case DELAY_3M:
                        delayMillis = 60 * 3 * 1000L;
                        break;
                    case DELAY_5M:
                        delayMillis = 60 * 5 * 1000L;
                        break;
                }



                // Saves option 2, resets the start app list, then stores the millisecond delay and
                // its position so setupViews can restore the label later.
                PassPrefs.setRecentLocked(2, getContext());

                PassPrefs.resetStartAppList(getContext());

                PassPrefs.setTimeDelay(getContext(), delayMillis);
                PassPrefs.setPositionTimeDelay(getContext(), which);

                // The label comes from the same which that was stored, so the screen and PassPrefs
                // agree.
                delayText.setText(delayLabels[which]);
                selectOption(2);
            }
        });

        delayDialog = builder.create();
        delayDialog.show();
    }

    /**
     * option is the 1-based option number, not a dialog position.
     */
    private void selectOption(int option) {
        // Gives the chosen option the filled icon and outlines the other two; any value other than
        // 1, 2 or 3 changes nothing.
        switch (option) {
            case 1:
                optionIcon1.setImageResource(R.drawable.ic_rec_circular_button);
                optionIcon2.setImageResource(R.drawable.ic_circle_outline);
                optionIcon3.setImageResource(R.drawable.ic_circle_outline);
                break;

            case 2:
                optionIcon1.setImageResource(R.drawable.ic_circle_outline);
                optionIcon2.setImageResource(R.drawable.ic_rec_circular_button);
                optionIcon3.setImageResource(R.drawable.ic_circle_outline);
                break;

            case 3:
                optionIcon1.setImageResource(R.drawable.ic_circle_outline);
                optionIcon2.setImageResource(R.drawable.ic_circle_outline);
                optionIcon3.setImageResource(R.drawable.ic_rec_circular_button);
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // The field is null until the delay dialog is first shown, and dismissing here keeps an
        // open dialog from staying up after the fragment stops.
        if (delayDialog != null) {
            delayDialog.dismiss();
        }
    }
}
