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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Location> fixes = new ArrayList<>();
        LocationHelper helper = new LocationHelper(app, new LocationHelper.LocationListener() {
            public void onConnected() { }
            public void onLocationChanged(Location location) { fixes.add(location); }
            public void onAddressChanged(int requestCode, MyAddress address) { }
        });
        helper.startLocationUpdate();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fixes.size());
        assertEquals(37.5665, fixes.get(0).getLatitude(), 0);
        assertEquals(126.978, helper.getLastLocation().getLongitude(), 0);
    }
}
