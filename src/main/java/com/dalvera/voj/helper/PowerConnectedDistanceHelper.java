/*
 * Sums the distance travelled over a stream of location fixes. add() stores the first fix as the
 * start. After that it accepts a fix only when the fix is at least MIN_DISTANCE metres from the
 * last stored point and the implied speed passes the speed and accuracy filter, and it adds that
 * leg to the running total. The stored points, the last point and the total are shared state,
 * which init() clears and setLocations() rebuilds from a given list. While exactly two points are
 * stored, checkStartLocation can discard the first, and drivingCheck periodically looks back over
 * recent points to raise a stop alert through the listener.
 */
package com.dalvera.voj.helper;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.dalvera.voj.api.GpsPatternAnalyzer;
import com.dalvera.voj.type.MyLocation;

import java.util.ArrayList;
import java.util.List;

public class PowerConnectedDistanceHelper {

    private String TAG = "vojChangmin";

    /**
     * Works together with SLOW_ACCURACY: a fix at 2 m/s or slower whose accuracy radius is 50 m or
     * more is rejected.
     */
    private final static float SLOW_SPEED = 2.0f;
    private final static int SLOW_ACCURACY = 50;
    /**
     * A new fix must lie at least this many metres from the last stored point before its speed is
     * computed; closer fixes are ignored and do not update mySpeed.
     */
    private final static int MIN_DISTANCE = 100;
    private final static int MAX_DISTANCE = 1000;
    /**
     * Upper bound in m/s; e.g. 600 m over 10 s is 60 m/s and is rejected.
     */
    private final static int MAX_SPEED = 50;

    /**
     * 1 * 60 * 30 * 1000 ms is 30 minutes. It is both the pause between driving checks and the
     * look-back window of the second check.
     */
    private final static int DRIVING_CHECK_TIME = 1 * 60 * 30 * 1000;
    /**
     * Metres; covering more than this within the 30-minute window suppresses the stop alert.
     */
    private final static int DRIVING_CHECK_DISTANCE = 2 * 1000;

    /**
     * Speed in m/s of the latest leg that passed MIN_DISTANCE, set whether or not that fix was
     * accepted.
     */
    private float mySpeed;

    /**
     * Last accepted point; null means the next fix becomes the start.
     */
    private MyLocation beforeLocation;
    private int totalDistance = 0;
    /**
     * Wall-clock time, from System.currentTimeMillis, after which drivingCheck may run again.
     */
    private long drivingCheckExpireTime = 0;
    private List<MyLocation> locations;

    private PowerConnectedDistanceListener distanceListener;
    private GpsPatternAnalyzer gpsPatternAnalyzer;

    public interface PowerConnectedDistanceListener {
        void onDrivingStopAlert();

        void onAddLocation(Location location, double totalDistance, double speed);

        void onStartLocationChanged(Location location);
    }

    public PowerConnectedDistanceHelper(Context context, PowerConnectedDistanceListener distanceListener) {
        Log.d(TAG, "PowerConnectedDistanceHelper PowerConnectedDistanceHelper()");

        this.distanceListener = distanceListener;
        locations = new ArrayList<>();

        gpsPatternAnalyzer = new GpsPatternAnalyzer();

        drivingCheckExpireTime = System.currentTimeMillis() + DRIVING_CHECK_TIME;
    }

    public void restart() {
    }

    public void init() {
        Log.d(TAG, "PowerConnectedDistanceHelper init()");

        beforeLocation = null;
        totalDistance = 0;
        locations.clear();
        mySpeed = 0;

        gpsPatternAnalyzer.init();

        drivingCheckExpireTime = System.currentTimeMillis() + DRIVING_CHECK_TIME;
    }


    /**
     * Adopts the given list as the stored points and rebuilds the total from consecutive pairs;
     * e.g. three points 120 m and 80 m apart give a total of 200 and make the third point the last
     * point. Later accepted fixes are appended to that same list.
     */
    public void setLocations(List<MyLocation> locations) {
        this.locations.clear();
        this.locations = locations;

        // 이동거리 및 마지막 location 세팅
        this.totalDistance = 0;
        this.beforeLocation = null;
        for (MyLocation location : locations) {
            if (this.beforeLocation == null) {
                this.beforeLocation = location;
            } else {
                this.totalDistance += getDistance(this.beforeLocation, location);
                this.beforeLocation = location;
            }
        }
    }


