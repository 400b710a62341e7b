/*
 * Keeps one status-bar notification for a single download and moves it through its stages.
 * createNotification builds it with an indeterminate bar, updateNotification shows a percentage,
 * and the complete and failure methods swap the icon and text and clear the bar. The builder made
 * in createNotification is kept and reused, so that method must run before any of the others. Each
 * stage reposts under the same id, so it replaces the previous stage.
 */
package com.talvibex.appstorevn.downloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.talvibex.appstorevn.DownloadManagerActivity;
import com.talvibex.appstorevn.R;

/**
 * Show Notification when download
 */
public class NotificationHelper {
    private Context context;
    private NotificationCompat.Builder notification;
    private NotificationManager notificationManager;
    private int notifi_id = 0;
    private String title = "";
    private Bitmap icon;

    public NotificationHelper(Context context, String title) {
        this.context = context;
        // Fixed once per helper from the clock, so every notify call from this instance replaces
        // the same notification rather than adding a new one.
        notifi_id = (int) System.currentTimeMillis() / 1000;
        this.title = title;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    }

    public void createNotification() {
        Intent goNotification = new Intent(context, DownloadManagerActivity.class);
        PendingIntent penNotification = PendingIntent.getActivity(context, 0, goNotification, 0);
        // The bar starts indeterminate (max 100, progress 0) until the first percentage arrives.
        // Tapping opens the download manager screen, and auto-cancel dismisses the notification.
        notification = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(penNotification)
                .setLargeIcon(icon)
                .setColor(context.getResources().getColor(R.color.app_color))
                .setProgress(100, 0, true);
        notificationManager.notify(notifi_id, notification.build());
    }

    public void updateNotification(int progress) {
        // Switches to a determinate bar where progress is a percentage out of 100; for example, 40
        // draws the bar two fifths full and shows 40%.
        notification.setProgress(100, progress, false);
        notification.setContentInfo(progress + "%");
        notification.setContentText("Download in progress");
        notificationManager.notify(notifi_id, notification.build());

    }

    public void downoadCompleteNotification() {
        // A max of 0 removes the progress bar from the finished notification.
        notification.setProgress(0, 0, false);
        notification.setSmallIcon(R.drawable.market);
        notification.setLargeIcon(icon);
        notification.setContentText(context.getString(R.string.download_complete));
        notificationManager.notify(notifi_id, notification.build());
    }

    public void downloadFaileNotification() {
        // The bar is removed as on completion, and the error text and system error icon replace
        // the download ones.
        notification.setProgress(0, 0, false);
        notification.setContentText(context.getString(R.string.download_error));
        notification.setLargeIcon(icon);
        notification.setSmallIcon(android.R.drawable.stat_notify_error);
        notificationManager.notify(notifi_id, notification.build());
    }
}
