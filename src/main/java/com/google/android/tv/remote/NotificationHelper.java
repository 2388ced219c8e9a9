/*
 * Builds and posts one notification whose action opens RemoteActivity, and cancels it again. Both
 * methods pass the same ID to NotificationManager, so a repeated show replaces the earlier
 * notification, and dismissal removes whichever one is posted.
 */
package com.google.android.tv.remote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

  /**
   * Shared by notify and cancel; the two calls must use the same ID for dismissal to reach the
   * posted notification.
   */
  private static final int NOTIFICATION_ID = 0;

  /**
   * Displays a notification that opens the remote control.
   */
  public static void showControlAtvNotification(Context ctx) {
    String notificationTitle = ctx.getString(R.string.main_action_title);
    String notificationText = ctx.getString(R.string.main_action_text);

    Bitmap bitmap = BitmapFactory.decodeResource(
        ctx.getResources(), R.drawable.wear_card_bg);

    // Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse the PendingIntent matching
    // this Intent rather than creating another.
    PendingIntent pendingIntent = PendingIntent.getActivity(
        ctx,
        0,
        new Intent(ctx, RemoteActivity.class),
        PendingIntent.FLAG_UPDATE_CURRENT);

    // setAvailableOffline(false) marks the action as unavailable while the wearable is not
    // connected to its companion device.
    NotificationCompat.Action action = new NotificationCompat.Action.Builder(
        R.drawable.ic_remote, notificationTitle, pendingIntent)
        .extend(new NotificationCompat.Action.WearableExtender()
            .setAvailableOffline(false))
        .build();

    final long[] vibrationPattern = {200};

    // setContentAction(0) makes the first action, the only one added, the card's tap action on the
    // wearable; setHintHideIcon hides the app icon on that card.
    Notification notification = new NotificationCompat.Builder(ctx)
        .addAction(action)
        .setContentTitle(notificationTitle)
        .setContentText(notificationText)
        .setSmallIcon(R.mipmap.ic_launcher_tvremote)
        .extend(new NotificationCompat.WearableExtender()
            .setContentAction(0)
            .setBackground(bitmap)
            .setHintHideIcon(true))
        .setVibrate(vibrationPattern)
        .build();

    NotificationManager notificationManager =
        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    notificationManager.notify(NOTIFICATION_ID, notification);
  }

  /**
   * Dismisses the notification.
   */
  public static void dismissNotification(Context ctx) {
    NotificationManager notificationManager =
        (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(NOTIFICATION_ID);
  }
}
