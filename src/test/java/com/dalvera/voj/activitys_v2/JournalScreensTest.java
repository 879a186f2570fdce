/*
 * Exercises the journal edit screens against VojServer and against a trip recorded on the device.
 * setUp gives each test a fresh account with one car and logs it in through WayInTest. The server
 * tests upload a journal through dataSync.php, open ModifyActivity_v2 on its seq, and then read
 * the server copy back after a save or a delete. The local test drives DrivingLogService_v2 with
 * broadcasts and simulated GPS fixes, and ends the trip while the server is down so the trip stays
 * on the device. It then opens ModifyLocalActivity_v2 and the route map. idle and idleFor combine
 * real sleeps with looper drains because the work runs both on the main looper and on other
 * threads.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dalvera.voj.R;
import com.dalvera.voj.helper.DBHelper_v2;
import com.dalvera.voj.service.DrivingLogService_v2;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import vojserver.VojServer;

/** 운행일지 고치기/지우기 (J12), 보내지 않은 운행일지 (J13) 와 그 경로 지도 (J14): 메인 목록이 여는 대로 연다. */
@RunWith(RobolectricTestRunner.class)
public class JournalScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set anew by setUp for every test: a uid that differs per test, and the seq of that account's
     * only car.
     */
    private String uid;
    private long carSeq;

    @Before
    public void setUp() throws Exception {
        VojServer.shared();
        // nanoTime in the uid keeps accounts on the shared server from colliding across tests.
        uid = "journal" + System.nanoTime() + "@voj.test";
        JsonObject account = post("/api/registUser.php", "{'user':{'uid':'" + uid + "','password':'" + WayInTest.hash("secret1") + "','carNumber':'34나5678','name':'김기사'}}");
        carSeq = account.getAsJsonArray("cars").get(0).getAsJsonObject().get("seq").getAsLong();
        // Logs in only after registering, so the app session belongs to the account whose carSeq
        // was just read.
        WayInTest.logIn(uid, "secret1");
    }

    /** 서버의 운행일지 하나 (12000 -> 12030 km) 를 보고 고치는 화면 */
    private ModifyActivity_v2 openServerJournal() throws Exception {
        long seq = post("/api/dataSync.php", "{'uid':'" + uid + "','operatingJournals':[{'uuid':'" + System.nanoTime() + "','carSeq':" + carSeq + ",'purpose':'e','startDate':'2024-05-02 00:00:00',"
                + "'startTime':'2024-05-02 09:00:00','stopTime':'2024-05-02 09:40:00','startDistance':12000,'stopDistance':12030,'distance':30,"
                + "'startAddress':'서울 중구','stopAddress':'서울 종로구'}]}").getAsJsonArray("operatingJournals").get(0).getAsJsonObject().get("seq").getAsLong();
        ModifyActivity_v2 a = Robolectric.buildActivity(ModifyActivity_v2.class, new Intent(app, ModifyActivity_v2.class).putExtra("seq", seq)).setup().get();
        EditText stop = a.findViewById(R.id.editTextStopDistance);
        // Allows up to 100 idle rounds of about 20 ms each for the server data to fill the field.
        // The assertion then also checks the thousands separator in 12,030.
        for (int i = 0; i < 100 && stop.getText().length() == 0; i++) idle();
        assertEquals("12,030", stop.getText().toString());
        return a;
    }

    @Test
    public void editIsSavedOnServer() throws Exception {
        ModifyActivity_v2 a = openServerJournal();
        // Read back from the intent because openServerJournal returns only the activity.
        long seq = a.getIntent().getLongExtra("seq", 0);
        ((EditText) a.findViewById(R.id.editTextStopDistance)).setText("12045");
        ((EditText) a.findViewById(R.id.editTextBigo)).setText("거래처 방문");
        // The distance field follows the stop distance as it is typed: 12045 − 12000 = 45.
        assertEquals("45", ((EditText) a.findViewById(R.id.editTextDistance)).getText().toString());
        a.findViewById(R.id.customActionbarSave).performClick();
        // Saving ends by finishing the screen, so finishing is the signal that the server call has
        // returned.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) idle();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("reload_list", false));
        JsonObject saved = post("/api/getOperatingJournal.php", "{'seq':" + seq + "}").getAsJsonObject("operatingJournal");
        assertEquals("거래처 방문", saved.get("bigo").getAsString());
        assertEquals(12045, saved.get("stopDistance").getAsInt());
        assertEquals(45, saved.get("distance").getAsInt());
        // The stop time comes back unchanged at 09:40, so editing the distance does not move the
        // trip's time.
        assertEquals("2024-05-02 09:40:00", saved.get("stopTime").getAsString());
    }

    @Test
    public void deleteRemovesItFromServer() throws Exception {
        ModifyActivity_v2 a = openServerJournal();
        long seq = a.getIntent().getLongExtra("seq", 0);
        a.findViewById(R.id.customActionbarRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !a.isFinishing(); i++) idle();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("reload_list", false));
        // After the delete, looking the seq up returns result code 8 instead of a journal.
        assertEquals(8, post("/api/getOperatingJournal.php", "{'seq':" + seq + "}").get("resultCode").getAsInt());
    }

    @Test
    public void localJournalAndItsRouteShow() throws Exception {
        // 일반업무로 500km 에서 떠나 북쪽으로 122m, 1km: 출발 주소는 서버의 역지오코딩으로 찾아 둔다
        Robolectric.buildService(DrivingLogService_v2.class).create();
        // Purpose code "a" shows up later on the edit screen as 일반업무, and 500 is the start
        // odometer reading.
        app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_START").putExtra("param_distance", 500).putExtra("param_purpose", "a"));
        idle();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        double[] route = {37.5, 37.5011, 37.5101};
        for (int i = 0; i < route.length; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(route[i]);
            l.setLongitude(127.0);
            l.setAccuracy(5);
            // Fixes are one minute apart both in wall time and in elapsed-realtime nanos
            // (60,000,000,000 ns = 60 s). The elapsed time starts at one minute, so no fix carries
            // zero.
            l.setTime(System.currentTimeMillis() + i * 60000L);
            l.setElapsedRealtimeNanos((i + 1) * 60000000000L);
            shadowOf(manager).simulateLocation(l);
            idle();
            // DistanceHelper 는 첫 두 점을 저장한 시각으로 속도를 잰다
            if (i == 0) Thread.sleep(3000);
        }
        DBHelper_v2 db = new DBHelper_v2(app);
        // Waits up to 100 rounds, each a 50 ms sleep plus one second of looper time, until the
        // reverse-geocoded start address is stored on the started journal.
        for (int i = 0; i < 100 && TextUtils.isEmpty(db.getStartedOperatingJournal().getStartAddress()); i++) idleFor();
        // 서버에 닿지 않는 동안 끝난 운행은 보내지 못하고 기기에 남는다
        MainActivity_v2Test.endsWhileServerIsDown(Integer.parseInt(VojServer.url().replaceAll(".*:", "")),
                () -> app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_STOP").putExtra("param_distance", 503)));
        // The finished trip could not be sent, so it is the journal that
        // getSubmitReadyOperatingJournal returns.
        long seq = db.getSubmitReadyOperatingJournal().getSeq();

        ModifyLocalActivity_v2 a = Robolectric.buildActivity(ModifyLocalActivity_v2.class, new Intent(app, ModifyLocalActivity_v2.class).putExtra("seq", seq)).setup().get();
        assertEquals("김기사", ((EditText) a.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("서울특별시 서초구 신반포로 194", ((EditText) a.findViewById(R.id.editTextStartAddress)).getText().toString());
        assertEquals("503", ((EditText) a.findViewById(R.id.editTextStopDistance)).getText().toString());
        assertEquals("일반업무", ((EditText) a.findViewById(R.id.editTextPurpose)).getText().toString());
        // The distance comes from the broadcast odometer values, 503 − 500 = 3, not from the
        // roughly 1 km of GPS path.
        assertEquals("3", ((EditText) a.findViewById(R.id.editTextDistance)).getText().toString());

        a.findViewById(R.id.editTextMap).performClick();
        // The map screen is built from the intent that the map field started.
        MapsActivity_v2 map = Robolectric.buildActivity(MapsActivity_v2.class, shadowOf(a).getNextStartedActivity()).setup().get();
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        idle();
        // Three markers match the three simulated fixes. The camera target must equal the last
        // fix's latitude to within 1e-9.
        assertEquals(3, shown[0].getMarkers().size());
        assertEquals(37.5101, shown[0].getCameraPosition().target.latitude, 1e-9);
    }

    /**
     * One main-looper drain, then a real 20 ms sleep so work on other threads can progress before
     * the next drain.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * Sleeps first, then advances the looper clock by a full second, which runs delayed tasks as
     * well as queued ones.
     */
    private static void idleFor() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Apostrophes become double quotes before the body is written, and the whole reply is read as
     * one JSON object.
     */
    private static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(VojServer.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
