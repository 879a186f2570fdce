/*
 * Builds and keeps up the ongoing foreground notification for a given Service. It has start and
 * stop buttons that send broadcasts and a body that opens IntroActivity_v2. create builds the
 * channel, notification and RemoteViews and posts them; updateDisplay then rewrites only the parts
 * whose cached value changed and posts the same notification again; destroy removes it and its
 * channel. reset rebuilds everything once the notification is older than
 * NOTIFICATION_RE_BUILD_EXPIRE_TIME, and updateDisplay works on the RemoteViews that create made.
 */
package com.dalvera.voj.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.IntroActivity_v2;
import com.dalvera.voj.define.AppDefine;

public class NotificationRemoteManager_v2 extends Service {

    private Service service;
    private Notification notification;
    private RemoteViews remoteViews;

    /**
     * Three minutes: 1000 * 60 * 3 = 180000 ms, counted from the last create.
     */
    public static final long NOTIFICATION_RE_BUILD_EXPIRE_TIME = (1000 * 60) * 3;
    public static final int NOTIFICATION_ID = 423987;
    private long initTime;

    /**
     * Last values shown, compared by the isUpdate methods; -1 and empty strings mean nothing has
     * been shown yet.
     */
    private int state = -1;
    private String carLabel = "";
    private String time = "";
    private String totalDistance = "";
    private String distance = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public NotificationRemoteManager_v2(Service service) {
        this.service = service;
    }

    private void init() {
        state = -1;
        carLabel = "";
        time = "";
        totalDistance = "";
        distance = "";
        // Stamped on each create, so reset measures the age of the current notification.
        initTime = System.currentTimeMillis();
    }

