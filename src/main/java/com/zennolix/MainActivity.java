/*
 * Shows the launcher apps with a lock switch per app and stacks lock fragments over the list in
 * main_container. On a first run, showFirstSetup opens the setup for the stored type and style.
 * Finishing it records the setup flag and asks for usage access. On later runs, StartAppFragment
 * locks the list until onUnlocked, which asks for usage access as well. loadApps rebuilds the
 * shared apps list at start and again on each ACTION_NEW_PACKAGE broadcast. The adapter reports
 * lock changes back through onLockToggled and onLockRequested.
 */
package com.zennolix;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.zennolix.adapter.AppListAdapter;
import com.zennolix.customview.CustomToast;
import com.zennolix.home.BasePasscodeFragment;
import com.zennolix.home.ChangePasscodeFragment;
import com.zennolix.home.ChangePasscodeIphoneFragment;
import com.zennolix.home.ChangePatternBaseFragment;
import com.zennolix.home.ChangePatternClassicFragment;
import com.zennolix.home.ChangePatternPictureFragment;
import com.zennolix.home.ChangePictureFragment;
import com.zennolix.home.SettingFragment;
import com.zennolix.home.StartAppFragment;
import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.model.AppInfo;
import com.zennolix.receiver.ChangePackage;
import com.zennolix.service.GuideUsageAccess;
import com.zennolix.util.AppUtils;
import com.zennolix.util.LockStyleRegistry;
import com.zennolix.util.NotificationHelper;
import com.zooinc.applock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Launcher screen: the list of apps to lock, with the passcode setup on the first run and the
 * app-start lock on later runs stacked over it in main_container.
 */
