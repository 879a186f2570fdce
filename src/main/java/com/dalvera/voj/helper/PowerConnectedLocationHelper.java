/*
 * Wraps the fused location provider and reverse geocoding. The constructor builds a high-accuracy
 * request whose callback caches the newest fix and forwards it to the listener, and
 * startLocationUpdate and stopLocationUpdate switch that delivery on and off. requestAddress
 * queues coordinates with a request code, and requestAddressHandler starts one lookup at a time on
 * a background thread. GetAddress tries the platform Geocoder and hands over to GetAddressFromWeb
 * when it gets nothing, and the result returns through getAddressHandler to onAddressChanged.
 * These handlers and threads share the in-flight request fields and the findingAddress flag.
 */
package com.dalvera.voj.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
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
import com.dalvera.voj.type.MyAddress;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PowerConnectedLocationHelper {
    private static String TAG = "vojChangmin";

    /**
     * Pending address lookups in arrival order; the head is taken only when no lookup is running.
     */
    private List<RequestLocation> requestAddressLocations;
    private FusedLocationProviderClient mFusedLocationClient;
    private SettingsClient mSettingsClient;
    private LocationCallback mLocationCallback;
    private LocationRequest locationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Newest fix, taken from the update callback or from the last-known-location fetch in
     * getLastLocation; null until either arrives.
     */
    private Location lastLocation;
    private PowerConnectedLocationListener locationListener;
    private Context context;
    /**
     * True from the start of a lookup until getAddressHandler receives its result, which keeps
     * lookups to one at a time.
     */
    private boolean findingAddress = false;
    /**
     * Set only after requestLocationUpdates returned without a SecurityException; disconnect uses
     * it to decide whether to remove updates.
     */
    private boolean isLocationUpdate = false;
    /**
     * The request being looked up. requestAddressHandler writes it, and the lookup threads and
     * getAddressHandler read it; it is not replaced while findingAddress is true.
     */
    private Location getAddressLocation;
    private int getAddressRequestCode;
    /**
     * Update intervals in milliseconds: 5 s normally and 2.5 s at the fastest.
     */
    private static final long INTERVAL = 1000 * 5;
    private static final long FASTEST_INTERVAL = (long) (1000 * 2.5);

    public interface PowerConnectedLocationListener {
        public void onConnected();

        public void onAddressChanged(int requestCode, MyAddress address);

        public void onLocationChanged(Location location);
    }

    /**
     * Queue entry that pairs coordinates with the caller's request code, which is handed back with
     * the address.
     */
    class RequestLocation {
        private Location location;
        private int requestCode;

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

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the helper. Each message starts a lookup for the queue head if none is running, then
     * polls again after 1 s while entries remain; e.g. with three requests queued, the first
     * starts at once and each later one starts on the first poll after the previous result
     * arrives.
     */
    private Handler requestAddressHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "PowerConnectedLocationHelper requestAddressHandler()");

            if (requestAddressLocations.size() > 0) {
                if (findingAddress == false) {
                    getAddressLocation = requestAddressLocations.get(0).getLocation();
                    getAddressRequestCode = requestAddressLocations.get(0).getRequestCode();
                    findingAddress = true;
                    new GetAddress().start();
                    // Removed after its fields are copied; the thread reads getAddressLocation,
                    // not the queue entry.
                    requestAddressLocations.remove(0);
                }
                // Each requestAddress call posts its own message, so several of these retry chains
                // can run side by side; all of them pass through the same idle test.
                if (requestAddressLocations.size() > 0) {
                    requestAddressHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    private Handler getAddressHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "PowerConnectedLocationHelper getAddressHandler()");

            MyAddress address = (MyAddress) msg.obj;
            // Cleared before the callback so the next poll can start the following request; the
            // request code is the one saved when this lookup began.
            findingAddress = false;
            locationListener.onAddressChanged(getAddressRequestCode, address);
        }
    };


    /**
     * First try: the platform Geocoder in Korean, first match only. Any exception or empty result
     * leaves address null and hands over to GetAddressFromWeb.
     */
    class GetAddress extends Thread {
        public void run() {
            // getFromLocation is a blocking call, which is why this runs on its own thread.
            Geocoder geoCoder = new Geocoder(context, Locale.KOREAN);
            MyAddress address = null;

            if (getAddressLocation != null) {
                List<Address> addresses = null;

                try {
                    addresses = geoCoder.getFromLocation(getAddressLocation.getLatitude(), getAddressLocation.getLongitude(), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Address value = null;
                if (addresses != null && addresses.size() > 0) {
                    value = addresses.get(0);
                }

                if (value != null) {
                    address = new MyAddress();
                    String countryName = value.getCountryName();

                    String l1Name = value.getAdminArea();
                    String l2Name = value.getLocality();
                    String l3Name = value.getSubAdminArea();
                    String l4Name = value.getSubThoroughfare();

                    // Joins admin area, locality and sub-admin area, plus the sub-thoroughfare
                    // when present; it is used only when the first three are all non-empty.
                    String fullAddress = l1Name + " " + l2Name + " " + l3Name + (TextUtils.isEmpty(l4Name) ? "" : " " + l4Name);

                    double lat = value.getLatitude();
                    double lon = value.getLongitude();

                    if (!(TextUtils.isEmpty(l1Name) || TextUtils.isEmpty(l2Name) || TextUtils.isEmpty(l3Name))) {
                        address.setCountry(countryName);
                        address.setSido(l1Name);
                        address.setGugun(l2Name);
                        address.setDongLee(l3Name);
                        address.setDetail(l4Name);
                        address.setFullAddress(fullAddress);
                    } else {
                        // Fallback that splits the first address line on spaces. The first word
                        // goes to country, the next four to sido, gugun, dongLee and detail, and
                        // the full address is every word but the first; e.g. "A B C D" gives
                        // country A, sido B, gugun C, dongLee D and full address "B C D".
                        String buf = value.getAddressLine(0);
                        String[] newaddrs = null;
                        // With an empty address line the result keeps only coordinates and is
                        // still delivered as non-blank. GetAddressFromWeb is not tried.
                        if (!TextUtils.isEmpty(buf)) {
                            newaddrs = buf.split(" ");

                            // Overwritten below by the line without its first word.
                            address.setFullAddress(buf);

                            String fullAddress2 = "";
                            if (newaddrs.length > 0)
                                address.setCountry(newaddrs[0]);
                            if (newaddrs.length > 1)
                                address.setSido(newaddrs[1]);
                            if (newaddrs.length > 2)
                                address.setGugun(newaddrs[2]);
                            if (newaddrs.length > 3)
                                address.setDongLee(newaddrs[3]);
                            if (newaddrs.length > 4)
                                address.setDetail(newaddrs[4]);

                            for (int i = 1; i < newaddrs.length; i++) {
                                fullAddress2 = fullAddress2 + newaddrs[i] + " ";
                            }
                            address.setFullAddress(fullAddress2.trim());
                        }
                    }

                    // These coordinates come from the geocoder's match, not from the requested
                    // point.
                    address.setLatitude(lat);
                    address.setLongitude(lon);

                }
            }

            // Only a null result falls through to the web lookup; this thread then ends without
            // posting, and the web thread posts instead.
            if (address == null) {
                new GetAddressFromWeb().start();
            } else {
                address.setBlank(false);
                Message msg = getAddressHandler.obtainMessage(0, address);
                getAddressHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Second try, which requests the geocoding web service's XML for the coordinates and takes the
     * first formatted_address. An exception, an error_message element or no usable address yields
     * a placeholder marked blank, so getAddressHandler still receives an address object on
     * failure.
     */
    class GetAddressFromWeb extends Thread {
        public void run() {
            MyAddress address = null;

            if (getAddressLocation != null) {
                InputStream in = null;
                try {
                    StringBuilder strReq = new StringBuilder(UrlDefine.host("https://maps.googleapis.com") + "/maps/api/geocode/xml?latlng=");
                    strReq.append(getAddressLocation.getLatitude());
                    strReq.append(",");
                    strReq.append(getAddressLocation.getLongitude());
                    strReq.append("&sensor=true&language=KO");

                    URL url = new URL(strReq.toString());

                    XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = parserCreator.newPullParser();
                    in = url.openStream();
                    parser.setInput(in, null);

                    String tag;
                    String addr = null;
                    // Scans the events until the first formatted_address: its text ends the
                    // switch, and the addr check below then leaves the loop. An error_message
                    // leaves the loop at once through the label.
                    int parserEvent = parser.getEventType();
                    // error_message 를 만나면 주소 없이 파싱 종료
                    parse:
                    while (parserEvent != XmlPullParser.END_DOCUMENT) {
                        switch (parserEvent) {
                            case XmlPullParser.START_TAG:
                                tag = parser.getName();
                                if (tag.equals("error_message")) {
                                    addr = null;
                                    break parse;
                                } else if (tag.compareTo("formatted_address") == 0) {
                                    // nextText() reads the element's text; an empty text still
                                    // stops the scan but produces no address.
                                    addr = parser.nextText();
                                    break;
                                }
                                break;
                        }
                        if (addr != null)
                            break;
                        parserEvent = parser.next();
                    }
                    String newaddrs[] = null;
                    if (!(TextUtils.isEmpty(addr))) {
                        // Same word split as the Geocoder fallback: the first word is the country,
                        // the next four fill the sub-fields, and the full address leaves out the
                        // first word.
                        newaddrs = addr.split(" ");

                        address = new MyAddress();
                        if (newaddrs.length > 0)
                            address.setCountry(newaddrs[0]);
                        if (newaddrs.length > 1)
                            address.setSido(newaddrs[1]);
                        if (newaddrs.length > 2)
                            address.setGugun(newaddrs[2]);
                        if (newaddrs.length > 3)
                            address.setDongLee(newaddrs[3]);
                        if (newaddrs.length > 4)
                            address.setDetail(newaddrs[4]);

                        String fullAddress = "";
                        for (int i = 1; i < newaddrs.length; i++) {
                            fullAddress = fullAddress + newaddrs[i] + " ";
                        }
                        address.setFullAddress(fullAddress.trim());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The response stream is closed whether parsing succeeded or threw.
                    try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
                }
            }

            if (address == null) {
                // Placeholder text in every named field, with no coordinates set and the blank
                // flag raised, so callers can tell it from a real address.
                address = new MyAddress();
                address.setCountry("No Address");
                address.setSido("No Address");
                address.setGugun("No Address");
                address.setDongLee("No Address");
                address.setFullAddress("No Address");
                address.setBlank(true);
            } else {
                address.setBlank(false);
                // A found address carries the requested coordinates, unlike the Geocoder path,
                // which uses its match's coordinates.
                address.setLatitude(getAddressLocation.getLatitude());
                address.setLongitude(getAddressLocation.getLongitude());
            }

            // Both outcomes are posted, which is what lets getAddressHandler clear findingAddress.
            Message msg = getAddressHandler.obtainMessage(0, address);
            getAddressHandler.sendMessage(msg);
        }
    }

    public PowerConnectedLocationHelper(Context context, PowerConnectedLocationListener locationListener) {

        Log.d(TAG, "PowerConnectedLocationHelper rad2deg()");

        this.context = context;
        this.locationListener  = locationListener;

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);

        // Only the newest location of each delivered batch is cached and forwarded.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.d(TAG, "PowerConnectedLocationHelper onLocationResult()");
                super.onLocationResult(locationResult);

                lastLocation = locationResult.getLastLocation();
                locationListener.onLocationChanged(lastLocation);
            }
        };
        // High accuracy, with updates about every 5 s and none delivered faster than every 2.5 s.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);

        requestAddressLocations = new ArrayList<RequestLocation>();

        buildLocationSettingsRequest();
    }

    private void buildLocationSettingsRequest() {
        Log.d(TAG, "PowerConnectedLocationHelper buildLocationSettingsRequest()");

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
    }

    public void stopLocationUpdate() {
        Log.d(TAG, "PowerConnectedLocationHelper stopLocationUpdate()");

        // Removes the callback registered in startLocationUpdate; the cached lastLocation is kept.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        isLocationUpdate = false;
    }

    /**
     * Stops updates only when they were started successfully.
     */
    public void disconnect() {
        if (isLocationUpdate)
            stopLocationUpdate();
    }

    /**
     * Callbacks run on the calling thread's looper. Without location permission the
     * SecurityException is logged and isLocationUpdate stays false.
     */
    public void startLocationUpdate() {
        Log.d(TAG, "PowerConnectedLocationHelper startLocationUpdate()");

        try {
            mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
            isLocationUpdate = true;
        } catch (SecurityException e) {
            Log.e("sin", e.getMessage());
        }
    }

    public Location getLastLocation() {
        Log.d(TAG, "PowerConnectedLocationHelper getLastLocation()");

        // onConnected fires on every call. The cached value is returned at once. Before any update
        // arrives this returns null, and the asynchronous fetch of the last known location fills
        // the cache for later calls.
        locationListener.onConnected();
        if (lastLocation == null) {
            try {
                mFusedLocationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {
                                // A null result, meaning no location is known yet, is handled like
                                // a failure and leaves the cache unchanged.
                                if (task.isSuccessful() && task.getResult() != null) {
                                    lastLocation = task.getResult();
                                } else {
                                    Log.e("sin", "Failed to get location.");
                                }
                            }
                        });
            } catch (SecurityException e) {
                Log.e("sin", "Lost location permission." + e);
            }
        }

        return lastLocation;
    }

    /**
     * Queues the request and posts a poll after 1 ms. The address arrives later, in queue order,
     * through onAddressChanged with this request code.
     */
    public void requestAddress(int requestCode, Location location) {
        Log.d(TAG, "PowerConnectedLocationHelper requestAddress()");

        RequestLocation rl = new RequestLocation();
        rl.setRequestCode(requestCode);
        rl.setLocation(location);
        requestAddressLocations.add(rl);

        requestAddressHandler.sendEmptyMessageDelayed(0, 1);
    }

    /**
     * True only when the network provider exists and is enabled.
     */
    public static boolean isNetworkProviderAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.getProvider(LocationManager.NETWORK_PROVIDER) != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static boolean isGpsProviderAvailable(Context context) {
        Log.d(TAG, "PowerConnectedLocationHelper isGpsProviderAvailable()");

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.getProvider(LocationManager.GPS_PROVIDER) != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Shows a dialog only when the GPS provider is missing or disabled and the activity is not
     * finishing; OK opens the system location-source settings screen.
     */
    public static void chkGpsService(final Activity activity) {
        Log.d(TAG, "PowerConnectedLocationHelper chkGpsService()");

        if (!isGpsProviderAvailable(activity)) {
            if (!activity.isFinishing()) {
                AlertDialog.Builder gps_alert = new AlertDialog.Builder(activity);
                gps_alert.setMessage(activity.getString(R.string.message_gps_setting_open)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //GPS 설정 화면을 띄움
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivity(intent);
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //취소해도 그냥 둠
                    }
                }).create().show();
            }
        }
    }
}