    /**
     * Runs at most once per 30 minutes of wall-clock time. The next period starts before the tests
     * below, so an early return also waits a full period. The look-back windows are measured from
     * the fix time passed in, and there is no alert if more than 300 m was covered in the last
     * minute or more than 2 km in the last 30 minutes.
     */
    private void drivingCheck(long time) {
        Log.d(TAG, "PowerConnectedDistanceHelper drivingCheck()");

        if (drivingCheckExpireTime < System.currentTimeMillis()) {
            drivingCheckExpireTime = System.currentTimeMillis() + DRIVING_CHECK_TIME;
            // locationList 가져옴
            int locationSize = locations.size();
            long drivingStopExpireTime = 0;
            MyLocation beforeLocation = null;
            MyLocation currectLocation = null;

            // 최근 1분동안의 이동거리 체크 (300m 이내이면 정차하고 있는 중임)
            drivingStopExpireTime = time - (60 * 1000);

            float drivingDistance = 0f;
            // Walks the pairs from newest back and stops at the first pair whose earlier point is
            // at or before the window start, so only legs wholly inside the window count; e.g.
            // points at t-90 s, t-40 s and t-10 s over a one-minute window count only the t-40 to
            // t-10 leg.
            for (int i = locationSize - 1; i > 0; i--) {
                currectLocation = locations.get(i);
                beforeLocation = locations.get(i - 1);

                if (beforeLocation.getTime() <= drivingStopExpireTime) {
                    break;
                }
                drivingDistance += getDistance(currectLocation, beforeLocation);
            }

            if (drivingDistance > 300f) {    // 이동중
                return;
            }

            // 마지막 DRIVING_CHECK_TIME 시간동안의 이동거리 체크
            //   [ 2km 이상을 이동 했으므로 드라이빙 체크를 하지 않음 ]
            drivingStopExpireTime = time - DRIVING_CHECK_TIME;
            drivingDistance = 0f;
            for (int i = locationSize - 1; i > 0; i--) {
                currectLocation = locations.get(i);
                beforeLocation = locations.get(i - 1);

                if (beforeLocation.getTime() <= drivingStopExpireTime) {
                    break;
                }
                drivingDistance += getDistance(currectLocation, beforeLocation);
            }

            if (drivingDistance > DRIVING_CHECK_DISTANCE) {  // 2km 이상 이동
                // do not drawing chek proccess
                return;
            }

            // alert showing
            distanceListener.onDrivingStopAlert();
        }
    }


    /**
     * A null fix adds nothing, but the start-point check at the end still runs.
     */
    public void add(Location location) {
        Log.d(TAG, "PowerConnectedDistanceHelper add()");

        if (location != null) {
            // 1. 스타트 위치 변경, firsrtLocation 등록
            if (beforeLocation == null) {
                addLocation(location);
                distanceListener.onStartLocationChanged(location);
                // The start is reported with zero total and zero speed.
                distanceListener.onAddLocation(location, 0d, 0d);
            }
            // 2. 러닝 위치 변경
            else {
                // 드라이빙 체크
                drivingCheck(location.getTime());

                // 두점의 거리 구함
                double accuDistance = getDistance(beforeLocation.getLatitude(), beforeLocation.getLongitude(), location.getLatitude(), location.getLongitude());

                // 최소 거리 이상의 경우에만 속도가 적정범위에 있는지 판단. 적당하면 거리계산 등록
                if (accuDistance >= MIN_DISTANCE) {
                    // Stored points carry their fix's own time, the same clock as
                    // location.getTime().
                    float speed = getSpeed(accuDistance, beforeLocation.getTime(), location.getTime());
                    setMySpeed(speed);

                    // e.g. 150 m in 60 s is 2.5 m/s and passes whatever the accuracy, while 100 m
                    // in 60 s is about 1.67 m/s and is dropped if the accuracy radius is 50 m or
                    // more.
                    if ((speed < MAX_SPEED) && !(speed <= SLOW_SPEED && location.getAccuracy() >= SLOW_ACCURACY)) {
                        totalDistance += accuDistance;
                        addLocation(location);
                        distanceListener.onAddLocation(location, totalDistance, speed);
                    }
                }
            }
        }

        // 3. 시작지점 체크
        if (locations.size() == 2) {
            // Runs on every call while exactly two points are stored, including calls whose fix
            // was rejected or null, so the same pair can be checked more than once.
            checkStartLocation();
        }
    }

    public float getMySpeed() {
        return mySpeed;
    }

