/*
 * Exercises the account screens as a signed-in email user. Before each test, a unique user is
 * registered through the server API and then logged in through the real login screen. Each test
 * opens ProfileSingleActivity_v2 or a deep link and walks the screens by building the class of
 * each started intent. It types into fields, then checks both what the screens show and what
 * getUser returns from VojServer. The profile controller is shared state: openProfile replaces it,
 * and next and backToProfile expect it to hold the screen that started the flow.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvera.voj.R;
import com.dalvera.voj.dialog.EnrollCarDialogActivity;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.service.MyFirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import vojserver.VojServer;

/** 계정 화면들 (연동 키, 프로필, 사진, 비밀번호, 회사, 차량 변경, 초대 링크): 이메일로 로그인한 사용자가 프로필에서 여는 대로. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Used for package-manager lookups, stored preferences and permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new id per test from System.nanoTime, so accounts on the shared server do not collide
     * between tests.
     */
    private String uid;
    /**
     * Null until a test calls openProfile.
     */
    private ActivityController<ProfileSingleActivity_v2> profile;

    @Before
    public void registeredAndLoggedIn() throws Exception {
        VojServer.shared();
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
        uid = "acct" + System.nanoTime() + "@voj.test";
        // post turns the single quotes into double quotes. The password is sent in its hashed
        // form, and the plate starting with 34 and carCC 1999 are what the later car checks start
        // from.
        post("/api/registUser.php", "{'user':{'uid':'" + uid + "','password':'" + hash("secret1") + "','snsName':'email','name':'홍길동',"
                + "'carNumber':'34나5678','carModel':'K5','carCC':'1999','autoCarApi':'Y'}}");
        // null means the login screen started another activity, so every test begins with a
        // logged-in user.
        assertNull(logIn("secret1"));
    }

    @Test
    public void clientKeyFromItsLinkIsSentAndStored() throws Exception {
        // The link is resolved through the manifest, and the screen puts the clientKey query value
        // into its field.
        Activity screen = open(new Intent(Intent.ACTION_VIEW, Uri.parse("voj://apikey?clientKey=CK-77")));
        assertEquals("CK-77", text(screen, R.id.editTextClientKey));
        screen.findViewById(R.id.customActionbarSave).performClick();
        await(() -> "연동 키가 등록되었습니다.".equals(message()));
        // The key must be stored both in the saved user and in the server's record.
        assertEquals("CK-77", RegisterPreference_v2.getUser(app).getClientKey());
        assertEquals("CK-77", serverUser().get("clientKey").getAsString());
        // Confirming the dialog is what sends the user on to IntroActivity_v2.
        ok();
        assertEquals(IntroActivity_v2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        openProfile().findViewById(R.id.layout_password).performClick();
        Activity screen = next(profile.get(), PasswordModifyActivity_v2.class);
        // 빈 칸으로 저장하면 화면의 메시지만 (요청은 가지 않는다)
        type(screen, R.id.et_new_password, "secret2");
        type(screen, R.id.et_new_password_confirm, "secret2");
        screen.findViewById(R.id.customActionbarSave).performClick();
        // With the current password still empty, saving only shows the check-password message.
        await(() -> "비밀번호를 확인해주세요.".equals(message()));
        // Now the current password is filled but the new fields are empty, so the minimum-length
        // rule answers with its own message.
        type(screen, R.id.et_now_password, "secret1");
        type(screen, R.id.et_new_password, "");
        type(screen, R.id.et_new_password_confirm, "");
        screen.findViewById(R.id.customActionbarSave).performClick();
        await(() -> "비밀번호는 6자리 이상 입력해주세요.".equals(message()));
        type(screen, R.id.et_new_password, "secret2");
        type(screen, R.id.et_new_password_confirm, "secret2");
        screen.findViewById(R.id.customActionbarSave).performClick();
        // A valid change finishes the screen; afterwards the old password gets the mismatch
        // message and the new one logs in.
        await(screen::isFinishing);
        assertEquals("비밀번호가 일치하지 않습니다.", logIn("secret1"));
        assertNull(logIn("secret2"));
    }

    @Test
    public void nameNicknameAndPhotoShowInTheProfile() throws Exception {
        openProfile().findViewById(R.id.tv_name).performClick();
        Activity screen = next(profile.get(), ProfileModifyActivity_v2.class);
        type(screen, R.id.et_name, "김철수");
        type(screen, R.id.et_nickname, "철수" + uid.hashCode());
        // Storage permissions are granted first, so tapping the photo goes straight to the
        // ACTION_PICK request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.iv_profile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = File.createTempFile("photo", ".png");
        // A 3 by 2 pixel PNG is returned as a file URI; its width of 3 is checked later on the
        // profile's bitmap.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        screen.findViewById(R.id.customActionbarSave).performClick();
        await(screen::isFinishing);
        // The profile is cycled through pause and resume before reading, and the assertions expect
        // the saved values after the resume.
        profile.pause().resume();
        assertEquals("김철수", text(profile.get(), R.id.tv_name));
        assertEquals("철수" + uid.hashCode(), text(profile.get(), R.id.tv_nickname));
        ImageView photo = profile.get().findViewById(R.id.iv_profile);
        // Image loading is asynchronous, so the wait is for a BitmapDrawable specifically, not for
        // any drawable.
        await(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(3, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        photo.performClick();
        // Tapping the profile photo opens the edit screen, which must load the saved image as
        // well.
        ImageView again = next(profile.get(), ProfileModifyActivity_v2.class).findViewById(R.id.iv_profile);
        await(() -> again.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void companyDetailsAreSavedAndShown() throws Exception {
        openProfile().findViewById(R.id.textViewCompanyName).performClick();
        Activity screen = next(profile.get(), CompanyInfoActivity_v2.class);
        type(screen, R.id.editTextCompanyName, "한빛물류");
        type(screen, R.id.editTextDepartment, "배송팀");
        screen.findViewById(R.id.customActionbarSave).performClick();
        await(screen::isFinishing);
        assertEquals("한빛물류", serverUser().get("companyName").getAsString());
        profile.pause().resume();
        assertEquals("한빛물류", text(profile.get(), R.id.textViewCompanyName));
        assertEquals("배송팀", text(profile.get(), R.id.textViewDepartment));
    }

    @Test
    public void carFoundByItsPlateReplacesTheProfileCar() throws Exception {
        Activity info = lookUp("12", "가", "3456");
        // This plate is one the lookup knows; its model must appear before confirming.
        await(() -> "쏘나타".equals(text(info, R.id.tv_car_model)));
        info.findViewById(R.id.btn_confirm).performClick();
        backToProfile(info);
        assertEquals("12가3456", serverUser().get("carNumber").getAsString());
        assertEquals("12가3456", text(profile.get(), R.id.textViewCarNumber));
        // The profile shows the displacement with digit grouping, as 1,999.
        assertEquals("1,999", text(profile.get(), R.id.textViewCarCC));
    }

    /** 조회가 실패하면 (서버가 내려가 있다) 진행 표시가 멈추고, 화면의 자리 글자를 차량으로 등록할 수 없이 직접 입력만 남는다. */
    @Test
    public void carLookupThatFailsLeavesOnlyTypingByHand() throws Exception {
        Activity number = plate("12", "가", "3456");
        // The greedy .*: pattern strips everything up to the last colon, so an address ending in
        // :8080 yields 8080.
        int port = Integer.parseInt(VojServer.shared().replaceAll(".*:", ""));
        // plate already waited for its prefill while the server was up; stopping it now, before
        // CarInfoActivity_v2 is built, means only the lookup meets a stopped server.
        VojServer.stop();
        try {
            Activity info = next(number, CarInfoActivity_v2.class);
            await(() -> "네트워크 연결 상태를 확인해 주세요.".equals(message()));
            // The progress bar and the confirm button are both hidden, leaving only the text
            // asking for entry by hand.
            assertEquals(View.GONE, info.findViewById(R.id.pb).getVisibility());
            assertEquals(View.GONE, info.findViewById(R.id.btn_confirm).getVisibility());
            assertEquals("차량을 직접등록해주세요.", text(info, R.id.tv_car_info2));
        } finally {
            // Restarting on the same port keeps the address returned by VojServer.shared valid for
            // later tests.
            VojServer.start(port);
        }
    }

    @Test
    public void carTypedByHandWhenThePlateIsUnknown() throws Exception {
        Activity self = enrollUnknownPlateByHand();
        type(self, R.id.et_amount_of_exhaust, "998");
        self.findViewById(R.id.btn_confirm).performClick();
        backToProfile(self);
        assertEquals("캐스퍼", serverUser().get("carModel").getAsString());
        assertEquals("99허9999", text(profile.get(), R.id.textViewCarNumber));
        // 998 has no thousands group, so it is shown unchanged.
        assertEquals("998", text(profile.get(), R.id.textViewCarCC));
    }

    /** 숫자를 점으로 묶는 지역 설정에서 배기량을 한 자씩 입력. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void displacementTypedDigitByDigitWhereDigitsGroupWithDots() throws Exception {
        Activity self = enrollUnknownPlateByHand();
        // Digits are appended one at a time. In de-DE the group separator is a dot, so grouped
        // display would read 19.980, but the server must still receive the plain 19980.
        for (String digit : "19980".split("")) ((EditText) self.findViewById(R.id.et_amount_of_exhaust)).append(digit);
        self.findViewById(R.id.btn_confirm).performClick();
        backToProfile(self);
        assertEquals("19980", serverUser().get("carCC").getAsString());
    }

    @Test
    public void logoutClosesTheAppAndForgetsTheUser() throws Exception {
        // The logout control is found by its view tag, not by an id.
        openProfile().getWindow().getDecorView().findViewWithTag("logout").performClick();
        ok();
        // After confirming, the stored user is gone, the profile is finishing, and a fresh launch
        // ends on the login screen.
        assertNull(RegisterPreference_v2.getUser(app));
        assertTrue(profile.get().isFinishing());
        assertEquals(LoginActivity_v2.class.getName(), launch());
    }

    @Test
    public void unregisterLeavesTheLoginScreenAndTheIdNoLongerLogsIn() throws Exception {
        openProfile().getWindow().getDecorView().findViewWithTag("unRegist").performClick();
        ok();
        await(profile.get()::isFinishing);
        assertNull(RegisterPreference_v2.getUser(app));
        assertEquals(LoginActivity_v2.class.getName(), launch());
        // The account is removed on the server too: the same password now gets the unregistered-id
        // message.
        assertEquals("등록되지 않은 아이디입니다.", logIn("secret1"));
    }

    /** 초대 키는 stubs/server/companies.json 의 회사 (미리 등록한 직원 없음): 회사 이름은 서버가 채운다. */
    @Test
    public void invitedUserLogsInAndJoinsTheCompanyAsStaff() throws Exception {
        // The query values are percent-encoded UTF-8, and the screen must show the decoded
        // summary.
        Activity login = open(new Intent(Intent.ACTION_VIEW, Uri.parse("voj://invite?ikey=PUREUN-7&companyName=%ED%91%B8%EB%A5%B8%EC%83%81%EC%82%AC&summary=%EC%B4%88%EB%8C%80")));
        assertEquals("초대", text(login, R.id.inviteSummary));
        login.findViewById(R.id.textViewJoin).performClick();
        // The join link passes the invite key on as the ikey extra. getNextStartedActivity
        // consumes that intent, so the following next call sees only the login screen's intent.
        assertEquals("PUREUN-7", shadowOf(login).getNextStartedActivity().getStringExtra("ikey"));
        login.findViewById(R.id.textViewLogin).performClick();
        Activity email = next(login, LoginEmailActivity_v2.class);
        type(email, R.id.editTextEmail, uid);
        type(email, R.id.editTextPassword, "secret1");
        email.findViewById(R.id.buttonSave).performClick();
        await(() -> shadowOf(email).peekNextStartedActivity() != null);
        Activity company = next(email, RegisterUserActivity_v2.class);
        // Waits until the action-bar button shows its login label before checking the prefilled
        // company name.
        await(() -> "로그인".equals(text(company, R.id.customActionbarResist)));
        // The company name comes from the link's companyName value, decoded.
        assertEquals("푸른상사", text(company, R.id.editTextCompanyName));
        type(company, R.id.editTextName, "박초대");
        type(company, R.id.editTextDepartment, "영업");
        type(company, R.id.editTextDuty, "대리");
        ((CheckBox) company.findViewById(R.id.checkboxClause)).setChecked(true);
        company.findViewById(R.id.customActionbarResist).performClick();
        Activity enroll = next(company, EnrollCarDialogActivity.class);
        enroll.findViewById(R.id.btn_not_enroll).performClick();
        await(() -> shadowOf(enroll).peekNextStartedActivity() != null);
        assertEquals(IntroActivity_v2.class.getName(), shadowOf(enroll).getNextStartedActivity().getComponent().getClassName());
        JsonObject staff = post("/api/getUser.php", "{'uid':'" + uid + "'}").getAsJsonObject("staff");
        assertEquals("영업", staff.get("department").getAsString());
        // companySeq 2 belongs to the company behind this invite key, and the car registered at
        // setup stays as it was.
        assertEquals(2, staff.get("companySeq").getAsLong());
        assertEquals("34나5678", serverUser().get("carNumber").getAsString());
        openProfile();
        assertEquals("푸른상사", text(profile.get(), R.id.textViewCompanyName));
        // The corporate number was never typed in this flow, so it has to come from the server's
        // company record.
        assertEquals("120-81-67890", text(profile.get(), R.id.textViewCorporateNumber));
        // 가입할 때 적은 이름, 부서, 직책
        assertEquals("박초대 영업 대리", text(profile.get(), R.id.tv_name) + " " + text(profile.get(), R.id.textViewDepartment) + " " + text(profile.get(), R.id.textViewDuty));
    }

    // ---- 사용자가 하는 일 ----

    /** 이메일 로그인 화면에서 로그인: 인트로로 넘어가면 null, 아니면 보인 메시지. */
    private String logIn(String password) throws Exception {
        // A new login screen is built on each call. The latest dialog is remembered so that an
        // older dialog's text is not taken as this attempt's reply, and earlier started intents
        // are cleared.
        Activity login = Robolectric.buildActivity(LoginEmailActivity_v2.class).setup().get();
        type(login, R.id.editTextEmail, uid);
        type(login, R.id.editTextPassword, password);
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.buttonSave).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != before && message() != null);
        // getNextStartedActivity consumes the intent. A started activity means success and returns
        // null; otherwise the dialog message is returned.
        return shadowOf(login).getNextStartedActivity() != null ? null : message();
    }

    /** 메인 메뉴의 "프로필" 이 여는 대로. */
    private Activity openProfile() {
        // Each call builds a new profile and replaces the controller, so any earlier profile.get()
        // result refers to the old screen.
        profile = Robolectric.buildActivity(ProfileSingleActivity_v2.class, new Intent(app, ProfileSingleActivity_v2.class)).setup();
        return profile.get();
    }

    /** 프로필의 차량 줄 → 차량번호 입력 → 조회 결과 화면. */
    /** 모르는 번호판을 찾은 뒤 직접 등록 화면에서 차종을 입력한다. */
    private Activity enrollUnknownPlateByHand() throws Exception {
        // A plate the lookup does not know, which leads to the enter-by-hand path.
        Activity info = lookUp("99", "허", "9999");
        await(() -> "차량을 직접등록해주세요.".equals(text(info, R.id.tv_car_info2)));
        info.findViewById(R.id.btn_enroll_self).performClick();
        Activity self = next(info, CarInfoSelfActivity_v2.class);
        type(self, R.id.et_car_model, "캐스퍼");
        return self;
    }

    private Activity lookUp(String a, String b, String c) throws Exception {
        return next(plate(a, b, c), CarInfoActivity_v2.class);
    }

    /** 프로필의 차량 줄 → 차량번호를 넣고 조회를 누른 화면. */
    private Activity plate(String a, String b, String c) throws Exception {
        openProfile().findViewById(R.id.textViewCarNumber).performClick();
        Activity number = next(profile.get(), CarNumberActivity_v2.class);
        // The screen first fills in the registered plate, whose first part is 34. Waiting for that
        // fill keeps it from arriving after the typed values.
        await(() -> "34".equals(text(number, R.id.et_car_number1)));
        type(number, R.id.et_car_number1, a);
        type(number, R.id.et_car_number2, b);
        type(number, R.id.et_car_number3, c);
        number.findViewById(R.id.btn_choose).performClick();
        return number;
    }

    private void backToProfile(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent back = shadowOf(from).getNextStartedActivity();
        assertEquals(ProfileSingleActivity_v2.class.getName(), back.getComponent().getClassName());
        // The profile must be reached with CLEAR_TOP, which brings back the existing profile
        // instead of stacking a new copy above the car screens.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The resume is where the profile is expected to show the new car.
        profile.pause().resume();
    }

    /** 런처로 앱을 열고 권한 화면을 통과: 인트로가 여는 화면. */
    private String launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.dalvera.voj");
        Activity intro = Robolectric.buildActivity(IntroActivity_v2.class, intent).setup().get();
        // The intro first asks for permissions through an activity started for a result. Answering
        // RESULT_OK lets it go on to the next screen, whose class name is returned.
        ShadowActivity.IntentForResult permission = shadowOf(intro).getNextStartedActivityForResult();
        shadowOf(intro).receiveResult(permission.intent, Activity.RESULT_OK, new Intent());
        return shadowOf(intro).getNextStartedActivity().getComponent().getClassName();
    }

    /** 링크를 매니페스트가 정한 화면으로 연다. */
    private Activity open(Intent link) throws Exception {
        // Resolves with flags 0 to the activity whose manifest intent filter matches the link, by
        // class name.
        String name = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), link).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the started screen is not of the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    /**
     * Clicks the positive button of the latest AlertDialog, then runs the main-thread work that
     * the click posts.
     */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // idleFor moves the looper clock 10 ms each round, so tasks posted with a delay also
            // run; polling stops after about 5 seconds, before the assertion.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    // ---- 서버 ----

    private JsonObject serverUser() throws Exception {
        // Returns only the user object of the getUser answer; the staff object sits beside it.
        return post("/api/getUser.php", "{'uid':'" + uid + "'}").getAsJsonObject("user");
    }

    private static String hash(String password) throws Exception {
        // SHA-256 of the UTF-8 bytes, encoded in Base64: the 32 digest bytes give 44 characters
        // ending in one '='.
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(VojServer.shared() + path).openConnection();
        c.setDoOutput(true);
        // Every single quote becomes a double quote, including any inside values, so the JSON can
        // be written without escapes but its data must not contain apostrophes.
        c.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
