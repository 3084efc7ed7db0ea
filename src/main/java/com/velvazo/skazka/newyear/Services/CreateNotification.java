/*
 * Builds the player's notification from one Model and posts it under a fixed ID, so each call
 * replaces the earlier one instead of adding another. The caller passes the drawable for the
 * current play state, and it serves as both the small icon and the middle action's icon. Each
 * action wraps a broadcast limited to this package, and its "actionname" extra tells the receiver
 * which button was pressed.
 */
package com.velvazo.skazka.newyear.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.velvazo.skazka.newyear.Model;

/**
 * Posts the player's one notification on "channel1": the current item's name and picture, and the
 * previous, play/pause and next actions, each sending the broadcast "TRACKS_TRACKS".
 */
public class CreateNotification {
    public static final String CHANNEL_ID = "channel1";
    public static final int NOTIFICATION_ID = 1;

    public static void createNotification(Context context, Model model, int playButton) {
        // The channel and the receiver exist only on API 26 and above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // setOnlyAlertOnce keeps repeated posts of the same notification, such as after a
        // play/pause switch, from alerting again.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(playButton)
                .setContentTitle(model.getSongName())
                .setContentText(model.getSongTime())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), model.getSongResID()))
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .addAction(action(context, android.R.drawable.ic_media_previous, "Назад", "actionprevious", 0))
                .addAction(action(context, playButton, "Пуск", "actionplay", 1))
                .addAction(action(context, android.R.drawable.ic_media_next, "Вперёд", "actionnext", 2))
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }

    private static Notification.Action action(Context context, int icon, String title, String actionName, int requestCode) {
        Intent intent = new Intent("TRACKS_TRACKS").setPackage(context.getPackageName())
                .putExtra("actionname", actionName);
        // Request codes 0, 1 and 2 keep the three PendingIntents apart. They share one action and
        // differ only in extras, which PendingIntent matching ignores, so with one code every
        // button would send the same name.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Action.Builder(Icon.createWithResource(context, icon), title, pendingIntent).build();
    }
}
