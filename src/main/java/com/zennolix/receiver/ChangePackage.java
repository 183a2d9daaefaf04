/*
 * Relays each package broadcast it receives as a "new_package" broadcast that only this app's own
 * receivers get. onReceive strips the data prefix to get the bare package name, and
 * forwardPackageChange sends the original action and that name as extras.
 */
package com.zennolix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zennolix.util.Logger;

public class ChangePackage extends BroadcastReceiver {
    public static final String EXTRA_INSTALL_PACKAGE = "install_package";
    public static final String ACTION_NEW_PACKAGE = "new_package";
    public static final String EXTRA_TYPE_ACTION_SYSTEM = "type_action_system";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The data string has the form "package:<name>", so "package:com.example.app" becomes
            // "com.example.app".
            String packageName = intent.getDataString().replace("package:", "");
            forwardPackageChange(context, intent.getAction(), packageName);
        }
    }
    public void forwardPackageChange(Context context, String action, String packageName) {
        final Intent it = new Intent();
        it.setAction(ACTION_NEW_PACKAGE);
        // The outgoing action is always ACTION_NEW_PACKAGE, so receivers tell install from removal
        // only by this extra.
        it.putExtra(EXTRA_TYPE_ACTION_SYSTEM, action);
        it.putExtra(EXTRA_INSTALL_PACKAGE, packageName);
        // Only this app's own receivers get it: other apps can't read the package events.
        it.setPackage(context.getPackageName());
        context.sendBroadcast(it);
        Logger.log("ACTIONNNNNNNNNN SEDNNNNN");
    }
}
