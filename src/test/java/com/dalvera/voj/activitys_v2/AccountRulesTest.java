package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalvera.voj.R;
import com.dalvera.voj.service.MyFirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Robolectric.buildService(MyFirebaseMessagingService.class).create();
    }

    /** 초대 링크로 연 로그인 화면에서 카카오로 가입해도 초대한 회사의 직원이 된다. */
    @Test
    public void kakaoJoinFromAnInviteLinkJoinsTheCompany() throws Exception {
        String id = String.valueOf(System.currentTimeMillis());
        System.setProperty("kakao.account", id);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("voj://invite?ikey=IK-9&companyName=%ED%95%9C%EB%B9%9B"));
        Activity login = Robolectric.buildActivity(LoginActivity_v2.class, link).setup().get();
        login.findViewById(R.id.buttonKakao).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity company = next(login);
        ((EditText) company.findViewById(R.id.editTextCompanyName)).setText("한빛");
        ((EditText) company.findViewById(R.id.editTextDepartment)).setText("영업");
        ((EditText) company.findViewById(R.id.editTextDuty)).setText("대리");
        ((EditText) company.findViewById(R.id.editTextName)).setText("김카카오");
        ((CheckBox) company.findViewById(R.id.checkboxClause)).setChecked(true);
        company.findViewById(R.id.customActionbarResist).performClick();
        Activity enroll = next(company);
        enroll.findViewById(R.id.btn_not_enroll).performClick();
        await(() -> shadowOf(enroll).peekNextStartedActivity() != null);
        JsonObject staff = post("/api/getUser.php", "{\"uid\":\"kakao_" + id + "\"}").getAsJsonObject("staff");
        assertEquals("영업", staff.get("department").getAsString());
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(VojServer.shared() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
