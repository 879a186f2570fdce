/*
 * Exercises trip logging end to end against the shared VojServer. Each test registers a new user
 * with one car and seeds an earlier journal that ends at 12000 km. It then logs in and starts and
 * stops trips by dialog, broadcast, Bluetooth connect and disconnect, or power, feeding GPS fixes
 * through the shadow LocationManager. Results are read back from the server list, where sentRow
 * polls until exactly one row beyond the rowCount baseline appears. The assertions read
 * DrivingLogService_v2.state as 1 while a trip runs and 0 after it ends, and the helpers idle the
 * main looper after each step so that posted work runs before the next check.
 */
package com.dalvera.voj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.MainActivity_v2;
import com.dalvera.voj.activitys_v2.MainActivity_v2Test;
import com.dalvera.voj.activitys_v2.ModifyLocalActivity_v2;
import com.dalvera.voj.activitys_v2.ProfileSingleActivity_v2;
import com.dalvera.voj.activitys_v2.SettingAutoActivity_v2;
import com.dalvera.voj.activitys_v2.WayInTest;
import com.dalvera.voj.helper.DBHelper_v2;
import com.dalvera.voj.manager.DrivingManager;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.OperatingJournal;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import vojserver.VojServer;

/**
 * 운행 한 번: 시작 요청, 고속버스터미널에서 동국대학교까지 6km 남짓한 경로의 위치, 종료 요청, 서버 목록의 행.
 * 주소는 기기의 Geocoder 에 자료가 없어 대체 서버의 역지오코딩 (stubs/server/places.json) 에서 온다. 운행 중에는 로그아웃할 수 없다.
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingLogServiceTest {

    /**
     * Static because the static post helper builds every request URL from it.
     */
    private static String server;
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;
    private long carSeq;
    private MainActivity_v2 main;
    private int rowCount;
    private DrivingLogService_v2 service;
    private BluetoothDevice sensor;

    @Before
    public void setUp() throws Exception {
        // Base URL of the shared server, reused by post, rows and the port parsing in the offline
        // test.
        server = VojServer.shared();
        // The nanoTime suffix gives each test its own user, so rows() counts only this test's
        // journals on the shared server.
        uid = "driver" + System.nanoTime() + "@voj.test";
        JsonObject account = post("/api/registUser.php", "{'user':{'uid':'" + uid + "','password':'" + WayInTest.hash("secret1") + "','carNumber':'12가3456','carModel':'쏘나타'}}");
        // The registration answer lists the new car; its seq ties the seeded journal and every
        // checked row to that car.
        carSeq = account.getAsJsonArray("cars").get(0).getAsJsonObject().get("seq").getAsLong();
        // 지난 운행으로 계기판 12000km 인 차 한 대, 런처에서 로그인해 메인 화면으로
        post("/api/setOperatingJournal.php", "{'user':{'uid':'" + uid + "'},'carSeq':" + carSeq + ",'startDate':1714608000000,'startTime':1714608000000,"
                + "'stopTime':1714611600000,'startDistance':11990,'stopDistance':12000,'distance':10,'purpose':'a'}");
        main = WayInTest.logIn(uid, "secret1");
        // Baseline for sentRow, which expects exactly one more row than this.
        rowCount = rows().size();
        // Built and started here so the logout test can ask the shadow whether the service stopped
        // itself.
        service = Robolectric.buildService(DrivingLogService_v2.class).create().startCommand(0, 1).get();
    }

    @Test
    public void tripFromStartDialogFollowsTheRouteAndReachesTheList() throws Exception {
        main.findViewById(R.id.buttonStart).performClick();
        // Idling lets the dialog fragment's transaction commit so findFragmentByTag can find it.
        idle();
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DriveStartDialogFragment")).getView().findViewById(R.id.buttonStart).performClick();
        idle();
        assertEquals(1, DrivingLogService_v2.state);
        // The time of the last fix is kept so the later fixes continue on the same GPS clock.
        long last = drive();
        // 10초 뒤 동쪽 1.8km 로 튄 위치 (초속 177m) 는 거리에 들지 않는다, 1분 뒤에는 다시 제자리
        fix(37.5551, 127.02, last + 10000, 8 * 60000L + 10000);
        fix(37.5551, 127.0, last + 60000, 9 * 60000L);
        // The stop distance sent is the service's own rounded total: about 0.0551 degrees of
        // latitude times roughly 111.2 km is 6.13 km, which rounds to 6.
        app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_STOP").putExtra("param_purpose", "a").putExtra("param_distance", (int) Math.round(DrivingManager.getTotalDistance())));
        JsonObject row = sentRow();
        assertEquals(0, DrivingLogService_v2.state);
        assertEquals(6, row.get("distance").getAsInt());
        // The seeded journal left the meter at 12000, and 12000 + 6 = 12006, so the odometer
        // carries over from the previous trip.
        assertEquals(12006, row.get("stopDistance").getAsInt());
        assertEquals(carSeq, row.get("carSeq").getAsLong());
        assertEquals("a", row.get("purpose").getAsString());
        // Both addresses come from the server's reverse geocoding of the first and last fixes of
        // the route.
        assertEquals("서울특별시 서초구 신반포로 194", row.get("startAddress").getAsString());
        assertEquals("서울특별시 중구 필동로1길 30", row.get("stopAddress").getAsString());
    }

    /** 서버에 닿지 않는 동안 끝난 운행은 보내지 못하고 기기에 남는다. 나중에 그 화면이 경로의 처음과 끝 점으로 주소를 찾는다. */
    @Test
    public void unsentTripFindsItsAddressesOnItsScreen() throws Exception {
        int port = Integer.parseInt(server.replaceAll(".*:", ""));
        VojServer.stop();
        app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_START").putExtra("param_distance", 12000));
        idle();
        drive();
        MainActivity_v2Test.endsWhileServerIsDown(port, () -> app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_STOP").putExtra("param_distance", 12006)));
        // With the server down, the finished trip stays in the local database, ready to submit,
        // with no stop address filled in.
        OperatingJournal unsent = new DBHelper_v2(app).getSubmitReadyOperatingJournal();
        assertEquals("", unsent.getStopAddress());

        ModifyLocalActivity_v2 a = Robolectric.buildActivity(ModifyLocalActivity_v2.class, new Intent(app, ModifyLocalActivity_v2.class).putExtra("seq", unsent.getSeq())).setup().get();
        EditText start = a.findViewById(R.id.editTextStartAddress), stop = a.findViewById(R.id.editTextStopAddress);
        // Each round sleeps 50 ms and advances the looper by a second, for at most 100 rounds,
        // until the stop field no longer shows the empty-address text.
        for (int i = 0; i < 100 && stop.getText().toString().equals(a.getString(R.string.empty_address)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // These shorter forms lack the trailing building number that the first test's server row
        // carries.
        assertEquals("서울특별시 서초구 신반포로", start.getText().toString());
        assertEquals("서울특별시 중구 필동로1길", stop.getText().toString());
    }

    @Test
    public void pairedDeviceConnectingStartsAndDisconnectingStopsTrip() throws Exception {
        // 종료 대기 시간을 0초로 하고, "짧은 거리 운행 저장 안 함" 을 켠다: 150m 만 간 운행은 어디에도 남지 않는다
        SettingAutoActivity_v2 auto = pairSensor(0);
        BluetoothDevice device = sensor;
        // Turns on the option to not save short trips.
        auto.findViewById(R.id.switchNotSaveShortDistance).performClick();
        // A connect event for the chosen paired device starts a trip.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        // 0.00135 degrees of latitude is about 150 m, below the short-trip threshold.
        drive(37.5, 37.50135);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertEquals(0, DrivingLogService_v2.state);
        DBHelper_v2 db = new DBHelper_v2(app);
        // The date range is wide enough to cover any date, so empty results prove that neither the
        // journal nor its locations were stored.
        assertTrue(db.getOperatingJournals("2000-01-01", "2100-12-31", "ASC", 0).isEmpty());
        assertTrue(db.getLocations().isEmpty());

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertEquals(1, DrivingLogService_v2.state);
        drive();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // With a zero-second delay, disconnecting ends the trip at once; sentRow waits for the
        // upload.
        JsonObject row = sentRow();
        assertEquals(6, row.get("distance").getAsInt());
        assertEquals(12006, row.get("stopDistance").getAsInt());

        // 손으로 시작한 운행은 0km 라도 남는다
        rowCount = rows().size();
        // Start and stop both report 100, so the distance is 0, yet the trip is still uploaded.
        app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_START").putExtra("param_distance", 100));
        idle();
        app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_STOP").putExtra("param_distance", 100));
        assertEquals(0, sentRow().get("distance").getAsInt());
    }

    /** 연결이 끊겼다 잠깐 이어지고 또 끊기면 종료 대기 시간 (6초) 은 나중 팝업부터 센다 */
    @Test
    public void stopPopupOpenedAgainCountsFromItsOwnStart() throws Exception {
        pairSensor(6);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, sensor));
        idle();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, sensor));
        // Waits until three of the six seconds have run on the first popup.
        until(() -> "00:03".equals(popupTime()));
        long reopened = System.currentTimeMillis();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, sensor));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, sensor));
        until(() -> DrivingLogService_v2.state == 0);
        // If the first countdown had carried on, the trip would end about 3 s after reopening; at
        // least 6.9 s shows that a full countdown started again.
        assertTrue(System.currentTimeMillis() - reopened >= 6900);
        sentRow();
    }

    /** 전원 자동 운행: 기기 시계가 GPS 보다 1분 늦어도 5초에 122m (시속 88km) 를 가면 운행이 시작된다 */
    @Test
    public void powerModeStartsAtSpeedWhateverTheDeviceClock() throws Exception {
        Robolectric.buildActivity(SettingAutoActivity_v2.class).setup().get().findViewById(R.id.switchPower).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // GPS time runs a minute ahead of the device clock, while elapsed realtime values of 60000
        // and 65000 put the two fixes 5 s apart.
        long gps = System.currentTimeMillis() + 60000;
        fix(37.5, 127.0, gps, 60000);
        fix(37.5011, 127.0, gps + 5000, 65000);
        assertEquals(1, DrivingLogService_v2.state);
        // Unplugging ends the power-mode trip, and sentRow confirms that it was uploaded.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        sentRow();
    }

    @Test
    public void logoutIsRefusedWhileTripRunsAndStopsTheServiceAfter() {
        app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_START").putExtra("param_distance", 100));
        idle();
        ProfileSingleActivity_v2 profile = Robolectric.buildActivity(ProfileSingleActivity_v2.class).setup().get();
        // The first attempt comes while the trip runs and must leave the user logged in.
        logout(profile);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(profile.getString(R.string.please_after_driving_stop), message.getText().toString());
        assertNotNull(RegisterPreference_v2.getUser(app));

        app.sendBroadcast(new Intent("com.dalvera.voj.v2.ACTION_STOP"));
        idle();
        logout(profile);
        assertNull(RegisterPreference_v2.getUser(app));
        // After the trip ends, a logout both clears the user and makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static void logout(ProfileSingleActivity_v2 profile) {
        // The logout control is found by its view tag, and the confirmation dialog's positive
        // button is pressed.
        profile.findViewById(android.R.id.content).findViewWithTag("logout").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** 북쪽으로 122m, 그리고 1km 씩 여섯 번. 마지막 위치의 시각을 돌려준다. */
    private long drive() {
        // 0.0011 degrees of latitude is about 122 m, and each later step of 0.009 degrees is about
        // 1 km.
        return drive(37.5, 37.5011, 37.5101, 37.5191, 37.5281, 37.5371, 37.5461, 37.5551);
    }

    /** 1분 간격의 위치들 */
    private long drive(double... latitudes) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < latitudes.length; i++) {
            // Fix i is placed i minutes after now on the wall clock and i + 1 minutes on elapsed
            // realtime.
            fix(latitudes[i], 127.0, now + i * 60000L, (i + 1) * 60000L);
        }
        return now + (latitudes.length - 1) * 60000L;
    }

    private void fix(double latitude, double longitude, long time, long elapsedMillis) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(time);
        // Converts milliseconds to nanoseconds: 60000 ms becomes 60,000,000,000 ns.
        location.setElapsedRealtimeNanos(elapsedMillis * 1000000L);
        // Hands the fix to the shadow LocationManager's listeners, then idles so they run.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** 자동 운행 설정 화면: 블루투스 자동 운행을 켜 짝지은 센서를 고르고, 종료 대기 시간을 seconds 초로 한다 */
    private SettingAutoActivity_v2 pairSensor(int seconds) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        sensor = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(sensor).setName("차량 센서");
        shadowOf(adapter).setEnabled(true);
        // Only this sensor is bonded, so item 0 of the choice dialog selects it.
        shadowOf(adapter).setBondedDevices(Set.of(sensor));
        SettingAutoActivity_v2 auto = Robolectric.buildActivity(SettingAutoActivity_v2.class).setup().get();
        auto.findViewById(R.id.switchBluetooth).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        auto.findViewById(R.id.layoutDelayTime).performClick();
        // Lets the time picker fragment commit before it is looked up by tag.
        idle();
        View picker = ((DialogFragment) auto.getSupportFragmentManager().findFragmentByTag("TimePickerDialogFragment")).getView();
        ((NumberPicker) picker.findViewById(R.id.numberPickerSecond)).setValue(seconds);
        picker.findViewById(R.id.buttonOk).performClick();
        return auto;
    }

    /** 종료 팝업에 보이는 남은 시간 */
    private String popupTime() {
        // Scans the views the service added through its window manager and returns the first
        // countdown text found.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            TextView time = view.findViewById(R.id.textViewTime);
            if (time != null) return time.getText().toString();
        }
        return null;
    }

    private static void until(BooleanSupplier condition) throws Exception {
        // At most 200 rounds of 50 ms, about 10 s of real time, idling the looper between checks.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** 서버 목록에 새로 생긴 맨 위 행 */
    private JsonObject sentRow() throws Exception {
        // Real sleeps give the upload time to reach the server, and each idleFor advances the
        // looper by a second.
        for (int i = 0; i < 100 && rows().size() == rowCount; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(rowCount + 1, rows().size());
        // Takes the first entry as the new row, relying on the server listing the newest row
        // first.
        return rows().get(0).getAsJsonObject();
    }

    private JsonArray rows() throws Exception {
        return post("/api/getOperatingJournals.php", "{'uid':'" + uid + "'}").getAsJsonArray("operatingJournals");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
        c.setDoOutput(true);
        // Single quotes are turned into double quotes, so no value in these bodies may contain an
        // apostrophe.
        c.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
