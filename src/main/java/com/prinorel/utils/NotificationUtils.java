/*
 * Posts a high-priority message notification that reopens the app's main activity when tapped.
 * showNotification ignores calls with a null or empty title or message. Otherwise it makes sure
 * the channel exists on Android O and later, then builds and posts the notification. createChannel
 * builds the channel only when none with the shared id exists yet, so its sound, vibration and
 * lock-screen settings are applied once and not updated on later calls. Both methods read the same
 * static channel id.
 */
package com.prinorel.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.prinorel.official.vnjun88.R;

/**
 * Desc: 消息通知工具类
 */
public class NotificationUtils {

    public static String NOTIFICATION_CHANNEL_ID = "okviph5"; //通知栏推送  渠道
    /**
     * Every notification is posted under this one id, so a new message replaces the one still
     * shown instead of stacking.
     */
    public static int mHighNotificationId = 9002;

    /**
     * 显示 消息通知
     */
    public static void showNotification(Context mContext, String title, String message) {
        if (title == null || title.equals("") || message == null || message.equals("")) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(mContext);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The target activity is named by a class string, so renaming or moving that class breaks
        // the tap action without a compile error.
        intent.setComponent(new ComponentName(mContext.getPackageName(), "com.prinorel.activity.MainActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Request code 0 and FLAG_IMMUTABLE give one shared, unchangeable pending intent. A
        // mutability flag is required when targeting Android 12 and later.
        PendingIntent broadcastIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);

        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)

                .setSmallIcon(R.drawable.logo)

                .setAutoCancel(true)

                .setPriority(NotificationCompat.PRIORITY_HIGH)

                .setContentIntent(broadcastIntent)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = builder.build();
        notificationManager.notify(mHighNotificationId, notification);
    }

    /**
     * 创建 渠道
     */
    public static void createChannel(Context mContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (channel == null) {
                AudioAttributes att = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

                channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), att);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏上显示


                // This second setSound replaces the default notification sound set above, so the
                // channel plays the raw resource named bell, with no audio attributes.
                channel.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" + "bell"), null);
                channel.enableVibration(false);
                manager.createNotificationChannel(channel);
            }
        }
    }

}
