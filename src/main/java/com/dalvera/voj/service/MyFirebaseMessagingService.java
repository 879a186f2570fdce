/*
 * Receives Firebase Cloud Messaging events, stores the device token, and turns data messages into
 * notifications, popups or both. onNewToken saves the token in a private preferences file, and
 * getTokenId reads it back. onMessageReceived builds a Push from the data map, but only when the
 * RegisterPreference checks pass. It then routes the Push by pushType to createNotification, to
 * createPopup, or to both. createNotification may run later, from the callback of an image
 * download. createDrivingStopNotification reuses the same notification path for a local message.
 * Both createNotification and createPopup serialize the Push to JSON under the extra "push" for
 * the activity they start.
 */
package com.dalvera.voj.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.PushPopupActivity_v2;
import com.dalvera.voj.activitys_v2.PushProcActivity_v2;
import com.dalvera.voj.api.DownloadImage;
import com.dalvera.voj.api.PushWakeLock;
import com.dalvera.voj.define.AppDefine;
import com.dalvera.voj.define.PushDefine;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.preference.RegisterPreference;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.Push;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "vojChangmin";

    /**
     * Key that holds the token inside the preferences file returned by getPreferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // This value is only logged. The token that gets stored is the token parameter.
        String firebaseToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "token: " + token);
        Log.d(TAG, "Refreshed token: " + firebaseToken);
        // getApplicationContext is passed, so the preferences file is the same one that getTokenId
        // reads from any other context.
        sendRegistrationToServer(token, getApplicationContext());
    }

    /**
     * Only writes the token to the local preferences file, and no network call is made here.
     * commit writes synchronously, so a getTokenId call made right after returns the new value.
     */
    public static void sendRegistrationToServer(String refreshToken, Context context) {

        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, refreshToken);
        editor.commit();
    }

    public static String getTokenId(Context context){
        SharedPreferences prefs = getPreferences(context);
        // Returns the empty string when no token has been stored yet, for example before the first
        // onNewToken call.
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        Log.d(TAG, "registrationId : " + registrationId);
        return registrationId;
    }

    private static SharedPreferences getPreferences(Context context) {
        // The file name is the fully qualified class name, so moving or renaming this class points
        // to a new, empty file and the stored token is no longer found.
        return context.getSharedPreferences(MyFirebaseMessagingService.class.getName(), Context.MODE_PRIVATE);
    }

    // pushType 에 따라 노티 또는 팝업을 띄운다.
    @Override
    public void onMessageReceived( RemoteMessage remoteMessage) {
        //FCM 메시지 가공하는 시점******
        Log.e(TAG, "MyFirebaseMessagingService - > onMessageReceived");
        // Only the data payload is handled. A message with just a notification payload skips this
        // block and only reaches the log at the end.
        if(remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            final Context context = getApplicationContext();

            // The data is dropped without any notification or popup unless
            // RegisterPreference.isOldVersion is false and RegisterPreference_v2 holds a non-empty
            // uid.
            if (!RegisterPreference.isOldVersion(context) && !TextUtils.isEmpty(RegisterPreference_v2.getUid(context))) {
                Map<String, String> dataList = remoteMessage.getData();

                // Map.get returns null for any key the sender left out, and those nulls pass
                // straight into the Push setters.
                String seq = dataList.get("seq");
                String sendType = dataList.get("sendType");
                String pushType = dataList.get("pushType");
                String linkUrl = dataList.get("linkUrl");
                String imgNotiUrl = dataList.get("imgNotiUrl");
                String imgPopupUrl = dataList.get("imgPopupUrl");
                String alarmType = dataList.get("alarmType");
                String screenOn = dataList.get("screenOn");
                String title = dataList.get("title");
                String body = dataList.get("body");

                Log.e(TAG, "imgNotiUrl : " + imgNotiUrl +  "  /  title : " + title);

                final Push push = new Push();
                // seq is parsed only when present. For example, "42" becomes 42L, while a
                // non-numeric value such as "4x" throws NumberFormatException out of
                // onMessageReceived.
                if (!TextUtils.isEmpty(seq)) {
                    push.setSeq(Long.parseLong(seq));
                }
                push.setSendType(sendType);
                push.setPushType(pushType);
                push.setTitle(title);
                push.setBody(body);
                push.setLinkUrl(linkUrl);
                push.setImgNotiUrl(imgNotiUrl);
                push.setImgPopupUrl(imgPopupUrl);
                push.setAlarmType(alarmType);
                push.setScreenOn(screenOn);

                // The comparison is exact and case-sensitive. "Noti+Popup" matches both this check
                // and the popup check below, so it produces both. A null or any other pushType
                // shows nothing.
                if ("Noti".equals(pushType) || "Noti+Popup".equals(pushType)) {

                    // With an image path, the notification is posted later from the download
                    // callback, using the first bitmap in the returned list. The path is relative
                    // and is prefixed with UrlDefine.DATA_SERVER. The URL is added before start is
                    // called.
                    if (!TextUtils.isEmpty(imgNotiUrl)) {
                        DownloadImage downloadImage = new DownloadImage(new DownloadImage.OnDownloadImageListener() {
                            @Override
                            public void onDownload(List<Bitmap> imageList) {
                                createNotification(context, push, imageList.get(0));
                            }
                        });
                        downloadImage.add(UrlDefine.DATA_SERVER + imgNotiUrl);
                        downloadImage.start();
                    } else {
                        createNotification(context, push, null);
                    }
                }
                // The popup is shown at once and does not wait for the image download, so for
                // "Noti+Popup" it can appear before the notification.
                if ("Popup".equals(pushType) || "Noti+Popup".equals(pushType)) {
                    createPopup(context, push);
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private static void createPopup(Context context, Push push) {
        // The whole Push goes to the activity as one JSON string under the extra "push".
        String jsonPush = new Gson().toJson(push);

        Intent intent = new Intent(context, PushPopupActivity_v2.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as this service's application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("push", jsonPush);
        context.startActivity(intent);
    }

    // 저속 주행 안내 노티피케이션 생성
    public static void createDrivingStopNotification(Context context){
        // Builds a local Push with no image URL, so createNotification uses the big-text style.
        // Setting screenOn to "Y" makes it also run the screen-on check.
        Push push = new Push();
        push.setSendType(PushDefine.SEND_TYPE_LOCAL);
        push.setPushType("Noti");
        push.setTitle(context.getString(R.string.app_name));
        push.setBody(context.getString(R.string.message_slow_driving));
        push.setAlarmType("Bell+Vibrate");
        push.setScreenOn("Y");

        createNotification(context, push,null);
    }

    private static void createNotification( Context context, Push push, Bitmap image) {
        Log.e(TAG, "MyFirebaseMessagingService - > createNotification");

        // The id is the current time truncated to int, so each notification gets its own id (and
        // pending intent) and none replaces another. The value may be negative. Two notifications posted within the
        // same millisecond share an id.
        int nid = (int) System.currentTimeMillis();
        // Every call shares the same fixed channel on O and later, whichever sender produced the
        // Push.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder noti;
        // Notification channels exist only from Android 8.0. On those versions, the channel's
        // importance, sound and vibration settings take precedence over the builder's priority and
        // defaults set below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = AppDefine.Channel.ALARM;
            String channelDescription = channelId;
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // 기존 채널이 있으면 삭제 후 다시 만든다.
            if (mNotificationManager.getNotificationChannel(channelId) != null) {
                // Once a channel is created, the app cannot change its importance or sound.
                // Deleting and recreating it makes the settings below take effect again on each
                // call, but it also discards any changes the user made to this channel.
                mNotificationManager.deleteNotificationChannel(channelId);
            }
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelDescription, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Vibration is disabled on the channel, so on O and later the vibrate defaults chosen
            // from alarmType below do not apply.
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(notificationChannel);

            noti = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else {
            // Before O the builder takes no channel, and priority and defaults come from the
            // builder alone.
            noti = new NotificationCompat.Builder(context);
        }

        noti.setContentTitle(context.getString(R.string.app_name));
        noti.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        noti.setContentText(push.getBody());
        noti.setTicker(push.getBody());
        noti.setAutoCancel(true);
        noti.setSmallIcon(R.drawable.icon_noti_remote);
        noti.setPriority(Notification.PRIORITY_MAX);
        // A downloaded image gives the big-picture style. A null image, as in the local and
        // no-image paths, falls back to big text showing the full body.
        if (image != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.setBigContentTitle(context.getString(R.string.app_name));
            style.setSummaryText(push.getBody());
            style.bigLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            style.bigPicture(image);
            noti.setStyle(style);
        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(noti);
            style.setBigContentTitle(context.getString(R.string.app_name));
            style.setSummaryText(push.getBody());
            style.bigText(push.getBody());
            noti.setStyle(style);
        }

        // "Silent", a null alarmType or any unknown value sets no defaults. Each other listed
        // value adds DEFAULT_LIGHTS to its sound or vibrate flags.
        if ("Silent".equals(push.getAlarmType())) {

        } else if ("Bell".equals(push.getAlarmType())) {
            noti.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        } else if ("Vibrate".equals(push.getAlarmType())) {
            noti.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else if ("Bell+Vibrate".equals(push.getAlarmType())) {
            noti.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }

        String jsonPush = new Gson().toJson(push);

        Intent notificationIntent = new Intent(context, PushProcActivity_v2.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing PushProcActivity_v2 instance is reused rather
        // than stacked. Activities above it are cleared, and if it is on top it receives the new
        // intent through onNewIntent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("push", jsonPush);

        // nid as the request code keeps each notification's pending intent separate, so each tap
        // opens its own Push. FLAG_CANCEL_CURRENT replaces a pending intent only when an earlier
        // one has the same id.
        PendingIntent intent = PendingIntent.getActivity(context, nid, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        noti.setContentIntent(intent);

        Notification notification = noti.build();
        mNotificationManager.notify(nid, notification);

        // Only the exact string "Y" triggers this. A CPU wake lock is acquired and released
        // straight away, and only when PushWakeLock.screenOn returns false.
        if ("Y".equals(push.getScreenOn())) {
            if (!PushWakeLock.screenOn(context)) {
                PushWakeLock.acquireCpuWakeLock(context);
                PushWakeLock.releaseCpuLock();
            }
        }
    }
}
