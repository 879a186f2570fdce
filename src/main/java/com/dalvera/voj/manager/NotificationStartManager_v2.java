/*
 * Posts a plain ongoing foreground notification for a given Service; tapping its body opens
 * IntroActivity_v2. create builds the channel, notification and RemoteViews and starts the
 * foreground state. destroy leaves the foreground state and removes the notification but keeps the
 * channel.
 */
package com.dalvera.voj.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.IntroActivity_v2;
import com.dalvera.voj.define.AppDefine;

public class NotificationStartManager_v2 extends Service {

    private Service service;
    private Notification notification;
    private RemoteViews remoteViews;

    /**
     * Differs from NotificationRemoteManager_v2.NOTIFICATION_ID, so the two notifications are
     * posted under separate ids.
     */
    public static final int NOTIFICATION_ID = 100;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public NotificationStartManager_v2(Service service) {
        this.service = service;
    }

    public void create() {
        if(service != null) {

            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder b;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = AppDefine.Channel.TEMP;
                // An existing TEMP channel is deleted and made again because the app can no longer
                // change a channel's importance and other settings once it exists; this keeps them
                // matching the values below.
                if(manager.getNotificationChannel(channelId) != null) {
                    manager.deleteNotificationChannel(channelId);
                }

                String channelName = "vojTEMP";
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                mChannel.enableVibration(false);
                mChannel.setShowBadge(false);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                manager.createNotificationChannel(mChannel);

                b = new NotificationCompat.Builder(service, mChannel.getId());
            } else {
                b = new NotificationCompat.Builder(service);
            }

            b.setAutoCancel(false);
            b.setSmallIcon(R.drawable.icon_noti_remote);

            notification = b.build();
            // NO_CLEAR and ONGOING_EVENT stop the user from swiping the notification away.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            Intent introIntent = new Intent(service, IntroActivity_v2.class);
            introIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // CLEAR_TOP with SINGLE_TOP reuses a running IntroActivity_v2 rather than stacking
            // another; the pending intent uses request code 0 with FLAG_UPDATE_CURRENT.
            PendingIntent introPendingIntent = PendingIntent.getActivity(service, 0, introIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification_v2);
            remoteViews.setOnClickPendingIntent(R.id.lv_body, introPendingIntent);
            notification.contentView = remoteViews;

            service.startForeground(NOTIFICATION_ID, notification);
        }
    }

    public void destroy() {
        if(service != null) {
            // true also removes the posted notification; the channel stays until the next create
            // replaces it.
            service.stopForeground(true);
            remoteViews = null;
        }
    }
}
