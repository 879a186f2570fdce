/*
 * Wraps the fused location client for high-accuracy updates every 10 s (5 s at the fastest),
 * caches the newest fix and passes it to a LocationListener. It also resolves coordinates to
 * Korean-language addresses, one request at a time. requestAddress queues a location with the
 * caller's request code. requestAddressHandler takes the head only while findingAddress is false,
 * copies it into getAddressLocation and getAddressRequestCode, and starts GetAddress, which can
 * hand over to GetAddressFromWeb. The thread that finishes posts a MyAddress to getAddressHandler,
 * which clears findingAddress and calls onAddressChanged with the stored code. Both handlers use
 * the no-argument Handler constructor, so the helper must be built on a thread with a Looper, and
 * their messages run on that thread.
 */
package com.dalvera.voj.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalvera.voj.R;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.dialog.GpsCheckActivity;
import com.dalvera.voj.type.MyAddress;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LocationHelper {


    public interface LocationListener {
        void onConnected();

        void onLocationChanged(Location location);
        void onAddressChanged(int requestCode, MyAddress address);
    }

    /**
     * Pairs a queued location with the caller's request code so that the reply can be matched to
     * its request.
     */
    class RequestLocation {
        Location location;
        int requestCode;

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    private static final long INTERVAL = 10 * 1000;
    private static final long FASTEST_INTERVAL = 5 * 1000;

    private Context context;
    private DBHelper_v2 dbHelper;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * The newest fix, from the update callback or from the one-off last-location fetch. It stays
     * null until either one delivers.
     */
    private Location lastLocation;

    private LocationRequest locationRequest;
    private LocationCallback mLocationCallback;
    private SettingsClient mSettingsClient;
    private LocationSettingsRequest mLocationSettingsRequest;


    /**
     * True from the moment a lookup thread starts until getAddressHandler receives its reply.
     * While it is true, queued requests wait.
     */
    private boolean findingAddress = false;
    private List<RequestLocation> requestAddressLocations;

    private LocationListener locationListener;
    /**
     * Shared with the lookup threads. It is written on the handler thread before a lookup starts,
     * read by GetAddress and GetAddressFromWeb, and not written again until the reply clears
     * findingAddress.
     */
    private Location getAddressLocation;
    private int getAddressRequestCode;

    /**
     * Becomes true only after requestLocationUpdates returns without a SecurityException.
     * disconnect uses it to skip removing updates that were never requested.
     */
    private boolean isLocationUpdate = false;

    public LocationHelper(Context context, LocationListener listener) {
        this.context = context;
        locationListener = listener;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation on the result gives the most recent fix of the batch. Earlier
                // fixes in the same batch are not passed on.
                lastLocation = locationResult.getLastLocation();
                locationListener.onLocationChanged(lastLocation);
            }
        };

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);

        requestAddressLocations = new ArrayList<>();
        dbHelper = new DBHelper_v2(context);
        // Must run after locationRequest is configured, because the settings request is built
        // around it.
        buildLocationSettingsRequest();
    }


    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
    }

    public void stopLocationUpdate() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        isLocationUpdate = false;
    }

    public void disconnect() {
        if (isLocationUpdate) {
            stopLocationUpdate();
        }
    }

    @SuppressLint("MissingPermission")
    public void startLocationUpdate() {
        try {
            // Passing the calling thread's Looper makes the callback run on that thread.
            mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
            isLocationUpdate = true;
        } catch (SecurityException e) {
            // Without permission the request is only logged, and isLocationUpdate stays false.
            Log.e("sin", e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        // onConnected fires on every call, before the cached fix is returned.
        locationListener.onConnected();
        if (lastLocation == null) {
            try {
                // The fetch is asynchronous and its result only fills lastLocation. This call
                // therefore still returns null, and a later call returns the fetched fix.
                mFusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            lastLocation = task.getResult();
                        } else {
                            Log.e("sin", "Failed to get location.");
                        }
                    }
                });
            } catch (SecurityException unlikely) {
                Log.e("sin", "Lost location permission." + unlikely);
            }
        }
        return lastLocation;



    }

    /**
     * Requests are served in arrival order. The 1 ms message starts draining the queue on the
     * handler's thread.
     */
    public void requestAddress(int requestCode, Location location) {
        RequestLocation l = new RequestLocation();
        l.setRequestCode(requestCode);
        l.setLocation(location);
        requestAddressLocations.add(l);
        requestAddressHandler.sendEmptyMessageDelayed(0, 1);
    }

    private Handler requestAddressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message starts at most one lookup, and only when none is running. If items
            // remain, it re-posts itself every second, so waiting requests are polled until a
            // reply clears findingAddress. Every requestAddress call posts its own message, so
            // several polls can be pending at once, and the findingAddress check keeps their
            // lookups from overlapping.
            if (requestAddressLocations.size() > 0) {
                if (!findingAddress) {
                    getAddressLocation = requestAddressLocations.get(0).getLocation();
                    getAddressRequestCode = requestAddressLocations.get(0).getRequestCode();
                    findingAddress = true;
                    new GetAddress().start();
                    // The head is removed only after its values are copied, because the lookup
                    // threads read the location from the shared field rather than from the queue.
                    requestAddressLocations.remove(0);
                }
                if (requestAddressLocations.size() > 0) {
                    requestAddressHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    /**
     * Geocodes on a worker thread with a Korean locale and takes one result. If the result is
     * empty or the lookup throws, GetAddressFromWeb takes over and sends the reply instead.
     */
    class GetAddress extends Thread {

        @Override
        public void run() {
            Geocoder geocoder = new Geocoder(context, Locale.KOREAN);
            MyAddress address = null;
            // If getAddressLocation is null, no lookup is made. The web thread then also finds it
            // null and replies with the No Address placeholder.
            if (getAddressLocation != null) {
                List<Address> list = null;

                try {
                    list = geocoder.getFromLocation(getAddressLocation.getLatitude(), getAddressLocation.getLongitude(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Address myAddress = null;
                if (list != null && list.size() > 0) {
                    myAddress = list.get(0);
                }

                if (myAddress != null) {
                    address = new MyAddress();
                    String country = myAddress.getCountryName();
                    String sido = myAddress.getAdminArea();
                    String gugun = myAddress.getLocality();
                    String donglee = myAddress.getSubAdminArea();
                    String detail = myAddress.getSubThoroughfare();
                    // Example: admin area A, locality B, sub-admin area C and no sub-thoroughfare
                    // give "A B C". A non-empty sub-thoroughfare is appended after one more space.
                    String full_address = sido + " " + gugun + " " + donglee + (TextUtils.isEmpty(detail) ? "" : " " + detail);
                    double latitude = myAddress.getLatitude();
                    double longitude = myAddress.getLongitude();

                    // If any of the three parts is missing, the first address line is split on
                    // spaces instead. Token 0 becomes the country, tokens 1 to 4 fill sido, gugun,
                    // dongLee and detail, and the full address is every token after the first,
                    // joined by single spaces. Example: "K S G D 12 3" gives country K, sido S,
                    // gugun G, dongLee D, detail 12 and full address "S G D 12 3".
                    if (TextUtils.isEmpty(sido) || TextUtils.isEmpty(gugun) || TextUtils.isEmpty(donglee)) {
                        String addressText = myAddress.getAddressLine(0);
                        // If the first address line is also empty, address keeps only the
                        // coordinates set below. Because it is non-null, it is sent as it is and
                        // the web lookup is not tried.
                        if (!TextUtils.isEmpty(addressText)) {
                            String[] arr = addressText.split(" ");
                            address.setFullAddress(addressText);
                            if (arr.length > 0) {
                                address.setCountry(arr[0]);
                            }
                            if (arr.length > 1) {
                                address.setSido(arr[1]);
                            }
                            if (arr.length > 2) {
                                address.setGugun(arr[2]);
                            }
                            if (arr.length > 3) {
                                address.setDongLee(arr[3]);
                            }
                            if (arr.length > 4) {
                                address.setDetail(arr[4]);
                            }

                            String full = "";
                            for (int i = 1, m = arr.length; i < m; i++) {
                                full += arr[i] + " ";
                            }
                            address.setFullAddress(full.trim());
                        }
                    } else {
                        address.setCountry(country);
                        address.setSido(sido);
                        address.setGugun(gugun);
                        address.setDongLee(donglee);
                        address.setDetail(detail);
                        address.setFullAddress(full_address);
                    }
                    // These coordinates come from the geocoder's result, not from the requested
                    // location.
                    address.setLatitude(latitude);
                    address.setLongitude(longitude);
                }
            }
            if (address == null) {
                new GetAddressFromWeb().start();
            } else {
                address.setBlank(false);
                android.os.Message m = getAddressHandler.obtainMessage(0, address);
                getAddressHandler.sendMessage(m);
            }
        }
    }

    class GetAddressFromWeb extends Thread {
        @Override
        public void run() {
            MyAddress address = null;
            if (getAddressLocation != null) {

                InputStream in = null;
                try {
                    // Asks the Google Geocoding XML endpoint, in Korean, for the requested
                    // coordinates. The host part comes from UrlDefine.host.
                    String url = UrlDefine.host("https://maps.googleapis.com") + "/maps/api/geocode/xml?latlng=" + getAddressLocation.getLatitude() + "," + getAddressLocation.getLongitude() + "&sensor=true&language=KO";
                    URL o = new URL(url);
                    XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser mparser = xmlFactoryObject.newPullParser();
                    in = o.openStream();
                    mparser.setInput(in, null);
                    int event = mparser.getEventType();
                    String formatedaddress = null;
                    // Advances to the first error_message or formatted_address start tag, or to
                    // the end of the document. Only a formatted_address found first is read, so an
                    // error reply or a reply without results leaves formatedaddress null.
                    while (!(event == XmlPullParser.START_TAG && mparser.getName().equals("error_message")) && !(event == XmlPullParser.START_TAG && mparser.getName().equals("formatted_address"))) {
                        event = mparser.next();
                        if (event == XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                    }
                    if (event == XmlPullParser.START_TAG && mparser.getName().equals("formatted_address")) {
                        formatedaddress = mparser.nextText();
                    }
                    if (!TextUtils.isEmpty(formatedaddress)) {
                        // Splits the text the same way as the address-line fallback in GetAddress:
                        // the first token is the country, up to four more fill the parts, and the
                        // full address starts from the second token.
                        String[] arr = formatedaddress.split(" ");
                        address = new MyAddress();
                        if (arr.length > 0) {
                            address.setCountry(arr[0]);
                        }
                        if (arr.length > 1) {
                            address.setSido(arr[1]);
                        }
                        if (arr.length > 2) {
                            address.setGugun(arr[2]);
                        }
                        if (arr.length > 3) {
                            address.setDongLee(arr[3]);
                        }
                        if (arr.length > 4) {
                            address.setDetail(arr[4]);
                        }

                        String full = "";
                        for (int i = 1, m = arr.length; i < m; i++) {
                            full += arr[i] + " ";
                        }
                        address.setFullAddress(full.trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }

            // The placeholder has No Address in every part, blank set to true and no coordinates.
            // A found address is marked non-blank and given the requested coordinates.
            if (address == null) {
                address = new MyAddress();
                address.setCountry("No Address");
                address.setSido("No Address");
                address.setGugun("No Address");
                address.setDongLee("No Address");
                address.setFullAddress("No Address");
                address.setBlank(true);
            } else {
                address.setBlank(false);
                address.setLatitude(getAddressLocation.getLatitude());
                address.setLongitude(getAddressLocation.getLongitude());
            }
            // Only this post, or the one in GetAddress, clears findingAddress. Until it arrives,
            // no queued request is started.
            android.os.Message m = getAddressHandler.obtainMessage(0, address);
            getAddressHandler.sendMessage(m);
        }
    }

    private Handler getAddressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyAddress address = (MyAddress) msg.obj;
            // findingAddress is cleared first, so the next poll of requestAddressHandler can start
            // the following request. The code passed on is the one stored when this lookup began.
            findingAddress = false;

            locationListener.onAddressChanged(getAddressRequestCode, address);
        }
    };

    /**
     * Launches GpsCheckActivity through a one-shot PendingIntent with request code 0. The intent
     * carries autoDrive, the distance, and drivingTime under the key purpose. A failed send is
     * only printed.
     */
    public static void showHighGpsDialog(Context context, boolean autoDrive, int totalDistance, String drivingTime) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, GpsCheckActivity.class);//GpsCheckActivity
        intent.putExtras(bundle);
        intent.putExtra("autoDrive", autoDrive);
        intent.putExtra("distance", totalDistance);
        intent.putExtra("purpose", drivingTime);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pi.send(); }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static boolean isNetworkProviderAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProvider is checked for null first, so isProviderEnabled is asked only about a
        // provider the device has.
        return locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGpsProviderAvailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getProvider(LocationManager.GPS_PROVIDER) != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void chkGpsService(final Activity activity) {
        // The prompt appears only when GPS is off and the activity is not finishing. OK opens the
        // system location settings screen, and NO just closes the dialog.
        if (!isGpsProviderAvailable(activity)) {
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getString(R.string.message_gps_setting_open))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                // GPS설정 화면으로 이동
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                return;
                            }
                        }).create().show();
            }
        }
    }

}
