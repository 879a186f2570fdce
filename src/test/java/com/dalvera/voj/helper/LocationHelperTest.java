/*
 * Checks that LocationHelper returns the device's last known GPS location and passes a simulated
 * GPS fix to its listener, using Robolectric's LocationManager shadow with fine location granted.
 */
package com.dalvera.voj.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dalvera.voj.type.MyAddress;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void gpsFixReachesTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted first, so the helper may read the location manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Location> fixes = new ArrayList<>();
        LocationHelper helper = new LocationHelper(app, new LocationHelper.LocationListener() {
            public void onConnected() { }
            public void onLocationChanged(Location location) { fixes.add(location); }
            public void onAddressChanged(int requestCode, MyAddress address) { }
        });
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // 아직 위치를 받지 못했으면 기기가 마지막으로 안 위치를 찾아 둔다
        Location known = new Location(LocationManager.GPS_PROVIDER);
        known.setLatitude(37.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
        // First call and idle let any result the helper posts to the main looper arrive before the
        // value is checked.
        helper.getLastLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(37.5, helper.getLastLocation().getLatitude(), 0);
        helper.startLocationUpdate();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one fix reached onLocationChanged, so simulateLocation delivered it once.
        assertEquals(1, fixes.size());
        assertEquals(37.5665, fixes.get(0).getLatitude(), 0);
        // The helper's last location now reports the simulated fix, not the earlier known one.
        assertEquals(126.978, helper.getLastLocation().getLongitude(), 0);
    }
}
