/*
 * Builds fake installed apps, each a package with a launcher activity and an APK file of a chosen
 * size. It then opens the home list past the start lock and reads each row's texts. Rows are found
 * by their label among the laid-out children, so the list needs enough height for every row. The
 * tests also cover the tap toggle, the long-press name, the confirmation before unlocking this
 * app, the relay of a package install to the list, and SizeFormatter's rounding and largest unit.
 */
package com.zennolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennolix.lockscreen.PassPrefs;
import com.zennolix.receiver.ChangePackage;
import com.zennolix.util.SizeFormatter;
import com.zooinc.applock.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * The home list: installed apps to lock, locked ones first, following installs and removals.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    /**
     * A fresh folder for each test's fake APK files; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        // Past the first-run setup, with no passcode: the start lock accepts any entry.
        PassPrefs.setSettingPassFirst(true, RuntimeEnvironment.getApplication());
        // 3 MiB and 1536 bytes, expected in the rows as "3.0 MB" and "1.5 KB".
        install("com.example.maps", "Maps", 3 * 1024 * 1024);
        install("com.example.notes", "Notes", 1536);
        // Notes is locked, so it sorts into the locked section at the top.
        PassPrefs.setBooleanPref(RuntimeEnvironment.getApplication(), "com.example.notes", true);
    }

    private void install(String packageName, String label, long size) throws IOException {
        File apk = folder.newFile(packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // setLength gives the file exactly size bytes; the row's size comes from the file at
            // sourceDir.
            file.setLength(size);
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        // A fixed install time, so the row's date text is predictable.
        packageInfo.firstInstallTime = 1700000000000L;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        ResolveInfo resolveInfo = new ResolveInfo();
        // The label is given directly, with no resources behind it.
        resolveInfo.nonLocalizedLabel = label;
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = packageInfo.applicationInfo;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        // The package is both installed and resolvable for the launcher intent, so it counts as
        // launchable and is listed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    private static RecyclerView unlockedList() {
        MainActivity activity = MainActivityTest.start();
        Ui.press(activity.findViewById(R.id.main_container), "1234");
        Ui.idleFor(300);
        RecyclerView list = activity.findViewById(R.id.rvApps);
        // A RecyclerView lays out only the rows that fit its height, and row() searches only
        // laid-out children.
        Ui.size(list, 480, 2000);
        return list;
    }

    private static View row(RecyclerView list, String name) {
        // Returns null when no laid-out row shows that name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsLaunchableAppsLockedFirstUnderSections() {
        RecyclerView list = unlockedList();
        // Locked apps come first, so Notes is row 0 and carries the locked section header.
        View notes = list.getChildAt(0);
        assertEquals("Notes", text(notes, R.id.app_name));
        assertEquals("1.5 KB", text(notes, R.id.app_size));
        assertEquals("Locked apps", text(notes, R.id.tvSection));
        assertEquals("Nov 14, 2023", text(notes, R.id.app_date));

        View second = list.getChildAt(1);
        // The next row, the first unlocked app, carries the other header.
        assertEquals("Unlocked apps", text(second, R.id.tvSection));
        View maps = row(list, "Maps");
        assertEquals("3.0 MB", text(maps, R.id.app_size));
    }

    @Test
    public void tapTogglesTheLockAndLongPressShowsTheName() {
        RecyclerView list = unlockedList();
        View maps = row(list, "Maps");
        // Each tap flips the stored lock flag: off to on, then back to off.
        maps.performClick();
        Ui.idle();
        assertTrue(PassPrefs.getBooleanPref(RuntimeEnvironment.getApplication(), "com.example.maps"));
        maps.performClick();
        Ui.idle();
        assertFalse(PassPrefs.getBooleanPref(RuntimeEnvironment.getApplication(), "com.example.maps"));

        // A held press shows the name and leaves the lock as it was when the finger lifts.
        View notes = row(list, "Notes");
        // A press held for a second counts as a long press; it is built by hand from down and up
        // events that share one down time.
        long down = SystemClock.uptimeMillis();
        notes.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Ui.idleFor(1000);
        notes.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Ui.idle();
        assertEquals("Notes", ShadowToast.getTextOfLatestToast());
        // The long press left the lock as it was.
        assertTrue(PassPrefs.getBooleanPref(RuntimeEnvironment.getApplication(), "com.example.notes"));
    }

    @Test
    public void unlockingThisAppAsksFirst() {
        String self = RuntimeEnvironment.getApplication().getPackageName();
        PassPrefs.setBooleanPref(RuntimeEnvironment.getApplication(), self, true);
        RecyclerView list = unlockedList();
        // This app's own row.
        row(list, "AppLock").performClick();
        Ui.idle();
        // The tap asks first, and the flag stays set until the dialog is confirmed.
        assertTrue(PassPrefs.getBooleanPref(RuntimeEnvironment.getApplication(), self));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertFalse(PassPrefs.getBooleanPref(RuntimeEnvironment.getApplication(), self));
    }

    @Test
    public void installedPackageIsRelayedAndListed() throws IOException {
        RecyclerView list = unlockedList();
        // Installed after the list was built, so only the relayed broadcast can add it.
        install("com.example.camera", "Camera", 2048);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.camera"));
        // The manifest routes the system broadcast to ChangePackage, which relays it to the list.
        assertEquals(ChangePackage.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
        // Called directly with the intent the system would send.
        new ChangePackage().onReceive(RuntimeEnvironment.getApplication(), added);
        Ui.idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The relayed broadcast is addressed to this package only.
        assertEquals("only to this app", RuntimeEnvironment.getApplication().getPackageName(), sent.get(sent.size() - 1).getPackage());
        // A new layout pass shows the row added for Camera.
        list.layout(0, 0, 480, 2000);
        assertTrue(row(list, "Camera") != null);
    }

    @Test
    public void sizeFormatterUnits() {
        assertNull(SizeFormatter.format(0));
        assertNull(SizeFormatter.format(-5));
        // 13,107,200 bytes divided by 1024 gives 12800, and by 1024 again gives 12.5, so MB.
        assertEquals("12.5 MB", SizeFormatter.format(12 * 1024 * 1024 + 512 * 1024));
        // GB is the largest unit.
        assertEquals("2048.0 GB", SizeFormatter.format(2L * 1024 * 1024 * 1024 * 1024));
    }
}
