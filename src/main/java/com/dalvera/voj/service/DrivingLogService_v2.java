/*
 * Runs as a started, non-bound service that owns all trip state. The receiver registered in
 * onCreate turns start, stop, notification, logout, power and Bluetooth broadcasts into
 * startDriving and stopDriving calls. startDriving writes an open journal row to the local
 * database and switches location updates on; each fix then feeds distanceHelper, whose callbacks
 * keep DrivingManager's figures and the notification current. stopDriving closes the row and asks
 * for the address of the last fix, and only that answer marks the row ready and sends it. A
 * journal the server accepts is deleted locally, and rows still waiting are then sent one per
 * DATA_SYNC request.
 */
package com.dalvera.voj.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.IntroActivity_v2;
import com.dalvera.voj.api.BluetoothApi;
import com.dalvera.voj.api.PushWakeLock;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.helper.DBHelper_v2;
import com.dalvera.voj.helper.DebugLogHelper;
import com.dalvera.voj.helper.DistanceHelper;
import com.dalvera.voj.helper.LocationHelper;
import com.dalvera.voj.helper.PowerConnectedDistanceHelper;
import com.dalvera.voj.helper.PowerConnectedLocationHelper;
import com.dalvera.voj.manager.CarManager;
import com.dalvera.voj.manager.CartaxPowerManager;
import com.dalvera.voj.manager.DrivingManager;
import com.dalvera.voj.manager.NotificationRemoteManager_v2;
import com.dalvera.voj.manager.NotificationStartManager_v2;
import com.dalvera.voj.param.DataSyncParam;
import com.dalvera.voj.param.SetOperatingJournalParam;
import com.dalvera.voj.preference.RegisterPreference;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.DataSyncResult;
import com.dalvera.voj.result.SetOperatingJournalResult;
import com.dalvera.voj.type.Car;
import com.dalvera.voj.type.MyAddress;
import com.dalvera.voj.type.OperatingJournal;
import com.dalvera.voj.type.Staff;
import com.dalvera.voj.type.User;
import com.dalvera.voj.util.MediaUtil;
import com.dalvera.volley.VolleyJsonHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

/**
 * 운행 기록 서비스. 시작 요청(다이얼로그 브로드캐스트, 알림 버튼, GpsCheckActivity, 블루투스 연결, 전원 연결)에 운행일지를
 * 열고, 운행 중 위치를 LocationHelper/DistanceHelper 로 모으며, 종료 요청에 운행일지를 닫아 서버로 보낸다.
 */
public class DrivingLogService_v2 extends Service implements LocationHelper.LocationListener, DistanceHelper.DistanceListener {

    // 0: 대기, 1: 운행 중
    public static int state = 0;
    /**
     * Set in onCreate and cleared in onDestroy; isServiceRunning reports it.
     */
    private static boolean running = false;

    // 시작: param_distance(출발 계기판), param_purpose, param_auto / 종료: param_distance(도착 계기판, 없으면 출발 + 주행 거리), param_purpose
    private static final String ACTION_START = "com.dalvera.voj.v2.ACTION_START";
    private static final String ACTION_STOP = "com.dalvera.voj.v2.ACTION_STOP";
    /**
     * Carries no extras: requestStart takes the chosen car's odometer and the default purpose.
     */
    private static final String REQUEST_START = "com.dalvera.voj.v2.REQUEST_START";
    /**
     * Stops with the rounded DrivingManager total as the arrival odometer and passes no purpose.
     */
    private static final String REQUEST_STOP = "com.dalvera.voj.v2.REQUEST_STOP";
    /**
     * This action and REQUEST_REMOVE_NOTIFICATION store the notification preference and rebuild
     * the notification.
     */
    private static final String REQUEST_CREATE_NOTIFICATION = "com.dalvera.voj.v2.REQUEST_CREATE_NOTIFICATION";
    private static final String REQUEST_REMOVE_NOTIFICATION = "com.dalvera.voj.v2.REQUEST_REMOVE_NOTIFICATION";
    /**
     * Received at logout: it sets logout so onDestroy schedules no restart, then stops the
     * service.
     */
    private static final String ACTION_ACTIVITY_SERVICE_TOUCH = "com.dalvera.voj.v2.ACTION_ACTIVITY_SERVICE_TOUCH";

