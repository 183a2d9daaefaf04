/*
 * Refreshes three status icons held as the first three children of a root ViewGroup: Wi-Fi signal,
 * cellular signal and battery level. start() registers a PhoneStateListener, whose callback
 * redraws the cellular icon, and posts this Runnable on the root view; run() then redraws the
 * Wi-Fi and battery icons and reposts itself until stop() removes the pending callback and sets
 * the listener to LISTEN_NONE. The constructor, start() and stop() each act only while
 * isViewUnsupported() returns true, so the icons are bound before the loop can begin.
 */
package com.zennolix.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zooinc.applock.R;

public class StatusIconUpdater implements Runnable {
    private static final String TAG = StatusIconUpdater.class.getSimpleName();

    /**
     * Six entries, so getWifiLevel asks WifiManager for levels 0 to 5; level 0 selects the
     * Wi-Fi-off drawable.
     */
    private static int[] WIFI_ICONS = {
        R.drawable.ic_signal_wifi_off_black_24dp,
        R.drawable.ic_signal_wifi_0_bar_24dp,
        R.drawable.ic_signal_wifi_1_bar_24dp,
        R.drawable.ic_signal_wifi_2_bar_24dp,
        R.drawable.ic_signal_wifi_3_bar_24dp,
        R.drawable.ic_signal_wifi_4_bar_24dp
    };
    /**
     * Indexed by mapSignalToBars, whose results run 0 to 4, matching these five entries.
     */
    private static int[] CELLULAR_ICONS = {
            R.drawable.ic_signal_cellular_0_bar_black_24dp,
            R.drawable.ic_signal_cellular_1_bar_black_24dp,
            R.drawable.ic_signal_cellular_2_bar_black_24dp,
            R.drawable.ic_signal_cellular_3_bar_black_24dp,
            R.drawable.ic_signal_cellular_4_bar_black_24dp
    };
    /**
     * Both battery arrays have seven entries, indexed 0 to 6 by readBatteryState's level.
     */
    private static int[] BATTERY_ICONS = {
        R.drawable.ic_battery_20_black_24dp,
        R.drawable.ic_battery_30_black_24dp,
        R.drawable.ic_battery_50_black_24dp,
        R.drawable.ic_battery_60_black_24dp,
        R.drawable.ic_battery_80_black_24dp,
        R.drawable.ic_battery_90_black_24dp,
        R.drawable.ic_battery_full_black_24dp,
    };
    private static int[] BATTERY_CHARGING_ICONS = {
            R.drawable.ic_battery_charging_20_black_24dp,
            R.drawable.ic_battery_charging_30_black_24dp,
            R.drawable.ic_battery_charging_50_black_24dp,
            R.drawable.ic_battery_charging_60_black_24dp,
            R.drawable.ic_battery_charging_80_black_24dp,
            R.drawable.ic_battery_charging_90_black_24dp,
            R.drawable.ic_battery_charging_full_black_24dp,
    };


    /**
     * Milliseconds between run() passes, as given to View.postDelayed.
     */
    private static int REFRESH_DELAY_MS = 300;

    private ImageView wifiIcon;
    private ImageView cellularIcon;
    private ImageView batteryIcon;

    private View rootView;

    private Context context;

    public StatusIconUpdater(View view) {
        rootView = view;
        context = view.getContext();

        bindIcons();
    }

    /**
     * True before API 21 or when there is no root view; start() and stop() return early unless
     * this is true.
     */
    private boolean isViewUnsupported() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        if(rootView == null)
        {
            return true;
        }

