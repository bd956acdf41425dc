/*
 * Broadcast receiver that, for every intent it receives, posts the notification built by
 * NotificationHandler and logs a line.
 */
package com.TorteRel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationHandler notificationHandler = new NotificationHandler();

        notificationHandler.showNotification(context);

        System.out.println("SSS The alarm is working !");
    }
}