    /**
     * Request codes passed to requestAddress and echoed back by onAddressChanged, so start and
     * stop answers can be told apart.
     */
    private static final int REQUEST_START_ADDRESS = 0;
    private static final int REQUEST_STOP_ADDRESS = 1;

    private DBHelper_v2 dbHelper;
    private LocationHelper locationHelper;
    private DistanceHelper distanceHelper;
    private PowerConnectedLocationHelper powerLocationHelper;
    private PowerConnectedDistanceHelper powerDistanceHelper;
    private NotificationStartManager_v2 notificationStartManager;
    private NotificationRemoteManager_v2 notificationRemoteManager;
    private BluetoothApi bluetoothApi;

    /**
     * Local database row of the journal being driven, taken from setOperatingJournalStart or from
     * the restored journal.
     */
    private long drivingSeq;
    /**
     * Row the pending stop-address answer belongs to; it is copied from drivingSeq at stop time,
     * so the answer lands on the closed journal.
     */
    private long stopSeq;
    /**
     * First fix of the current trip, set by onStartLocationChanged; it stays null until then.
     */
    private Location startLocation;
    /**
     * Most recent fix; its position becomes the arrival point.
     */
    private Location lastLocation;
    private Location stopLocation;
    /**
     * Last time power detection saw movement; the idle check in powerConnected measures from it.
     */
    private long powerMoveTime;
    /**
     * True only after ACTION_ACTIVITY_SERVICE_TOUCH; onDestroy then skips the restart alarm.
     */
    private boolean logout = false;