public class MainActivity extends AppCompatActivity implements AppListAdapter.AppActionListener,
        StartAppFragment.Listener {

    /**
     * Filled and cleared in place by loadApps, never replaced, because this same instance is
     * handed to the adapter in onCreate.
     */
    private final List<AppInfo> apps = new ArrayList<>();
    private AppListAdapter adapter;

    /**
     * Rebuilds the whole list on each ACTION_NEW_PACKAGE broadcast; registered in onCreate and
     * unregistered in onDestroy, so it lives exactly as long as the activity.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadApps();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before any lock fragment is added, so the style tables are set up before a setup or
        // lock screen reads them.
        LockStyleRegistry.initStyles();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppUtils.screenWidth = metrics.widthPixels;
        // Screen height over width in pixels; for example 1920 / 1080 gives about 1.78.
        AppUtils.ratio = (float) metrics.heightPixels / metrics.widthPixels;

        // The toolbar is used directly: ChangePatternBaseFragment takes over the support action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Settings is added over whatever is showing, so back returns to it.
                if (item.getItemId() == R.id.action_settings) {
                    showOnTop(SettingFragment.newInstance());
                    return true;
                }
                return false;
            }
        });

        RecyclerView appList = findViewById(R.id.rvApps);
        appList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter(this, apps, this);
        appList.setAdapter(adapter);
        // The list is loaded before the receiver is registered, so the first fill never waits for
        // a broadcast.
        loadApps();
        registerReceiver(packageReceiver, new IntentFilter(ChangePackage.ACTION_NEW_PACKAGE));

        // Syncs the notification service with the stored preference on every creation, starting or
        // stopping it.
        if (PassPrefs.getIconInStatusBar(this)) {
            NotificationHelper.startNotificationService(this);
        } else {
            NotificationHelper.stopNotificationService(this);
        }

        // After a recreation the fragment manager restores the stacked fragments itself; adding
        // them again here would put a second copy on top.
        if (savedInstanceState == null) {
            if (PassPrefs.getSettingPassFirst(this)) {
                showStartLock();
            } else {
                showFirstSetup();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; a receiver left registered would leak
        // this activity.
        unregisterReceiver(packageReceiver);
    }

    /**
     * Back on the app-start lock closes the app instead of popping the lock.
     */
    @Override
    public void onBackPressed() {
        // Popping the lock would uncover the list unlocked, so the whole activity closes instead.
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof StartAppFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void showOnTop(Fragment fragment) {
        // Uses add, not replace, so the list stays underneath and back uncovers it. The back-stack
        // entry is named after the fragment's class.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, fragment)
                .addToBackStack(fragment.getClass().getSimpleName())
                .commit();
    }

    private void showStartLock() {
        // The activity is both the host and the listener, so onUnlocked below is called once the
        // passcode is accepted.
        showOnTop(StartAppFragment.newInstance(StartAppFragment.MODE_DEFAULT, this));
    }

    @Override
    public void onUnlocked() {
        // Runs on every unlock, so the settings screen and guide reopen each time until access is
        // granted.
        requestUsageAccess();
    }

    @Override
    public void onReady() {

    }

    /**
     * The setup for the stored type and style, without back navigation. A finished setup is
     * remembered; leaving it with no passcode closes the app.
     */
    private void showFirstSetup() {
        // A pattern type picks a classic or picture pattern setup; every other type falls through
        // to the passcode styles.
        if (PassPrefs.getType(this) == LockStyleRegistry.PATTERN_TYPE) {
            ChangePatternBaseFragment setup = PassPrefs.getStylePattern(this) == LockStyleRegistry.PATTERN_CLASSIC
                    ? new ChangePatternClassicFragment() : new ChangePatternPictureFragment();
            setup.setCallback(new ChangePatternBaseFragment.PatternCallback() {
                @Override
                public void onPatternSet(String pattern) {
                    onFirstSetupDone(pattern);
                }
            });
            showOnTop(setup);
            return;
        }
        BasePasscodeFragment setup;
        switch (PassPrefs.getStylePasscode(this)) {
            case LockStyleRegistry.PASSCODE_CLASSIC:
                setup = ChangePasscodeFragment.newInstance(false);
                break;
            case LockStyleRegistry.PASSCODE_IPHONE:
                setup = ChangePasscodeIphoneFragment.newIphoneInstance(false);
                break;
            // Any style value other than classic or iPhone gets the picture keypad setup.
            default:
                setup = ChangePictureFragment.newPictureInstance(false);
                break;
        }
        setup.setCallback(new BasePasscodeFragment.PasscodeCallback() {
            @Override
            public void onPasscodeChanged(String passcode) {
                onFirstSetupDone(passcode);
            }
        });
        showOnTop(setup);
    }

    /**
     * A null secret means the setup ended without a passcode. Otherwise the flag makes the next
     * launch take the showStartLock path in onCreate.
     */
    private void onFirstSetupDone(String secret) {
        if (secret == null) {
            finish();
        } else {
            PassPrefs.setSettingPassFirst(true, this);
            requestUsageAccess();
        }
    }

    /**
     * Without usage access the service cannot see the foreground app: the system settings open,
     * with the guide over them.
     */
    private void requestUsageAccess() {
        // Before Lollipop nothing is checked or opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            // Any mode other than MODE_ALLOWED, such as MODE_IGNORED or MODE_DEFAULT, opens the
            // usage-access settings. The guide service starts right after, over them.
            if (mode != AppOpsManager.MODE_ALLOWED) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                startService(new Intent(this, GuideUsageAccess.class));
            }
        }
    }

    /**
     * Launchable apps, locked ones first, each group under its section header.
     */
    private void loadApps() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> locked = new ArrayList<>();
        List<AppInfo> unlocked = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // A package with several launcher activities appears several times; the seen set keeps
        // only its first entry, with that entry's label and icon.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo appInfo = resolveInfo.activityInfo.applicationInfo;
            if (!seen.add(appInfo.packageName)) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.packageName = appInfo.packageName;
            info.name = resolveInfo.loadLabel(pm).toString();
            info.icon = resolveInfo.loadIcon(pm);
            // The APK file length in bytes, or 0 when there is no source path.
            info.size = appInfo.sourceDir == null ? 0 : new File(appInfo.sourceDir).length();
            try {
                // If the package has gone since the query, date keeps its default of 0 and the row
                // is still added.
                info.date = pm.getPackageInfo(info.packageName, 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The lock flag is a boolean preference keyed by the package name.
            info.locked = PassPrefs.getBooleanPref(this, info.packageName);
            (info.locked ? locked : unlocked).add(info);
        }
        // Cleared only after both groups are built, so the list is never half-filled between the
        // clear and the notify.
        apps.clear();
        addSection(locked, getString(R.string.locked_apps));
        addSection(unlocked, getString(R.string.unlocked_apps));
        adapter.notifyDataSetChanged();
    }

    private void addSection(List<AppInfo> group, String title) {
        for (int i = 0; i < group.size(); i++) {
            AppInfo info = group.get(i);
            // Only a group's first row shows the header. Locked [A, B] and unlocked [C] give a
            // "locked" header on A, none on B and an "unlocked" header on C. An empty group adds
            // no rows and no header.
            info.showSection = i == 0;
            info.section = title;
            apps.add(info);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // The position comes from the adapter and indexes the combined list, headers included in
        // each row.
        CustomToast.show(this, apps.get(position).name);
    }

    /**
     * Unlocking this app or the store takes a confirmation.
     */
    @Override
    public void onLockRequested(final AppInfo info) {
        // The lock switch is changed only if OK is pressed; cancel leaves the app locked.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_confirm_unlock, info.name))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLockToggled(info, false);
                        // Only the row of this AppInfo is redrawn; the list is not re-sorted, so
                        // the app stays in the locked section until the next loadApps.
                        adapter.notifyItemChanged(apps.indexOf(info));
                    }
                }).show();
    }

    @Override
    public void onLockToggled(AppInfo info, boolean lock) {
        // Updates the model and the stored preference but not the adapter; redrawing the row is
        // the caller's job.
        info.locked = lock;
        PassPrefs.setBooleanPref(this, info.packageName, lock);
    }
}