    public void reset() {
        // Example: if create ran at t = 0, a reset at 170000 ms does nothing, while one at 190000
        // ms tears down and rebuilds, which restarts the clock.
        if(initTime + NOTIFICATION_RE_BUILD_EXPIRE_TIME < System.currentTimeMillis()) {
            destroy();
            create();
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Resetting the cache first makes the next updateDisplay treat any state other than -1 and any
     * non-empty text as changed, so the fresh RemoteViews, which start with placeholder text,
     * receive the real values.
     */
    public void create() {
        init();
        if(service != null) {

            NotificationCompat.Builder b;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = AppDefine.Channel.REMOTE;
                String channelName = "vojRemote";
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                mChannel.enableVibration(false);
                mChannel.setShowBadge(false);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                getNotificationManager().createNotificationChannel(mChannel);

                b = new NotificationCompat.Builder(service, mChannel.getId());
            } else {
                b = new NotificationCompat.Builder(service);
            }

            b.setAutoCancel(false);
            b.setSmallIcon(R.drawable.icon_noti_remote);

            notification = b.build();
            // NO_CLEAR and ONGOING_EVENT keep the user from swiping the notification away.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            Intent startIntent = new Intent("com.dalvera.voj.v2.REQUEST_START");
            startIntent.putExtra("param_screen_name", service.getString(R.string.analytics_notification));
            // Start and stop share request code 0 but differ by action, so they stay separate
            // PendingIntents; FLAG_UPDATE_CURRENT refreshes their extras on each create.
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(service, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent stopIntent = new Intent("com.dalvera.voj.v2.REQUEST_STOP");
            stopIntent.putExtra("param_screen_name", service.getString(R.string.analytics_notification));
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(service, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent introIntent = new Intent(service, IntroActivity_v2.class);
            // CLEAR_TOP with SINGLE_TOP brings a running IntroActivity_v2 to the front instead of
            // stacking a new one.
            introIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent introPendingIntent = PendingIntent.getActivity(service, 0, introIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification_v2_remote);
            remoteViews.setOnClickPendingIntent(R.id.buttonStart, startPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.buttonStop, stopPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.layoutBody, introPendingIntent);
            remoteViews.setTextViewText(R.id.textViewCarLabel, service.getString(R.string.none_car_info));
            remoteViews.setTextViewText(R.id.textViewTotalDistance, "0KM");
            remoteViews.setTextViewText(R.id.textViewDistance, "0KM");
            remoteViews.setTextViewText(R.id.textViewTimer, "0분");
            notification.contentView = remoteViews;

            service.startForeground(NOTIFICATION_ID, notification);
        }
    }

    private boolean isUpdateState(int state) {
        if(this.state != state) {
            this.state = state;
            return true;
        }
        return false;
    }

    private boolean isUpdateCarLabel(String carLabel) {
        // Returns true whenever the new label differs from the cached one. An empty or null label
        // is stored as "", so the view falls back to none_car_info.
        if(!this.carLabel.equals(carLabel)) {
            if(!TextUtils.isEmpty(carLabel)) {
                this.carLabel = carLabel;
            } else {
                this.carLabel = "";
            }
            return true;
        }
        return false;
    }

    private boolean isUpdateTotalDistance(String totalDistance) {
        // The cache only takes non-empty values, but the method still reports a change for an
        // empty or null input. The caller then writes that input to the view while the cached text
        // stays as before; distance and time work the same way.
        if(!this.totalDistance.equals(totalDistance)) {
            if(!TextUtils.isEmpty(totalDistance)) {
                this.totalDistance = totalDistance;
            }
            return true;
        }
        return false;
    }

    private boolean isUpdateDistance(String distance) {
        if(!this.distance.equals(distance)) {
            if(!TextUtils.isEmpty(distance)) {
                this.distance = distance;
            }
            return true;
        }
        return false;
    }

    private boolean isUpdateTime(String time) {
        if(!this.time.equals(time)) {
            if(!TextUtils.isEmpty(time)) {
                this.time = time;
            }
            return true;
        }
        return false;
    }

    public void updateDisplay(int state, String carLabel, String time, String totalDistance, String distance) {
        try {
            if(service != null) {

                // State 1 shows the stop button, timer and trip distance; any other state shows
                // only the start button, next to the total distance and label.
                if(isUpdateState(state)) {
                    // state 1 means driving
                    if(state == 1) {
                        remoteViews.setViewVisibility(R.id.buttonStart, View.GONE);
                        remoteViews.setViewVisibility(R.id.buttonStop, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.textViewTimer, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.textViewDistance, View.VISIBLE);
                    } else {
                        remoteViews.setViewVisibility(R.id.buttonStart, View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.buttonStop, View.GONE);
                        remoteViews.setViewVisibility(R.id.textViewTimer, View.GONE);
                        remoteViews.setViewVisibility(R.id.textViewDistance, View.GONE);
                    }
                }

                if(isUpdateCarLabel(carLabel)) {
                    if(TextUtils.isEmpty(carLabel)) {
                        remoteViews.setTextViewText(R.id.textViewCarLabel, service.getString(R.string.none_car_info));
                    } else {
                        remoteViews.setTextViewText(R.id.textViewCarLabel, carLabel);
                    }
                }

                if(isUpdateTotalDistance(totalDistance)) {
                    remoteViews.setTextViewText(R.id.textViewTotalDistance, totalDistance);
                }

                if(isUpdateDistance(distance)) {
                    remoteViews.setTextViewText(R.id.textViewDistance, distance);
                }

                if(isUpdateTime(time)) {
                    remoteViews.setTextViewText(R.id.textViewTimer, time);
                }

                // Reposting the same notification object makes the system redraw it with the
                // changed RemoteViews.
                service.startForeground(NOTIFICATION_ID, notification);
            }
        } catch(Exception e) {
            // Failures are printed and swallowed, so a display update never throws to the caller.
            e.printStackTrace();
        }
    }

    public void destroy() {
        if(service != null) {
            // true also removes the notification when the service leaves the foreground state.
            service.stopForeground(true);
            remoteViews = null;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Deleting the channel here pairs with create making it again, which reset relies
                // on.
                getNotificationManager().deleteNotificationChannel(AppDefine.Channel.REMOTE);
            }
        }
    }
}