    public static boolean isServiceRunning(Context context) {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // The database is created first because the debug log and the journal restore below both
        // write through it.
        dbHelper = new DBHelper_v2(this);
        DebugLogHelper.serviceStart(dbHelper);
        notificationStartManager = new NotificationStartManager_v2(this);
        locationHelper = new LocationHelper(this, this);
        distanceHelper = new DistanceHelper(this, this);
        bluetoothApi = new BluetoothApi(this);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_START, ACTION_STOP, REQUEST_START, REQUEST_STOP, REQUEST_CREATE_NOTIFICATION, REQUEST_REMOVE_NOTIFICATION,
                ACTION_ACTIVITY_SERVICE_TOUCH, BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED,
                Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED}) {
            filter.addAction(action);
        }
        // The receiver calls into the helpers built above, so they must exist before it is
        // registered.
        registerReceiver(receiver, filter);

        // 프로세스가 다시 떴으면 진행 중이던 운행을 이어서 기록
        OperatingJournal started = dbHelper.getStartedOperatingJournal();
        if (started != null) {
            // Reuses the open row's seq and restores the start odometer, purpose and start time,
            // so the distances and minutes continue from the original start.
            drivingSeq = started.getSeq();
            DrivingManager.setStartValue(started.getStartDistance(), started.getPurpose());
            DrivingManager.setStartTime(started.getStartTime().getTime());
            distanceHelper.restart();
            DebugLogHelper.drivingRestart(dbHelper, distanceHelper.getTotalDistanceKM(), drivingSeq);
            setDriving(true);
        }

        // A null receiver returns the last sticky battery broadcast without registering anything.
        // A non-zero EXTRA_PLUGGED means a power source is attached, so power detection starts
        // even without a POWER_CONNECTED broadcast.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
            powerConnected();
        }
        // Sends any journals left over from earlier runs.
        syncOperatingJournals();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request re-applies the notification choice; START_STICKY asks the system to
        // recreate the service after it is killed.
        showNotification();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        locationHelper.disconnect();
        // Stops power detection if it was running; the return value is ignored here, so no trip is
        // stopped.
        powerDisconnected();
        bluetoothApi.closeStopPopup();
        if (notificationRemoteManager != null) {
            notificationRemoteManager.destroy();
        }
        notificationStartManager.destroy();
        DebugLogHelper.serviceDestroy(dbHelper);
        running = false;
        // 로그아웃이 아니면 AlarmReceiver 가 다시 띄운다
        if (!logout) {
            // One second after destruction, an RTC_WAKEUP alarm broadcasts to AlarmReceiver, even
            // if the device is asleep.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
        }
        super.onDestroy();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action maps to one trip or notification step; anything not matched falls
            // through to the Bluetooth handler.
            switch (intent.getAction()) {
                case ACTION_START:
                    // A missing param_distance starts from odometer 0, and startDriving replaces a
                    // missing purpose with the default.
                    startDriving(intent.getIntExtra("param_distance", 0), intent.getStringExtra("param_purpose"), intent.getBooleanExtra("param_auto", false));
                    break;
                case ACTION_STOP:
                    // Without param_distance the arrival odometer is the rounded running total:
                    // for example, a start of 12345 plus 3.6 km driven gives 12349.
                    stopDriving(intent.getIntExtra("param_distance", getStopDistance()), intent.getStringExtra("param_purpose"));
                    break;
                case REQUEST_START:
                    requestStart(false);
                    break;
                case REQUEST_STOP:
                    stopDriving(getStopDistance(), null);
                    break;
                case REQUEST_CREATE_NOTIFICATION:
                case REQUEST_REMOVE_NOTIFICATION:
                    // One case handles both actions; only the CREATE action turns the preference
                    // on.
                    RegisterPreference.putNotificationEnable(context, REQUEST_CREATE_NOTIFICATION.equals(intent.getAction()));
                    showNotification();
                    break;
                case ACTION_ACTIVITY_SERVICE_TOUCH:
                    logout = true;
                    stopSelf();
                    break;
                case Intent.ACTION_POWER_CONNECTED:
                    powerConnected();
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    // A trip is stopped only when power detection was running; unplugging without
                    // it changes nothing.
                    if (powerDisconnected()) {
                        stopDriving(getStopDistance(), null);
                    }
                    break;
                default:
                    // Reached by ACL_CONNECTED and ACL_DISCONNECTED, the only registered actions
                    // left.
                    bluetooth(intent);
            }
        }
    };

    /**
     * 알림을 켜 두었으면 시작/종료 버튼이 있는 알림, 아니면 임시 알림으로 포그라운드를 유지한다.
     */
    private void showNotification() {
        // Switches between the two managers so that only one is shown. Turning the preference on
        // destroys the start notification before creating the remote one, and turning it off drops
        // the remote one.
        if (RegisterPreference.isNotificationEnable(this)) {
            if (notificationRemoteManager == null) {
                notificationStartManager.destroy();
                notificationRemoteManager = new NotificationRemoteManager_v2(this);
                notificationRemoteManager.create();
            }
            updateNotification();
        } else {
            if (notificationRemoteManager != null) {
                notificationRemoteManager.destroy();
                notificationRemoteManager = null;
            }
            notificationStartManager.create();
        }
    }

    private void updateNotification() {
        if (notificationRemoteManager != null) {
            Car car = CarManager.getChoiceCar(this);
            // Whole minutes since the start: 125000 ms gives 2, and the value is 0 while idle.
            long minute = state == 1 ? (System.currentTimeMillis() - DrivingManager.getStartTime()) / 60000 : 0;
            // While driving, the odometer shown is the live rounded total; while idle, it is the
            // chosen car's stored odometer, or 0 when no car is chosen.
            int total = state == 1 ? getStopDistance() : car != null ? car.getTotalDistance() : 0;
            notificationRemoteManager.reset();
            notificationRemoteManager.updateDisplay(state, car != null ? CarManager.getCarLabel(car) : null, minute + "분", total + "KM",
                    String.format("%.1fKM", DrivingManager.getDistance()));
        }
    }

    /**
     * Start odometer plus the km driven, as kept by onAddLocation, rounded to whole km: 12348.4
     * gives 12348, and 12348.5 gives 12349.
     */
    private int getStopDistance() {
        return (int) Math.round(DrivingManager.getTotalDistance());
    }

    private void setDriving(boolean driving) {
        // The state is saved to preferences as well as the static field.
        state = driving ? 1 : 0;
        RegisterPreference.putDrivingState(this, driving);
        if (driving) {
            // Location updates run only while a trip is open.
            locationHelper.startLocationUpdate();
        } else {
            locationHelper.stopLocationUpdate();
        }
        updateNotification();
    }

    /**
     * 알림 버튼과 자동 운행의 시작. 선택 차량의 계기판과 기본 목적으로 시작하고, GPS 가 꺼져 있으면 GpsCheckActivity 를 띄운다
     * (취소하면 ACTION_START 로 돌아온다).
     */
    private void requestStart(boolean autoDrive) {
        // Ignores requests while a trip is running, so repeated Bluetooth or power triggers do not
        // reopen it.
        if (state == 1) {
            return;
        }
        Car car = CarManager.getChoiceCar(this);
        int distance = car != null ? car.getTotalDistance() : 0;
        String purpose = RegisterPreference_v2.getDefaultPurpose(this);
        // With GPS off no trip starts here; the dialog receives the same distance, purpose and
        // auto flag to pass on.
        if (LocationHelper.isGpsProviderAvailable(this)) {
            startDriving(distance, purpose, autoDrive);
        } else {
            LocationHelper.showHighGpsDialog(this, autoDrive, distance, purpose);
        }
    }

    private void startDriving(int distance, String purpose, boolean autoDrive) {
        // A second guard is needed because ACTION_START reaches this method without going through
        // requestStart.
        if (state == 1) {
            return;
        }
        // An empty or null purpose falls back to the default purpose.
        if (TextUtils.isEmpty(purpose)) {
            purpose = RegisterPreference_v2.getDefaultPurpose(this);
        }
        long now = System.currentTimeMillis();
        // Midnight of today in local time, stored as the journal's start date next to the exact
        // start time.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        SetOperatingJournalParam param = new SetOperatingJournalParam();
        Staff staff = RegisterPreference_v2.getStaff(this);
        User user = RegisterPreference_v2.getUser(this);
        // Staff details win over user details; with neither, these fields stay unset.
        if (staff != null) {
            param.setDepartment(staff.getDepartment());
            param.setDuty(staff.getDuty());
            param.setName(staff.getName());
        } else if (user != null) {
            param.setDepartment(user.getDepartment());
            param.setDuty(user.getDuty());
            param.setName(user.getName());
        }
        param.setStartDistance(distance);
        param.setStartDate(day.getTimeInMillis());
        param.setStartTime(now);
        param.setPurpose(purpose);
        // Each trip gets a fresh UUID; the DATA_SYNC answer is matched to the sent journal by it.
        param.setUuid(UUID.randomUUID().toString());
        param.setCarSeq(RegisterPreference_v2.getChoiceCar(this));
        // The row is created locally first; nothing is sent until the trip stops.
        drivingSeq = dbHelper.setOperatingJournalStart(param, autoDrive);

        // Trip counters are reset only after the row exists. startLocation is cleared so that a
        // late start-address answer from the previous trip is dropped.
        DrivingManager.init();
        DrivingManager.setStartValue(distance, purpose);
        DrivingManager.setStartTime(now);
        distanceHelper.init();
        startLocation = null;
        lastLocation = null;
        DebugLogHelper.drivingStart(dbHelper, distance, null, drivingSeq, LocationHelper.isNetworkProviderAvailable(this), LocationHelper.isGpsProviderAvailable(this), autoDrive);
        // Runs last, so location updates begin with clean counters.
        setDriving(true);
    }

    /**
     * 운행일지를 닫고 도착 주소를 찾은 뒤 전송한다. 빈 목적은 시작할 때의 목적을 그대로 둔다.
     */
    private void stopDriving(int stopDistance, String purpose) {
        if (state != 1) {
            return;
        }
        // Switched off first: state 0 makes repeated stop triggers return at the guard, and
        // location updates end before the route is read.
        setDriving(false);
        SetOperatingJournalParam param = new SetOperatingJournalParam();
        param.setSeq(drivingSeq);
        param.setStopDistance(stopDistance);
        // Driven km comes from the two odometers: a start of 12345 and a stop of 12349 record 4.
        param.setDistance(stopDistance - DrivingManager.getStartDistance());
        param.setStopTime(System.currentTimeMillis());
        param.setMapPoints(distanceHelper.getLocations());
        param.setPurpose(purpose);
        // Closes the local row with the arrival figures and the route points.
        dbHelper.setOperatingJournalStop(param);
        DebugLogHelper.drivingStop(dbHelper, distanceHelper.getTotalDistanceKM(), null, drivingSeq);
        DrivingManager.setStopValue(stopDistance, purpose);
        // The chosen car's odometer becomes the arrival reading, which the next requestStart
        // starts from.
        CarManager.setTotalDistance(this, stopDistance);
        // Power distance starts over for the next trip.
        if (powerDistanceHelper != null) {
            powerDistanceHelper.init();
        }
        // 짧은 거리 운행 저장 안 함: 0km 로 끝난 자동 운행은 기록과 경로를 지우고 보내지 않는다
        if (param.getDistance() == 0 && BluetoothApi.isNotSaveShortDistance(this) && dbHelper.getOperatingJournal(drivingSeq).getAutoDrive() == 1) {
            // The method returns before stopSeq is set, so this trip gets no address lookup and no
            // upload.
            dbHelper.removeOperatingJournal(drivingSeq);
            distanceHelper.init();
            return;
        }

        stopSeq = drivingSeq;
        // The arrival point is the last fix; stopLocation keeps it even after a new trip clears
        // lastLocation.
        stopLocation = lastLocation;
        if (stopLocation != null) {
            locationHelper.requestAddress(REQUEST_STOP_ADDRESS, stopLocation);
        } else {
            // With no fix at all, the stop path continues at once with no address and zero
            // coordinates.
            onAddressChanged(REQUEST_STOP_ADDRESS, null);
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix during a trip updates lastLocation and goes to distanceHelper for distance
        // accounting.
        lastLocation = location;
        distanceHelper.add(location);
        if (DebugLogHelper.isDrivingEventTime(this)) {
            // Debug entries are written only when isDrivingEventTime allows, with the fix time
            // formatted as date and time.
            DebugLogHelper.driving(dbHelper, location, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(location.getTime()));
        }
    }

    @Override
    public void onAddressChanged(int requestCode, MyAddress address) {
        // A null or blank address is stored as an empty string.
        String text = address == null || address.isBlank() ? "" : address.getFullAddress();
        if (requestCode == REQUEST_START_ADDRESS) {
            // 앞 운행의 늦은 답: 새 운행이 시작해 아직 첫 위치가 없다 (그 위치의 주소는 따로 묻는다)
            if (startLocation == null) return;
            // The start coordinates come from startLocation, not from the address object.
            dbHelper.setOperatingJournalStartAddress(text, startLocation.getLatitude(), startLocation.getLongitude(), drivingSeq);
        } else {
            double latitude = stopLocation != null ? stopLocation.getLatitude() : 0;
            double longitude = stopLocation != null ? stopLocation.getLongitude() : 0;
            // Marks the stopped row SUBMIT_STATE_READY, which makes it eligible for sending; the
            // save-map-point preference is applied at this moment.
            dbHelper.setOperatingJournalStopAddress(text, latitude, longitude, SetOperatingJournalParam.SUBMIT_STATE_READY, stopSeq, RegisterPreference.isSaveMapPoint(this));
            // Sending waits for this answer, so the journal goes out with its arrival address.
            sendOperatingJournal();
        }
    }

    @Override
    public void onStartLocationChanged(Location location) {
        startLocation = location;
        // The start address is looked up once for each first fix.
        locationHelper.requestAddress(REQUEST_START_ADDRESS, location);
    }

    @Override
    public void onAddLocation(Location location, double totalDistance, double currentDistance) {
        // DrivingManager keeps the km driven and the live odometer: a start of 12345 with 3.6 km
        // driven gives 12348.6. getStopDistance and the notification read these values.
        DrivingManager.setDistance(distanceHelper.getTotalDistanceKM());
        DrivingManager.setTotalDistance(DrivingManager.getStartDistance() + distanceHelper.getTotalDistanceKM());
        updateNotification();
    }

    // 저속 주행 안내
    @Override
    public void onDrivingStopAlert() {
        // Passes the low-speed case to MyFirebaseMessagingService to post a notification; the trip
        // keeps running.
        MyFirebaseMessagingService.createDrivingStopNotification(this);
    }

    /**
     * 방금 닫은 운행일지를 SET_OPERATING_JOURNAL 로 보내고, 서버가 받으면 지운 뒤 남은 것을 DATA_SYNC 로 보낸다.
     */
    private void sendOperatingJournal() {
        User user = RegisterPreference_v2.getUser(this);
        // Takes the newest ready row, normally the one just closed; with no user or no ready row,
        // nothing is sent.
        OperatingJournal journal = dbHelper.getNewestSubmitReadyOperatingJournal();
        if (user == null || journal == null) {
            return;
        }
        SetOperatingJournalParam param = new SetOperatingJournalParam();
        param.setUser(user);
        param.setStaff(RegisterPreference_v2.getStaff(this));
        param.setUserUid(user.getUid());
        // The row seq goes along as localDbSeq, so the success handler knows which row to delete.
        param.setLocalDbSeq((int) journal.getSeq());
        param.setUuid(journal.getUuid());
        param.setCarSeq(journal.getCarSeq());
        param.setDepartment(journal.getDepartment());
        param.setDuty(journal.getDuty());
        param.setName(journal.getName());
        param.setDistance(journal.getDistance());
        param.setStartDistance(journal.getStartDistance());
        param.setStopDistance(journal.getStopDistance());
        param.setStartDate(journal.getStartDate().getTime());
        param.setStartTime(journal.getStartTime().getTime());
        param.setStopTime(journal.getStopTime().getTime());
        param.setStartAddress(journal.getStartAddress());
        param.setStartPlace(journal.getStartPlace());
        param.setStopAddress(journal.getStopAddress());
        param.setStopPlace(journal.getStopPlace());
        param.setStartLatitude(journal.getStartLatitude());
        param.setStartLongitude(journal.getStartLongitude());
        param.setStopLatitude(journal.getStopLatitude());
        param.setStopLongitude(journal.getStopLongitude());
        param.setPurpose(journal.getPurpose());
        param.setDefaultPurpose(RegisterPreference_v2.getDefaultPurpose(this));
        param.setMapPoints(journal.getMapPoints());
        param.setSaveMapPoint(journal.isSaveMapPoint());
        param.setState(journal.getState());
        param.setSubmit(journal.getSubmit());
        // Pending debug logs are sent along and deleted only when the server accepts.
        param.setDebugLogs(dbHelper.getDebugLogs());
        new VolleyJsonHelper<SetOperatingJournalParam, SetOperatingJournalResult>(null).request(UrlDefine.SET_OPERATING_JOURNAL, param, SetOperatingJournalResult.class, setOperatingJournalListener, false, false, false);
    }

    private VolleyJsonHelper.VolleyJsonHelperListener<SetOperatingJournalParam, SetOperatingJournalResult> setOperatingJournalListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetOperatingJournalParam, SetOperatingJournalResult>() {
        @Override
        public void onSuccess(SetOperatingJournalParam param, SetOperatingJournalResult result) {
            // Only resultCode 0 deletes the row; any other code, or an error, leaves it ready for
            // a later syncOperatingJournals.
            if (result.getResultCode() == 0) {
                dbHelper.removeOperatingJournal(param.getLocalDbSeq());
                dbHelper.removeDebugLogs();
                // Replaces the stored car list with the one in the answer.
                CarManager.setCars(DrivingLogService_v2.this, result.getCars());
                // Then works through the backlog.
                syncOperatingJournals();
            }
        }

        @Override
        public void onMessage(SetOperatingJournalParam param, SetOperatingJournalResult result) {
        }

        @Override
        public void onError(SetOperatingJournalParam param, VolleyError error) {
        }
    };

    /**
     * 보내지 못하고 남은 운행일지를 오래된 것부터 하나씩 DATA_SYNC 로 보낸다.
     */
    private void syncOperatingJournals() {
        User user = RegisterPreference_v2.getUser(this);
        // One row per request; the next one is sent from the success handler.
        OperatingJournal journal = dbHelper.getSubmitReadyOperatingJournal();
        if (user == null || journal == null) {
            return;
        }
        DataSyncParam param = new DataSyncParam();
        param.setUid(user.getUid());
        // Wrapped in a one-element list, which the success handler reads back as entry 0.
        param.setOperatingJournals(Collections.singletonList(journal));
        new VolleyJsonHelper<DataSyncParam, DataSyncResult>(null).request(UrlDefine.DATA_SYNC, param, DataSyncResult.class, dataSyncListener, false, false, false);
    }

    private VolleyJsonHelper.VolleyJsonHelperListener<DataSyncParam, DataSyncResult> dataSyncListener = new VolleyJsonHelper.VolleyJsonHelperListener<DataSyncParam, DataSyncResult>() {
        @Override
        public void onSuccess(DataSyncParam param, DataSyncResult result) {
            OperatingJournal sent = param.getOperatingJournals().get(0);
            // The row is deleted only if the answer lists a journal with the sent UUID. Otherwise
            // the chain stops, and the row waits for the next service start or accepted upload.
            if (result.getResultCode() == 0 && result.getOperatingJournals() != null) {
                for (OperatingJournal journal : result.getOperatingJournals()) {
                    if (sent.getUuid().equals(journal.getUuid())) {
                        dbHelper.removeOperatingJournal(sent.getSeq());
                        syncOperatingJournals();
                        return;
                    }
                }
            }
        }

        @Override
        public void onMessage(DataSyncParam param, DataSyncResult result) {
        }

        @Override
        public void onError(DataSyncParam param, VolleyError error) {
        }
    };

    /**
     * 블루투스 자동 운행: 등록한 기기가 연결되면 시작, 끊기면 종료 팝업(지연 시간 뒤 종료).
     */
    private void bluetooth(Intent intent) {
        // Only ACL events for a registered sensor device, with Bluetooth auto drive on, go
        // further.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null || !BluetoothApi.isAutoDriveEnabled(this) || !BluetoothApi.isSensorDevice(this, device)) {
            return;
        }
        if (BluetoothApi.isAlert(this)) {
            MediaUtil.play(this, R.raw.alert);
        }
        if (BluetoothApi.isEventScreenOn(this)) {
            // Acquiring wakes the screen, and the lock is released straight away.
            PushWakeLock.acquireCpuWakeLock(this);
            PushWakeLock.releaseCpuLock();
        }
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            // A reconnect closes any stop popup left open by the last disconnect.
            bluetoothApi.closeStopPopup();
            if (BluetoothApi.isNoBroken(this)) {
                BluetoothApi.playNoneSound(this);
            }
            if (BluetoothApi.isEventRunApp(this)) {
                startActivity(new Intent(this, IntroActivity_v2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // Auto start; it does nothing if a trip is already running.
            requestStart(true);
        } else if (state == 1) {
            BluetoothApi.stopNoneSound();
            // The popup decides when to stop; its callback ends the trip with the computed
            // odometer.
            bluetoothApi.openStopPopup(new BluetoothApi.AutoDriveStopViewListener() {
                @Override
                public void onActionStop() {
                    stopDriving(getStopDistance(), null);
                }
            });
        }
    }

    /**
     * 전원 자동 운행: 전원이 연결된 동안 5초 간격 위치로 속도를 보아, 인지 속도 이상이면 시작하고
     * 인지 시간 동안 움직이지 않거나 정차 알림이 오면 종료한다.
     */
    private void powerConnected() {
        // Returns when power auto drive is off or detection is already running, so onCreate's
        // battery check and a later POWER_CONNECTED do not build two helper pairs.
        if (!CartaxPowerManager.isAutoDriveEnabled(this) || powerLocationHelper != null) {
            return;
        }
        powerDistanceHelper = new PowerConnectedDistanceHelper(this, new PowerConnectedDistanceHelper.PowerConnectedDistanceListener() {
            @Override
            public void onDrivingStopAlert() {
                stopDriving(getStopDistance(), null);
            }

            @Override
            public void onAddLocation(Location location, double totalDistance, double speed) {
                // While driving, the movement time advances only when powerDistanceHelper reports
                // an added location.
                powerMoveTime = System.currentTimeMillis();
            }

            @Override
            public void onStartLocationChanged(Location location) {
            }
        });
        powerLocationHelper = new PowerConnectedLocationHelper(this, new PowerConnectedLocationHelper.PowerConnectedLocationListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onAddressChanged(int requestCode, MyAddress address) {
            }

            @Override
            public void onLocationChanged(Location location) {
                powerDistanceHelper.add(location);
                // While idle, every fix refreshes powerMoveTime, so a trip started here begins
                // with a fresh idle timer.
                if (state == 0) {
                    powerMoveTime = System.currentTimeMillis();
                    // getMySpeed times 3.6 is compared with the perception speed: 5 gives 18,
                    // which is enough for a threshold of 15.
                    if (powerDistanceHelper.getMySpeed() * 3.6f >= CartaxPowerManager.getPowerPerceptionSpeed(DrivingLogService_v2.this)) {
                        requestStart(true);
                    }
                } else if (System.currentTimeMillis() - powerMoveTime > CartaxPowerManager.getPowerPerceptionTime(DrivingLogService_v2.this) * 60 * 1000L) {
                    // Stops once no movement has been seen for the perception time, given in
                    // minutes: 3 means more than 180000 ms.
                    stopDriving(getStopDistance(), null);
                }
            }
        });
        // Detection runs until powerDisconnected is called, either on unplug or in onDestroy.
        powerLocationHelper.startLocationUpdate();
    }

    /**
     * 전원 감지를 멈춘다. 감지 중이었으면 true.
     */
    private boolean powerDisconnected() {
        if (powerLocationHelper == null) {
            return false;
        }
        // Only the location helper is stopped and cleared; a later powerConnected builds both
        // helpers again.
        powerLocationHelper.disconnect();
        powerLocationHelper = null;
        return true;
    }
}
