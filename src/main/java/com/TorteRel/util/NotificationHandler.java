/*
 * Posts a high-priority notification with the default notification sound, first making sure its
 * notification channel exists on Android 8.0 and later.
 */
package com.TorteRel.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.TorteRel.R;

public class NotificationHandler {

    /**
     * Used both for the channel and for the builder, so the notification is routed to the channel
     * created below.
     */
    public static final String CHANNEL_ID = "Timer notification";

    public void showNotification(Context context) {
        // Registering a channel that already exists does not create a duplicate, so this can run
        // before every notification.
        createNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat
                .Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_alarm_black_24dp)
                .setContentTitle("Grill timer is complete")
                .setPriority(NotificationCompat.PRIORITY_HIGH);

       Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

       builder.setSound(ringtone);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Each call uses the same notification ID, so a new notification replaces the previous
        // one.
        notificationManager.notify(20190705, builder.build());

    }

        private void createNotificationChannel (Context context){
            // Notification channels exist only from API 26, and older versions ignore the channel
            // ID passed to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "name", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("description");
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

        }
    }
