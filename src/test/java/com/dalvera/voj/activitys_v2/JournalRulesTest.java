/*
 * Checks three journal rules. First, month queries on the local DBHelper_v2 table stop at the
 * month's last day. Second, the date picker on the local edit screen opens on the journal's year
 * and reaches today. Third, the other-amount field on the server edit screen shows the over-limit
 * toast. The first two tests write rows straight into the database. The third registers an account
 * on VojServer over raw HTTP, uploads a journal through dataSync.php, and opens ModifyActivity_v2
 * on the seq the server returns.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dalvera.voj.R;
import com.dalvera.voj.helper.DBHelper_v2;
import com.dalvera.voj.param.SetOperatingJournalParam;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import vojserver.VojServer;

/** 운행일지 고치기 (J12, J13) 와 메인 목록의 로컬 운행일지 (J11) 규칙. */
@RunWith(RobolectricTestRunner.class)
public class JournalRulesTest {
    /**
     * Shared application context for the database helper and the intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** 한 달 목록은 그 달 마지막 날에서 끝난다: 2월 목록에 3월 1일 운행일지가 없다. */
    @Test
    public void monthOfLocalJournalsEndsOnItsLastDay() throws Exception {
        DBHelper_v2 db = new DBHelper_v2(app);
        SetOperatingJournalParam p = new SetOperatingJournalParam();
        // Parsed in the JVM default time zone, with no seconds.
        long march1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2023-03-01 10:00").getTime();
        // The month counts below filter by this car seq, so rows saved for other cars do not
        // affect them.
        p.setCarSeq(424242);
        p.setStartDate(march1);
        p.setStartTime(march1);
        // The seq returned by start is written back into p so that setOperatingJournalStop updates
        // this same row.
        p.setSeq(db.setOperatingJournalStart(p, false));
        db.setOperatingJournalStop(p);
        // Months are passed as calendar numbers starting at 1: February gives 0 rows and March
        // gives the single row.
        assertEquals(0, db.getOperatingJournals(2023, 2, 424242).size());
        assertEquals(1, db.getOperatingJournals(2023, 3, 424242).size());
    }

    /** 날짜 고르기는 운행일지의 날짜에서 열리고, 오늘까지 고를 수 있다. */
    @Test
    @Config(qualifiers = "ko")
    public void datePickerReachesToday() {
        DBHelper_v2 db = new DBHelper_v2(app);
        SetOperatingJournalParam p = new SetOperatingJournalParam();
        // The start time must fall in 2024 for the year assertion below.
        p.setStartDate(1714608000000L);
        p.setStartTime(1714608000000L);
        int seq = db.setOperatingJournalStart(p, false);
        // The seq is passed as a long extra, hence the cast from the int returned by
        // setOperatingJournalStart.
        ModifyLocalActivity_v2 a = Robolectric.buildActivity(ModifyLocalActivity_v2.class, new Intent(app, ModifyLocalActivity_v2.class).putExtra("seq", (long) seq)).setup().get();
        a.findViewById(R.id.editTextStartDate).performClick();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(2024, picker.getYear());
        // Only the hour is reset; minutes and seconds stay as now. The check therefore requires
        // the max date to reach at least this morning, so a limit that ends yesterday fails.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        assertTrue(picker.getMaxDate() >= today.getTimeInMillis());
    }

    /** 기타 금액도 유류비, 통행료처럼 10자 (12,345,678) 부터 한도를 알린다. */
    @Test
    public void otherAmountWarnsLikeOilAndToll() throws Exception {
        // Called before post, which builds every URL from VojServer.url().
        VojServer.shared();
        JsonObject account = post("/api/registUser.php", "{'user':{'uid':'rules@voj.test','password':'" + WayInTest.hash("secret1") + "','carNumber':'56다7890','name':'이기사'}}");
        WayInTest.logIn("rules@voj.test", "secret1");
        // registUser answers with the account's cars. The first car's seq ties the uploaded
        // journal to this account.
        long carSeq = account.getAsJsonArray("cars").get(0).getAsJsonObject().get("seq").getAsLong();
        // A nanoTime uuid makes each upload a new journal. The reply lists it back with the seq
        // the server assigned.
        long seq = post("/api/dataSync.php", "{'uid':'rules@voj.test','operatingJournals':[{'uuid':'" + System.nanoTime() + "','carSeq':" + carSeq + ",'purpose':'e','startDate':'2024-05-02 00:00:00',"
                + "'startTime':'2024-05-02 09:00:00','stopTime':'2024-05-02 09:40:00','startDistance':100,'stopDistance':130,'distance':30}]}")
                .getAsJsonArray("operatingJournals").get(0).getAsJsonObject().get("seq").getAsLong();
        ModifyActivity_v2 a = Robolectric.buildActivity(ModifyActivity_v2.class, new Intent(app, ModifyActivity_v2.class).putExtra("seq", seq)).setup().get();
        EditText stop = a.findViewById(R.id.editTextStopDistance);
        // The journal loads from the server asynchronously. This polls up to 100 rounds, each a
        // looper drain plus a 20 ms sleep, until the stop distance is filled and the screen is
        // ready for input.
        for (int i = 0; i < 100 && stop.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Clears earlier toasts so the assertion sees only the toast that this amount triggers.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.editTextGitaAmount)).setText("12345678");
        assertEquals("입력할 수 있는 최대금액을 초과하였습니다.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Single quotes are turned into double quotes before sending, so no value in json may contain
     * an apostrophe. setDoOutput makes the connection send a POST, and the whole reply is parsed
     * as one JSON object.
     */
    private static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(VojServer.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