    private void setMySpeed(float mySpeed) {
        this.mySpeed = mySpeed;
    }

    private void addLocation(MyLocation myLocation) {
        Log.d(TAG, "PowerConnectedDistanceHelper addLocation() 178");

        this.beforeLocation = myLocation;
        this.locations.add(myLocation);
    }

    /**
     * Only latitude, longitude and fix time are kept; the platform fix's accuracy and speed are
     * not stored.
     */
    private void addLocation(Location location) {
        Log.d(TAG, "PowerConnectedDistanceHelper addLocation() 184");

        MyLocation myLocation = new MyLocation();
        myLocation.setLatitude(location.getLatitude());
        myLocation.setLongitude(location.getLongitude());
        myLocation.setTime(location.getTime());

        addLocation(myLocation);
    }


    // 최초 시작지점의 속도가 50m/s 초과인 경우 시작 위치를 다시 설정함
    private void checkStartLocation() {
        Log.d(TAG, "PowerConnectedDistanceHelper checkStartLocation()");

        // Uses the two stored fix times. A first leg above MAX_SPEED drops the first point,
        // reports the second as the start and subtracts that leg from the total.
        double accuDistance = getDistance(locations.get(0), locations.get(1));
        float initSpeed = getSpeed(accuDistance, locations.get(0).getTime(), locations.get(1).getTime());

        if (initSpeed > MAX_SPEED) {
            // The new start carries coordinates only, with no time set.
            Location setLoc = new Location("default");
            setLoc.setLatitude(locations.get(1).getLatitude());
            setLoc.setLongitude(locations.get(1).getLongitude());

            distanceListener.onStartLocationChanged(setLoc);

            // 시작 위치의 두번째 위치의 거리(두번째 위치이동거리)를 이동거리에서 빼줌
            double avoidDistance = getDistance(locations.get(0), locations.get(1));
            totalDistance -= avoidDistance;

            // One point remains, so this check waits until a second point is stored again.
            locations.remove(0);
        }
    }


    private float getSpeed(double distance, long beforeTime, long currentTime) {
        Log.d(TAG, "PowerConnectedDistanceHelper getSpeed()");

        // Elapsed time is truncated to whole seconds, so 150 m over 2.9 s uses 2 s and gives 75
        // m/s. Under one second the divisor is 0, and the float division yields Infinity for a
        // positive distance, which add() rejects as not below MAX_SPEED.
        int tmpTime = (int) ((currentTime - beforeTime) / 1000);
        return (float) distance / tmpTime;
    }


    public int getTotalDistance() {
        Log.d(TAG, "PowerConnectedDistanceHelper getTotalDistance()");

        return totalDistance;
    }

    /**
     * e.g. 2350 m gives 2.35.
     */
    public double getTotalDistanceKM() {
        return totalDistance / 1000d;
    }

    /**
     * Returns the stored list itself, so changes the caller makes affect later calculations here.
     */
    public List<MyLocation> getLocations() {
        return locations;
    }


    /**
     * Great-circle distance in whole metres by the spherical law of cosines. The central angle in
     * degrees times 60 × 1.1515 gives statute miles, and times 1609.344 gives metres; e.g. two
     * points 0.001° of latitude apart on one meridian give 0.06909 miles, about 111.19 m, returned
     * as 111.
     */
    public int getDistance(double lat1, double lng1, double lat2, double lng2) {
        Log.d(TAG, "PowerConnectedDistanceHelper getDistance() 243");

        double theta, dist;
        theta = lng1 - lng2;
        dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);

        dist = dist * 60 * 1.1515;
        dist = dist * 1609.344;

        // Rounding can push the cosine just above 1 for identical or very close points, which
        // makes acos return NaN; that case reports 0.
        if (Double.isNaN(dist)) {
            return 0;
        }

        return (int) Math.round(dist);
    }


    /**
     * A null on either side counts as no distance.
     */
    public int getDistance(MyLocation beforeLocation, MyLocation currentLocation) {
        Log.d(TAG, "PowerConnectedDistanceHelper getDistance() 268");

        if (beforeLocation == null || currentLocation == null) {
            return 0;
        }

        return getDistance(beforeLocation.getLatitude(), beforeLocation.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude());
    }


    private double deg2rad(double deg) {
        Log.d(TAG, "PowerConnectedDistanceHelper deg2rad()");

        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        Log.d(TAG, "PowerConnectedDistanceHelper rad2deg()");

        return (rad * 180 / Math.PI);
    }

}