        return false;
    }

    /**
     * Maps a GSM ASU value to a bar index: 0 to 2 and 99 give 0, 3 to 4 give 1, 5 to 7 give 2, 8
     * to 11 give 3, and 12 or more give 4; e.g. asu 10 fails the 12 test and passes the 8 test,
     * giving 3.
     */
    public int mapSignalToBars(int asu) {
	    int desired = 2;
	    if(asu <= 2 || asu == 99) desired = 0;
	    else if (asu >= 12) desired = 4;
	    else if (asu >= 8)  desired = 3;
	    else if (asu >= 5)  desired = 2;
	    else desired = 1;

        return desired;
    }

    // Icons are only bound and updated while isViewUnsupported() holds (before API 21).
    private void bindIcons() {
        if(!isViewUnsupported()) {
            return;
        }

        // The cast and the fixed positions require rootView to be a ViewGroup whose children 0, 1
        // and 2 are the Wi-Fi, cellular and battery ImageViews, in that order.
        ViewGroup viewGroup = (ViewGroup) rootView;

        wifiIcon = (ImageView) viewGroup.getChildAt(0);
        cellularIcon = (ImageView) viewGroup.getChildAt(1);
        batteryIcon = (ImageView) viewGroup.getChildAt(2);
    }

    /**
     * Each signal-strength callback shows and redraws the cellular icon on its own, outside the
     * run() loop.
     */
    private PhoneStateListener signalListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            cellularIcon.setVisibility(View.VISIBLE);
            cellularIcon.setImageResource(CELLULAR_ICONS[mapSignalToBars(signalStrength.getGsmSignalStrength())]);
        }
    };

    private void registerSignalListener() {
        TelephonyManager tManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private void unregisterSignalListener() {
        TelephonyManager tManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    private void updateWifiIcon() {
        wifiIcon.setVisibility(View.VISIBLE);
        int wifiLevel = getWifiLevel();
        wifiIcon.setImageResource(WIFI_ICONS[wifiLevel]);
    }

    private void updateBatteryIcon() {
        // readBatteryState packs an Integer level and a Boolean charging flag into an Object
        // array; the casts unbox them in that order.
        Object[] batteryState = readBatteryState();
        int batteryLevel = (int) batteryState[0];
        boolean isCharging = (boolean) batteryState[1];

        if(isCharging) {
            batteryIcon.setImageResource(BATTERY_CHARGING_ICONS[batteryLevel]);
        } else {
            batteryIcon.setImageResource(BATTERY_ICONS[batteryLevel]);
        }
    }

    private void onUpdateTick() {

    }

    public void start() {
        if(!isViewUnsupported()) {
            return;
        }

        registerSignalListener();
        // Removing any pending pass first keeps a repeated start() from leaving two refresh loops
        // posted.
        this.rootView.removeCallbacks(this);
        this.rootView.post(this);
    }

    public void stop() {
        if(!isViewUnsupported()) {
            return;
        }

        // Removing the callback ends the loop, because each pass is reposted only from inside
        // run().
        this.rootView.removeCallbacks(this);

        stopSignalTracking();
        unregisterSignalListener();
    }

    @Override
    public void run() {
        updateWifiIcon();
        onUpdateTick();
        updateBatteryIcon();
        // Reposting at the end keeps the refresh running on the view's UI thread every
        // REFRESH_DELAY_MS until stop().
        this.rootView.postDelayed(this, REFRESH_DELAY_MS);
    }

    WifiInfo connectionInfo = null;
    public int getWifiLevel() {
        // The connection info is a snapshot, so it is fetched again on every call.
        WifiManager wifiManager = (WifiManager) this.context
                .getSystemService(Context.WIFI_SERVICE);
        connectionInfo = wifiManager.getConnectionInfo();

        int numLevels = WIFI_ICONS.length;
        // calculateSignalLevel splits the RSSI into numLevels steps, giving 0 to numLevels - 1; a
        // strong signal such as -50 dBm yields 5, the top index.
        return WifiManager.calculateSignalLevel(connectionInfo.getRssi(), numLevels);
    }


    NetworkInfo wifiNetworkInfo;
    private boolean isWifiConnected() {
        // The NetworkInfo is fetched on the first call only and the same object is reused
        // afterwards.
        if(wifiNetworkInfo == null) {
            ConnectivityManager cm = (ConnectivityManager) this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        return wifiNetworkInfo.isConnected();
    }

    /**
     * Passing a null receiver to registerReceiver returns the last sticky ACTION_BATTERY_CHANGED
     * intent without registering anything, so nothing needs unregistering.
     */
    public Object[] readBatteryState() {
        /* Get the Battery Current Status */
        Intent batteryStatus = this.context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Are we charging / charged?
        int batteryLevel = batteryStatus.getIntExtra(
                    BatteryManager.EXTRA_LEVEL, -1);
        int batteryScale = batteryStatus.getIntExtra(
                    BatteryManager.EXTRA_SCALE, -1);
        int batteryStatusCode = batteryStatus.getIntExtra(
                    BatteryManager.EXTRA_STATUS, -1);

        // A FULL status also selects BATTERY_CHARGING_ICONS.
        boolean isCharging = batteryStatusCode == BatteryManager.BATTERY_STATUS_CHARGING
                || batteryStatusCode == BatteryManager.BATTERY_STATUS_FULL;

        int level = -1;
        if ((batteryLevel != -1 && batteryScale != -1))
        {
           // Scales level/scale to 0 to 6: 50/100 gives 0.5 * 6 = 3, the 60 icon; 100/100 gives 6,
           // the full icon; the int cast truncates, so 99/100 gives 5.
           level = ((int) (((float) batteryLevel / (float) batteryScale) * (float) (BATTERY_ICONS.length-1)));
        }
        else
        {
           // Without level or scale, 7 / 2 = 3 selects the middle icon.
           level = BATTERY_ICONS.length / 2;
        }
        return new Object[] {Integer.valueOf(level), Boolean.valueOf(isCharging)};
    }

    public void stopSignalTracking() {
        TelephonyManager tManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        tManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }
}
