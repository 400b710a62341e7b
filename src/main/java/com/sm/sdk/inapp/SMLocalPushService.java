/*
 * Shows the local push due right now as a notification, then stops. onStartCommand reads the
 * current hour and minute and asks SMPushHelper for the due row. It closes the helper and builds a
 * notification whose tap opens the row's link.
 */
package com.sm.sdk.inapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sm.sdk.inapp.database.SMPushHelper;

import java.util.Calendar;

public class SMLocalPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Calendar calendar = Calendar.getInstance();
        SMPushHelper smPushHelper = new SMPushHelper(this);
        // The array is {title, content, link}. It is null only when the push table has no rows at
        // all.
        String[] push = smPushHelper.getDuePush(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        smPushHelper.close();
        if (push != null) {
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(push[2]));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(push[0])
                    .setContentText(push[1])
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the link's hash, so a later push with the same link replaces the shown
            // notification instead of adding a second one.
            notificationManager.notify(push[2].hashCode(), builder.build());
        }
        // Stopping with this start's id lets a newer start that is already queued keep the service
        // alive. NOT_STICKY means the service is not restarted after being killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
