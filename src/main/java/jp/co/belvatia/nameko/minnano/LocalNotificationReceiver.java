/*
 * Receives a broadcast carrying a notification id and a message, and posts a local notification
 * that reopens AppActivity when tapped. On Android O and later it first makes sure the "default"
 * channel exists, because the builder posts to that channel id. A notification posted again with
 * the same id replaces the earlier one.
 */
package jp.co.belvatia.nameko.minnano;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import org.cocos2dx.cpp.AppActivity;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 通知チャンネル作成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 通知チャンネル作成
            NotificationChannel channel = new NotificationChannel("default", "Default", NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not add a second channel, so this
            // can safely run on every broadcast.
            notificationManager.createNotificationChannel(channel);
        }

        // A missing extra yields id 0, so every broadcast without an id shares and overwrites one
        // notification.
        int notificationId = intent.getIntExtra("notification_id", 0);
        // A missing extra leaves the message null, so the notification shows no body text.
        String message = intent.getStringExtra("message");
        // 通知の大きいアイコン
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // 通知がタップされたらAppActivityを起動する
        Intent startAppIntent = new Intent(context, AppActivity.class);
        // REORDER_TO_FRONT brings an existing AppActivity forward instead of stacking a new
        // instance on top.
        startAppIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setContentText(message);
        builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(largeIcon);
        builder.setTicker(message);
        // Tapping the notification also dismisses it.
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);

        // 通知する
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }
}
