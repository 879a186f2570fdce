/*
 * Shows a list of recorded locations, passed in as a JSON extra, as markers on a Google map and
 * centres the camera on the last one. onCreate parses the list and requests the map, and once the
 * map is ready the markers are drawn and the camera is moved. Markers are thinned by zoom. The
 * integer zoom held in registZoom sets a minimum gap, and any point closer than that to the last
 * full marker gets a blank icon. The markers are redrawn whenever the integer zoom changes.
 */
package com.dalvera.voj.activitys_v2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvera.voj.R;
import com.dalvera.voj.helper.DistanceHelper;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.type.MyLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapsActivity_v2 extends BaseActivity_v2 implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Null when the extra is missing or empty; addMarkers then draws nothing and moveCamera uses
     * the fallback coordinates.
     */
    private List<MyLocation> locations;
    /**
     * Integer zoom the current markers were drawn for; each camera change is compared against it
     * to decide whether to redraw.
     */
    private int registZoom;
    public static final int DEFAULT_ZOOM_LEVEL = 14;
    /**
     * Base gap that getMarkerDistance halves zoomLevel + 1 times; its unit is whatever
     * DistanceHelper.getDistance returns.
     */
    public static final int STANDARD_ZOOM_DIST = 5022000;
    private DistanceHelper distanceHelper;
    /**
     * Last location that got a full marker icon; it is the reference point for the distance test
     * and is reset on each redraw.
     */
    private MyLocation prevLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_maps);
        GoogleAnalyticsManager_v2.sendScreen(getApplicationContext(), R.string.title_activity_maps);
        super.setDefaultActionBar(getString(R.string.title_activity_maps));

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        String json = getIntent().getStringExtra("locationsJson");
        if(!TextUtils.isEmpty(json)) {
            // Gson needs the TypeToken to keep the MyLocation element type; an empty JSON array
            // gives an empty list, not null.
            this.locations = new Gson().fromJson(json, new TypeToken<ArrayList<MyLocation>>(){}.getType());
        }
        // Only getDistance is used here, so the helper is built without constructor arguments.
        distanceHelper = new DistanceHelper(null, null);
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Here the markers are added, the zoom listener is set and the camera is moved.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // From Android M the location permission is checked at run time, so the my-location layer
        // is enabled only if it was granted; older versions grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }
        }  else {
            //퍼미션창이 필요 없음.
            mMap.setMyLocationEnabled(true);
        }


        // Set to the same zoom moveCamera uses, so the camera change fired by that move sees no
        // integer zoom change and does not redraw the markers a second time.
        registZoom = DEFAULT_ZOOM_LEVEL;
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // The cast truncates, so zooming from 14.2 to 14.9 stays at level 14 and causes no
                // redraw.
                int newZoom = (int)cameraPosition.zoom;

                if(registZoom != newZoom) {
                    registZoom = newZoom;
                    addMarkers();
                }
            }
        });

        addMarkers();
        moveCamera();
    }

    /**
     * Repeated integer halving equals dividing by 2 to the power zoomLevel + 1, rounded down; for
     * zoom 14 that is 5022000 / 32768 = 153. A negative zoom returns the base value, and zoom 22
     * or more returns 0, so every point then passes the distance test.
     */
    public int getMarkerDistance(int zoomLevel) {
        int standardDist = STANDARD_ZOOM_DIST;
        // halve the standard distance zoomLevel + 1 times
        for ( int i=0; i<=zoomLevel; i++ )
            standardDist /= 2;
        return standardDist;
    }


    private void addMarkers() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREAN);

        int minimumDist = getMarkerDistance(registZoom);

        if(this.locations != null) {
            // Each zoom change redraws the whole list, so old markers are removed first.
            mMap.clear();
            prevLocation = null;

            int maxIndex = this.locations.size();
            for (int i=0; i<maxIndex; i++) {
                LatLng myLatLng = new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude());
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(myLatLng);
                markerOption.title(format.format(this.locations.get(i).getTime()));
                // The first point always gets a full icon and becomes the reference.
                if (prevLocation == null) {
                    prevLocation = this.locations.get(i);
                    markerOption.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_map_marker));
                } else {
                    double distance = distanceHelper.getDistance(prevLocation, this.locations.get(i));
                    // A point at least minimumDist from the last full marker gets a full icon and
                    // becomes the new reference; nearer points are still added, but with the blank
                    // icon.
                    if(distance >= minimumDist) {
                        markerOption.icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_map_marker));
                        prevLocation = locations.get(i);
                    } else {
                        markerOption.icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_map_marker_blank));
                    }
                }
                // The last point always gets a full icon, whatever the distance test chose.
                if (maxIndex == (i+1)) {
                    markerOption.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_map_marker));
                }
                mMap.addMarker(markerOption);
            }
        }
    }

    private void moveCamera() {
        CameraUpdate cuLatLng = null;
        if(this.locations != null && this.locations.size() > 0) {
            MyLocation location = locations.get(locations.size() - 1);
            cuLatLng = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_ZOOM_LEVEL);
            mMap.moveCamera(cuLatLng);
        } else {
            // Fallback centre used when there are no locations to show.
            cuLatLng = CameraUpdateFactory.newLatLngZoom(new LatLng(37.2395554, 131.8663786), DEFAULT_ZOOM_LEVEL);
            mMap.moveCamera(cuLatLng);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's home arrow closes the screen.
        if(itemId == android.R.id.home ) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
