/*
 * Delivers messaging-event intents straight to MyFirebaseMessagingService and follows what they
 * produce. The first test follows a notification-plus-popup push with an image from the popup
 * screen to IntroActivity_v2, which opens the link and clears the stored push. It then follows the
 * notification's own tap through PushProcActivity_v2 back to the intro screen. The second test
 * checks that two notifications, when tapped, each carry their own body.
 */
package com.dalvera.voj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.IntroActivity_v2;
import com.dalvera.voj.activitys_v2.PushPopupActivity_v2;
import com.dalvera.voj.activitys_v2.PushProcActivity_v2;
import com.dalvera.voj.activitys_v2.WayInTest;
import com.dalvera.voj.preference.RegisterPreference_v2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import vojserver.VojServer;

/** 푸시 (J39): 푸시 서비스가 하듯 메시지를 넘기면 알림과 팝업이 뜨고, 누르면 앱이 열린다. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushedMessageShowsNotificationAndPopupThatOpenTheApp() throws Exception {
        VojServer.shared();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×20 PNG is served from the local server so that the checked width proves the popup
        // loaded this image.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        VojServer.putFile("/push/7.png", png.toByteArray());
        WayInTest.member("push@voj.test", "푸시");

        // The extras stand in for the message data: type, alarm, image paths, link and body.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("seq", "7").putExtra("sendType", "PUSH").putExtra("pushType", "Noti+Popup").putExtra("alarmType", "Silent")
                .putExtra("imgNotiUrl", "/push/7.png").putExtra("imgPopupUrl", "/push/7.png").putExtra("linkUrl", VojServer.url() + "/www/faq.html")
                .putExtra("body", "새 기능 안내")).create().startCommand(0, 1);

        // 팝업: 그림을 받아 보여 주고, 자세히 보기는 앱을 연다
        PushPopupActivity_v2 popup = Robolectric.buildActivity(PushPopupActivity_v2.class, shadowOf(app).getNextStartedActivity()).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls every 20 ms, up to 100 times, until the popup container shows and at least one
        // notification is posted.
        for (int i = 0; i < 100 && (popup.findViewById(R.id.container).getVisibility() != View.VISIBLE || shadowOf(manager).size() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, popup.findViewById(R.id.container).getVisibility());
        // A width of 40 matches the served image, so the bitmap came from the server.
        assertEquals(40, ((BitmapDrawable) ((ImageView) popup.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());
        popup.findViewById(R.id.buttonOk).performClick();
        Intent open = shadowOf(popup).getNextStartedActivity();
        assertEquals(IntroActivity_v2.class.getName(), open.getComponent().getClassName());
        // Pressing OK leaves the push body in preferences for the intro screen to read.
        assertEquals("새 기능 안내", RegisterPreference_v2.getPush(app).getBody());

        // 알림: 본문과 그림, 누르면 앱을 연다
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("새 기능 안내", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A picture extra shows the notification used the big-picture image.
        assertNotNull(shown.get(0).extras.get(Notification.EXTRA_PICTURE));
        // 열린 앱은 푸시의 링크를 열고 푸시를 지운다
        IntroActivity_v2 intro = Robolectric.buildActivity(IntroActivity_v2.class, open).setup().get();
        WayInTest.permit(intro);
        // Waits until the intro screen finishes, which happens once it has acted on the stored
        // push.
        for (int i = 0; i < 100 && !intro.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(VojServer.url() + "/www/faq.html", shadowOf(intro).getNextStartedActivity().getDataString());
        // The intro screen clears the stored push after opening its link.
        assertNull(RegisterPreference_v2.getPush(app));
        // The saved intent behind the notification's content intent is replayed through
        // PushProcActivity_v2.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        PushProcActivity_v2 proc = Robolectric.buildActivity(PushProcActivity_v2.class, tap).setup().get();
        assertEquals(IntroActivity_v2.class.getName(), shadowOf(proc).getNextStartedActivity().getComponent().getClassName());
        // Tapping the notification stores the push again, with its link, for the intro screen.
        assertEquals(VojServer.url() + "/www/faq.html", RegisterPreference_v2.getPush(app).getLinkUrl());
    }

    @Test
    public void eachOfTwoNotificationsOpensItsOwnPush() throws Exception {
        WayInTest.member("push2@voj.test", "푸시");
        for (String body : new String[] {"첫 소식", "둘째 소식"}) {
            // Neither message carries a seq, so the two notifications can differ only by body.
            Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("pushType", "Noti").putExtra("alarmType", "Silent").putExtra("body", body)).create().startCommand(0, 1);
            // Advancing the looper a second lets each notification post before the next message
            // arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        for (Notification n : shown) {
            // Sending each notification's content intent must start an activity whose push extra
            // holds that same notification's text, not the other one's.
            n.contentIntent.send();
            String push = shadowOf(app).getNextStartedActivity().getStringExtra("push");
            assertTrue(push.contains(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
        }
    }
}
