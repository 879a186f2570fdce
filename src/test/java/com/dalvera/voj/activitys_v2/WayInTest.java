/*
 * Walks the app from its launcher intent through intro, permissions, login or email join, company
 * details and car registration to MainActivity_v2, against the server whose base URL
 * VojServer.shared() returns. next() stands in for Android: it waits for the started-activity
 * intent a screen queued, then builds and sets up the activity that intent names, and until()
 * polls the main looper while background work finishes. Each helper takes the current screen and
 * returns the one after it, so steps chain as calls. permit, logIn, member and hash are public so
 * other tests can enter the app the same way.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvera.voj.R;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.service.MyFirebaseMessagingService;
import com.dalvera.voj.util.JHash;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import vojserver.VojServer;

/** 들어가는 길: 런처에서 시작해 사용자처럼 가입, 회사정보, 차량 등록을 거쳐 메인 화면까지. */
@RunWith(RobolectricTestRunner.class)
public class WayInTest {
    /**
     * The five permissions the permission screen is expected to request, in the order of the grant
     * results passed back to it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Base URL of the test server, set before each test and used to build request URLs.
     */
    private static String server;

    @Before
    public void setUp() throws Exception {
        server = VojServer.shared();
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds. Sleeping lets other
        // threads progress while idle() runs what they posted to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs even after a timeout. until() never fails by itself, so the caller's
        // following assertion reports the problem.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** from 이 연 다음 화면을 Android 처럼 띄운다. */
    private static Activity next(Activity from) throws Exception {
        // peek does not consume the queued intent; the get on the next line does, so one started
        // activity is never built twice.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Requires an explicit component in the intent; the named class must extend Activity, or
        // asSubclass throws ClassCastException.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static Activity launch() throws Exception {
        // The launcher intent comes from the package manager, but IntroActivity_v2 is built
        // directly with it.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dalvera.voj");
        return pass(Robolectric.buildActivity(IntroActivity_v2.class, launcher).setup().get());
    }

    /** 인트로에서 권한 화면을 지난다 (처음엔 허용을 누른다). */
    public static void permit(Activity intro) throws Exception {
        // The request is kept before next() consumes the started intent, so the result at the end
        // can be delivered under that same request.
        Intent request = shadowOf(intro).peekNextStartedActivityForResult().intent;
        PermissionActivity_v2 permission = (PermissionActivity_v2) next(intro);
        // If the permission screen already finished during setup, no button is pressed and its
        // result is passed on as it is.
        if (!permission.isFinishing()) {
            ViewGroup page = (ViewGroup) ((ViewGroup) permission.findViewById(android.R.id.content)).getChildAt(0);
            // Clicks the last child of the page, which this walk treats as the allow button.
            page.getChildAt(page.getChildCount() - 1).performClick();
            // 시스템의 권한 대화상자에서 모두 허용
            assertEquals(PERMISSIONS.length, shadowOf(permission).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).length);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            // Each grant result is 0, which is PackageManager.PERMISSION_GRANTED, one for each of
            // the five permissions.
            permission.onRequestPermissionsResult(34, PERMISSIONS, new int[]{0, 0, 0, 0, 0});
        }
        // Hands the permission screen's result code and data back to the intro, as Android would
        // on finishing a started-for-result activity.
        shadowOf(intro).receiveResult(request, shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
    }

    /** 인트로가 권한 확인 뒤 여는 화면. */
    private static Activity pass(Activity intro) throws Exception {
        permit(intro);
        return next(intro);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** 로그인 화면에서 이메일 가입 (다음 누르기까지). */
    private static Activity join(Activity login, String uid) throws Exception {
        // join returns the join screen without waiting for what it opens; the caller follows with
        // next(join).
        login.findViewById(R.id.textViewJoin).performClick();
        Activity join = next(login);
        type(join, R.id.editTextEmail, uid);
        type(join, R.id.editTextPassword, "secret1");
        type(join, R.id.editTextPasswordConfirm, "secret1");
        join.findViewById(R.id.customActionbarNext).performClick();
        return join;
    }

    private static Activity companyAndEnroll(Activity register) throws Exception {
        type(register, R.id.editTextCompanyName, "한빛물류");
        type(register, R.id.editTextDepartment, "배송팀");
        type(register, R.id.editTextDuty, "기사");
        type(register, R.id.editTextName, "홍길동");
        register.findViewById(R.id.checkboxClause).performClick();
        // Pressing register only after the clause checkbox is ticked; the returned screen is the
        // car-enroll screen in these tests.
        register.findViewById(R.id.customActionbarResist).performClick();
        return next(register);
    }

    /** 차량 등록 대화상자에서 번호판으로 조회해 조회 결과 화면까지. */
    private static Activity plate(Activity enroll, String number) throws Exception {
        enroll.findViewById(R.id.btn_enroll).performClick();
        Activity plate = next(enroll);
        // The plate is split into three fields: for "12가3456" substring(0,2) is "12",
        // substring(2,3) is "가" and substring(3) is "3456", so the number needs at least three
        // characters.
        type(plate, R.id.et_car_number1, number.substring(0, 2));
        type(plate, R.id.et_car_number2, number.substring(2, 3));
        type(plate, R.id.et_car_number3, number.substring(3));
        plate.findViewById(R.id.btn_choose).performClick();
        Activity car = next(plate);
        TextView found = car.findViewById(R.id.tv_car_number2);
        // Waits until the lookup result screen shows the full plate in its second number field,
        // since the lookup answer arrives later.
        until(() -> number.equals(found.getText().toString()));
        return car;
    }

    /** 서버에 가입된 사용자가 런처에서 이메일로 로그인해 메인 화면까지 (다른 테스트도 이 길로 들어간다). */
    public static MainActivity_v2 logIn(String uid, String password) throws Exception {
        // The same service creation as this class's setUp, so callers from other test classes
        // start from the same state.
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
        Activity login = launch();
        login.findViewById(R.id.textViewLogin).performClick();
        Activity email = next(login);
        type(email, R.id.editTextEmail, uid);
        type(email, R.id.editTextPassword, password);
        email.findViewById(R.id.buttonSave).performClick();
        // The screen after email login is passed through permissions; the cast throws
        // ClassCastException if anything but the main screen follows.
        return (MainActivity_v2) pass(next(email));
    }

    /** 서버에 uid 로 가입해 두고 (비밀번호 secret1, 이미 있으면 그대로) 런처에서 로그인해 메인 화면까지. */
    public static MainActivity_v2 member(String uid, String nickname) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(VojServer.shared() + "/api/registUser.php").openConnection();
        c.setDoOutput(true);
        // uid and nickname are placed into the JSON text unescaped, so they must not contain
        // quotes or backslashes.
        c.getOutputStream().write(("{\"user\":{\"uid\":\"" + uid + "\",\"nickname\":\"" + nickname + "\",\"password\":\"" + hash("secret1") + "\"}}").getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; the code itself is ignored, so an existing
        // account does not stop the login.
        c.getResponseCode();
        return logIn(uid, "secret1");
    }

    /** 앱이 서버에 보내는 비밀번호 */
    public static String hash(String password) throws Exception {
        // Base64.DEFAULT ends the output with a newline, which trim() removes so the value matches
        // what the login form sends.
        return Base64.encodeToString(JHash.getHashPassword(password), Base64.DEFAULT).trim();
    }

    @Test
    public void newUserJoinsByEmailRegistersACarByPlateAndLandsOnMainThenLogsInSilently() throws Exception {
        Activity login = launch();
        Activity car = plate(companyAndEnroll(next(join(login, "wayin@voj.test"))), "12가3456");
        assertEquals("쏘나타", ((TextView) car.findViewById(R.id.tv_car_model)).getText().toString());
        car.findViewById(R.id.btn_confirm).performClick();
        Activity intro = next(car);
        // Confirming the car finishes both the login and car screens, so back navigation cannot
        // return to them.
        assertTrue(login.isFinishing() && car.isFinishing());
        Activity main = pass(intro);
        assertTrue(main instanceof MainActivity_v2);
        assertEquals("12가3456", RegisterPreference_v2.getUser(main).getCarNumber());
        assertEquals("한빛물류", RegisterPreference_v2.getUser(main).getCompanyName());
        // 두 번째 시작: 저장된 사용자로 조용히 로그인해 메인으로
        assertTrue(launch() instanceof MainActivity_v2);
    }

    @Test
    public void unknownPlateIsRegisteredByHand() throws Exception {
        Activity car = plate(companyAndEnroll(next(join(launch(), "wayin.byhand@voj.test"))), "99가9999");
        assertEquals("차량을 직접등록해주세요.", ((TextView) car.findViewById(R.id.tv_car_info2)).getText().toString());
        car.findViewById(R.id.btn_enroll_self).performClick();
        Activity self = next(car);
        type(self, R.id.et_car_model, "봉고");
        self.findViewById(R.id.tv_car_enroll_year_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(self, R.id.et_amount_of_exhaust, "2497");
        self.findViewById(R.id.btn_confirm).performClick();
        Activity main = pass(next(self));
        assertTrue(main instanceof MainActivity_v2);
        assertEquals("봉고", RegisterPreference_v2.getUser(main).getCarModel());
        assertEquals("S", RegisterPreference_v2.getUser(main).getAutoCarApi());
        // Expects a four-digit year and two-digit month in the stored Korean year-month format.
        assertTrue(RegisterPreference_v2.getUser(main).getCarRegister().matches("\\d{4}년 \\d{2}월"));
    }

    /** 가입 화면의 약관 셋, 이메일 로그인의 비밀번호 찾기, 설정의 도움말: 누르면 여는 주소를 대체 서버가 200 으로 답한다. */
    @Test
    public void termsAndOutsideLinksOpenPagesTheServerAnswers() throws Exception {
        Activity login = launch();
        Activity register = next(join(login, "wayin.links@voj.test"));
        // Each of the three clause links must open a URL the server answers with 200.
        for (int id : new int[]{R.id.tv_clause1, R.id.tv_clause2, R.id.tv_clause3}) assertEquals(200, opened(register, register.findViewById(id)));
        login.findViewById(R.id.textViewLogin).performClick();
        Activity email = next(login);
        assertEquals(200, opened(email, email.findViewById(R.id.tv_search_password)));
        // Built without an intent, so the settings screen is opened directly rather than from the
        // main menu.
        Activity settings = Robolectric.buildActivity(SettingActivity_v2.class).setup().get();
        assertEquals(200, opened(settings, settings.findViewById(android.R.id.content).findViewWithTag("help")));
    }

    /** 누른 view 가 연 주소를 받아 온 응답 코드. */
    private static int opened(Activity screen, View link) throws Exception {
        link.performClick();
        // Takes the data URI of the activity the click started and requests it; a click that
        // starts no activity makes this throw NullPointerException.
        return ((HttpURLConnection) new URL(shadowOf(screen).getNextStartedActivity().getDataString()).openConnection()).getResponseCode();
    }

    @Test
    public void takenIdAndWrongPasswordShowTheAppsMessagesThenTheRightOneLogsIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/api/registUser.php").openConnection();
        c.setDoOutput(true);
        // Registers the id up front, so the join attempt below hits an existing account.
        c.getOutputStream().write(("{\"user\":{\"uid\":\"wayin.taken@voj.test\",\"password\":\"" + hash("secret1") + "\"}}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        Activity login = launch();
        join(login, "wayin.taken@voj.test");
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("이미 사용중인 아이디입니다.", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.textViewLogin).performClick();
        Activity email = next(login);
        type(email, R.id.editTextEmail, "wayin.taken@voj.test");
        type(email, R.id.editTextPassword, "wrong12");
        email.findViewById(R.id.buttonSave).performClick();
        // Waits for a showing dialog with a non-empty message, then compares its text.
        until(() -> message() != null && !message().isEmpty());
        assertEquals("비밀번호가 일치하지 않습니다.", message());
        type(email, R.id.editTextPassword, "secret1");
        email.findViewById(R.id.buttonSave).performClick();
        assertTrue(pass(next(email)) instanceof MainActivity_v2);
    }
    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(android.R.id.message);
        // Returns null when there is no dialog, the dialog has no message view, or the dialog is
        // no longer showing.
        return t == null || !d.isShowing() ? null : t.getText().toString();
    }

    @Test
    public void kakaoUserRegistersWithoutACarThenAPushOpensItsLinkAfterTheSilentLogin() throws Exception {
        // The "kakao.account" property is set before launch; the stored uid is later expected to
        // be "kakao_4242".
        System.setProperty("kakao.account", "4242");
        Activity login = launch();
        login.findViewById(R.id.buttonKakao).performClick();
        Activity enroll = companyAndEnroll(next(login));
        // Skips car registration and goes straight on to the intro.
        enroll.findViewById(R.id.btn_not_enroll).performClick();
        assertTrue(pass(next(enroll)) instanceof MainActivity_v2);
        assertEquals("kakao_4242", RegisterPreference_v2.getUid(login));

        String link = server + "/www/notice.html";
        // The push screen gets only a JSON "push" extra carrying linkUrl, pointing at a page on
        // the test server.
        Activity push = Robolectric.buildActivity(PushProcActivity_v2.class, new Intent().putExtra("push", "{\"linkUrl\":\"" + link + "\"}")).setup().get();
        Activity intro = next(push);
        permit(intro);
        // The intro is expected to finish by itself after permissions, as with a saved login.
        until(() -> intro.isFinishing());
        // Two separate get calls consume two queued intents in order: first the view intent for
        // the link, then the main screen.
        assertEquals(link, shadowOf(intro).getNextStartedActivity().getDataString());
        assertEquals(MainActivity_v2.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The stored push is expected to be cleared once its link has been opened.
        assertNull(RegisterPreference_v2.getPush(intro));
    }
}
