/*
 * Builds the minimum-priority notification that AppLockService passes to startForeground; tapping
 * it opens MainActivity. Also sends start and stop commands to that service through startService.
 * onStartCommand starts foreground for either action, then removes the notification for the stop
 * action.
 */
package com.zennolix.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zennolix.MainActivity;
import com.zennolix.service.AppLockService;
import com.zooinc.applock.R;

public class NotificationHelper {
    public static final int NOTIFICATION_ID = 999;
    public static final int NO_FLAGS = 0;

    public static Notification buildNotification(Context context) {
        // NO_FLAGS serves as the request code; FLAG_UPDATE_CURRENT reuses a matching pending
        // intent and updates its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NO_FLAGS, new Intent(context,
                MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.turn_on_app_lock));
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setPriority(Notification.PRIORITY_MIN);
        return builder.build();
    }
    /**
     * Stops only the notification, not the service; AppLockService keeps polling after this
     * command.
     */
    public static void stopNotificationService(Context context){
        Intent intent = new Intent(context, AppLockService.class);
        intent.setAction(AppLockService.ACTION_STOP_NOTIFICATION);
        context.startService(intent);
    }
    public static void startNotificationService(Context context){
        Intent intent = new Intent(context, AppLockService.class);
        intent.setAction(AppLockService.ACTION_START_NOTIFICATION);
        context.startService(intent);
    }
}
