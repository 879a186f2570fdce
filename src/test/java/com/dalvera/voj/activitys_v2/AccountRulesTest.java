/*
 * Checks account rules by driving LoginActivity_v2 opened from invite links. Results are read back
 * from the screens and also straight from VojServer over HTTP. Screens are chained by taking each
 * activity's next started intent and building that class. Asynchronous replies are awaited by
 * polling a condition while running the main looper, and dialog text is read from the message view
 * of the latest dialog that is still showing.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvera.voj.R;
import com.dalvera.voj.service.MyFirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import vojserver.VojServer;

/** 계정 화면들의 규칙 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() throws Exception {
        VojServer.shared();
        // Creating the messaging service runs its onCreate before any screen opens in the test.
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
    }

    /** 초대 링크로 연 로그인 화면에서 카카오로 가입해도 초대한 회사 (stubs/server/companies.json) 의 직원이 된다; 모르는 키는 서버의 메시지. */
    @Test
    public void kakaoJoinFromAnInviteLinkJoinsTheCompany() throws Exception {
        // A fresh timestamp gives a new account id on each run; it is handed over through the
        // kakao.account system property, and the later getUser query looks it up as kakao_ plus
        // this id.
        String id = String.valueOf(System.currentTimeMillis());
        System.setProperty("kakao.account", id);
        // The unknown key must end on the server's message dialog; that screen is then taken
        // through pause, stop and destroy before the real invite opens.
        ActivityController<LoginActivity_v2> unknown = invite("NO-SUCH-KEY");
        kakao(unknown.get());
        await(() -> "유효하지 않은 초대 코드입니다.".equals(message()));
        unknown.pause().stop().destroy();
        Activity company = kakao(invite("SAEBOM-2024").get());
        // 회사가 미리 등록한 직원으로 채워진다
        await(() -> "김배송".equals(((EditText) company.findViewById(R.id.editTextName)).getText().toString()));
        ((EditText) company.findViewById(R.id.editTextName)).setText("이새봄");
        ((EditText) company.findViewById(R.id.editTextCompanyName)).setText("한빛");
        ((CheckBox) company.findViewById(R.id.checkboxClause)).setChecked(true);
        company.findViewById(R.id.customActionbarResist).performClick();
        // The register button starts the next screen, and declining car enrolment there still has
        // to start a further activity.
        Activity enroll = next(company);
        enroll.findViewById(R.id.btn_not_enroll).performClick();
        await(() -> shadowOf(enroll).peekNextStartedActivity() != null);
        // Reads staff membership directly from the server, independent of what the app stored
        // locally.
        JsonObject staff = post("/api/getUser.php", "{\"uid\":\"kakao_" + id + "\"}").getAsJsonObject("staff");
        assertEquals("배송팀", staff.get("department").getAsString());
        assertEquals(1, staff.get("companySeq").getAsLong());
        Activity profile = Robolectric.buildActivity(ProfileSingleActivity_v2.class).setup().get();
        assertEquals("새봄운수", ((TextView) profile.findViewById(R.id.textViewCompanyName)).getText().toString());
        // 적은 이름과 회사가 준 부서, 직책
        TextView name = profile.findViewById(R.id.tv_name), department = profile.findViewById(R.id.textViewDepartment), duty = profile.findViewById(R.id.textViewDuty);
        assertEquals("이새봄 배송팀 기사", name.getText() + " " + department.getText() + " " + duty.getText());
    }

    private static ActivityController<LoginActivity_v2> invite(String ikey) {
        return Robolectric.buildActivity(LoginActivity_v2.class, new Intent(Intent.ACTION_VIEW, Uri.parse("voj://invite?ikey=" + ikey))).setup();
    }

    /** 로그인 화면에서 카카오 버튼: 회사정보 입력 화면. */
    private static Activity kakao(Activity login) throws Exception {
        // Returns whatever activity the button starts, built from the started intent so that its
        // extras reach it.
        login.findViewById(R.id.buttonKakao).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when the latest one is no longer showing, or when
        // it has no android.R.id.message view, so a closed earlier dialog never matches.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // No class is checked here; the started intent only needs an explicit component.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each of up to 500 rounds sleeps 10 ms and then calls idle, which runs only tasks already
        // due and does not move the looper clock. If the condition is still false after about 5
        // seconds, the test fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static JsonObject post(String path, String json) throws Exception {
        // Requesting output turns the HttpURLConnection into a POST. No Content-Type is set here,
        // and the reply is parsed as one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(VojServer.shared() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
