/*
 * Walks a connected-car link from start to finish: the connection settings screen, the intro
 * screen, and the login screen. It then checks the toast, the stored token and car info, and the
 * profile section, and finally unlinks. Each screen is built from the intent the previous one
 * started, through next. Steps that reach the server are waited out with await, which polls until
 * the activity is finishing. The last assertion sends the old access token to the car-list
 * endpoint to show the server no longer accepts it.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvera.retrofit.HyundaiRetrofitConnection;
import com.dalvera.voj.R;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiConnectedCarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HyundaiConnectedCarTest {

    /**
     * Asserts that the last activity started by from is cls, then creates and resumes it from that
     * intent. getNextStartedActivity consumes the intent, so a later call sees the one after it.
     */
    private static <A extends Activity> A next(Activity from, Class<A> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Polls up to 500 times, with a 10 ms sleep and a looper drain each time, so about five
     * seconds at most. On timeout it returns quietly and the assertions that follow report the
     * failure.
     */
    private static void await(Activity a) throws InterruptedException {
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void linkThroughLoginShowInProfileAndUnlink() throws Exception {
        WayInTest.member("hyundai@voj.test", "현대");
        SetConnectedActivity_v2 set = Robolectric.buildActivity(SetConnectedActivity_v2.class).setup().get();
        // With nothing linked, clicking tv_connected opens the connection screen. Later, once the
        // car is linked, the same view carries the unlink label.
        set.findViewById(R.id.tv_connected).performClick();
        HyundaiConnectedCarActivity_v2 connect = next(set, HyundaiConnectedCarActivity_v2.class);
        connect.findViewById(R.id.btn_hyundai_connected).performClick();
        HyundaiConnectedCarLoginActivity_v2 login = next(connect, HyundaiConnectedCarLoginActivity_v2.class);
        ((EditText) login.findViewById(R.id.et_hyundai_id)).setText("driver@example.com");
        ((EditText) login.findViewById(R.id.et_hyundai_password)).setText("secret");
        login.findViewById(R.id.btn_hyundai_login).performClick();
        // The checks that follow assume that once login is finishing, the toast and the stored
        // token and car info are already in place.
        await(login);
        assertEquals("현대 커넥티드카가 연동되었습니다.", ShadowToast.getTextOfLatestToast());
        // The token is kept so it can be replayed against the server after unlinking.
        String token = HyundaiConnectedCarPreference.getHyundaiConnectedToken(login).getAccess_token();
        assertEquals("아반떼", HyundaiConnectedCarPreference.getHyundaiConnectedCarInfo(login).getCarName());

        // A new profile screen is built after linking, so it reads the stored connection when it
        // is created.
        ProfileSingleActivity_v2 profile = Robolectric.buildActivity(ProfileSingleActivity_v2.class).setup().get();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.layout_connected_hyundai).getVisibility());

        // After a successful login, the login screen starts SetConnectedActivity_v2 again.
        // Unlinking starts from that new instance.
        set = next(login, SetConnectedActivity_v2.class);
        TextView unlink = set.findViewById(R.id.tv_connected);
        assertEquals("해지하기", unlink.getText().toString());
        unlink.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm click starts the unlink. await waits for the screen to finish before the
        // toast and preferences are checked.
        await(set);
        assertEquals("정상적으로 연동 해지되었습니다.", ShadowToast.getTextOfLatestToast());
        // After unlinking, the token object still exists, but its access token is null.
        assertEquals(null, HyundaiConnectedCarPreference.getHyundaiConnectedToken(set).getAccess_token());
        // 대체 서버도 연동을 풀어 그 토큰을 더 받지 않는다
        assertEquals(401, new HyundaiRetrofitConnection().server.carList("Bearer " + token).execute().code());
    }
}
