/*
 * Checks location and external storage permissions, asks for any that are missing, and reports
 * back to the activity that started it. On create, if every required permission is already held,
 * it sets RESULT_OK with the extra permission_check set to true and finishes at once. Otherwise it
 * stays open until permission_check(View) runs, which requests the missing set. From Q on,
 * background location is added to fine and coarse location plus storage read and write. When the
 * request returns, granted or denied, onRequestPermissionsResult returns that same RESULT_OK
 * result and finishes. An empty result array leaves the screen open.
 */
package com.dalvera.voj.activitys_v2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dalvera.voj.R;
import com.dalvera.voj.preference.RegisterPreference_v2;

public class PermissionActivity_v2 extends AppCompatActivity {


    /**
     * Log tag shared by every log call in this class.
     */
    public static String TAG = "vojChangmin";

    /**
     * Passed to ActivityCompat.requestPermissions and matched in onRequestPermissionsResult.
     * Results carrying any other code are ignored.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_permission);

        // All permissions already held means there is nothing to show, so the screen returns its
        // result before the user sees it.
        if (checkPermissions()) {

            //초기 권한검사후 권한이 있으면
            Intent intent = getIntent();
            // getIntent() is the intent that launched this activity. The extra is added to it and
            // the same object is handed back as the result data.
            intent.putExtra("permission_check", true);
            setResult(Activity.RESULT_OK, intent);
            finish();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "PermissionActivity_v2 onResume");
    }

    /**
     * Reads all five permission states on every call. The SDK check below decides which ones must
     * be granted. Example: below Q, with fine, coarse, read and write granted but background
     * denied, the result is true, because background is not part of that test.
     */
    private boolean checkPermissions() {

        int permissionState_access_fine_location = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int permissionState_access_coarse_location = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        int permissionState_access_background_location = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        int permissionReadexternalstorage = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int permissionWriteexternalstorage = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            return permissionState_access_fine_location == PackageManager.PERMISSION_GRANTED &&
                    permissionState_access_coarse_location == PackageManager.PERMISSION_GRANTED &&
                    permissionState_access_background_location == PackageManager.PERMISSION_GRANTED &&
                    permissionReadexternalstorage == PackageManager.PERMISSION_GRANTED &&
                    permissionWriteexternalstorage == PackageManager.PERMISSION_GRANTED;
        }else{
            return permissionState_access_fine_location == PackageManager.PERMISSION_GRANTED &&
                    permissionState_access_coarse_location == PackageManager.PERMISSION_GRANTED &&
                    permissionReadexternalstorage == PackageManager.PERMISSION_GRANTED &&
                    permissionWriteexternalstorage == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Takes a View, the signature Android uses for click handlers. If the permissions are now all
     * held it returns the same RESULT_OK result as onCreate; otherwise it starts the request.
     */
    public void permission_check(View view){
        Log.d(TAG, "permission_check()");

        if(checkPermissions() == false){
            requestPermissions();
        }else{
            Intent intent = getIntent();
            intent.putExtra("permission_check", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Re-reads each permission as a boolean and logs it before deciding whether to ask.
     */
    private void requestPermissions() {
        boolean permissionAccessFineLocationApproved =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;

        boolean permissionAccessCoarseLocationApproved =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;

        boolean backgroundLocationPermissionApproved =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;

        boolean readStoragePermissionApproved =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;

        boolean writeStoragePermissionApproved =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED;

        Log.d(TAG, "permissionAccessFineLocationApproved : " + permissionAccessFineLocationApproved);
        Log.d(TAG, "permissionAccessCoarseLocationApproved : " + permissionAccessCoarseLocationApproved);
        Log.d(TAG, "backgroundLocationPermissionApproved : " + backgroundLocationPermissionApproved);
        Log.d(TAG, "readStoragePermissionApproved : " + readStoragePermissionApproved);
        Log.d(TAG, "writeStoragePermissionApproved : " + writeStoragePermissionApproved);

        boolean allPermissionsApproved = false;

        if(permissionAccessFineLocationApproved && permissionAccessCoarseLocationApproved && backgroundLocationPermissionApproved && readStoragePermissionApproved && writeStoragePermissionApproved){
            allPermissionsApproved = true;
        }

        // This path finishes and then starts the next screen. finish() only marks the activity to
        // close, so the startActivity calls after it still run. A stored user leads to
        // MainActivity_v2, and no stored user leads to IntroActivity_v2.
        if (allPermissionsApproved) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");

            finish();

            if(RegisterPreference_v2.getUser(getApplicationContext()) != null){
                Intent intent = new Intent(this, MainActivity_v2.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(this, IntroActivity_v2.class);
                startActivity(intent);
            }
        } else {
            Log.i(TAG, "Requesting permission");

            //권한 요청
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                // The array order fixes the indexes in grantResults. They are 0 fine location, 1
                // coarse location, 2 background location, 3 storage read and 4 storage write.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        },
                        REQUEST_PERMISSIONS_REQUEST_CODE);
            }else{
                // Without background location the order is 0 fine, 1 coarse, 2 storage read and 3
                // storage write.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        },
                        REQUEST_PERMISSIONS_REQUEST_CODE);
            }

        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Logs each returned grant value, index by index, before any other handling.
        for(int i = 0; i < grantResults.length; i++){
            Log.d(TAG, "grantResults["+i+"] = "+ grantResults[i]);
        }
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // Q is API 29, the same test as the branches above. That means the five-element
            // array was requested here, and indexes 0 to 4 exist.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                Log.d(TAG, "onRequestPermissionsResult REQUEST_PERMISSIONS_REQUEST_CODE");
                // With an empty array nothing is finished or returned, and the user can press the
                // button again.
                if (grantResults.length <= 0) {
                    Log.d(TAG, "onRequestPermissionsResult grantResults.length <= 0");
                } else {
                    // Both branches below set the same RESULT_OK result with permission_check
                    // true. The caller cannot tell a grant from a denial from this result and has
                    // to check the permissions itself.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[3] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onRequestPermissionsResultPackageManager.PERMISSION_GRANTED");
                        // Permission was granted.
                        Intent intent = getIntent();
                        intent.putExtra("permission_check", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = getIntent();
                        intent.putExtra("permission_check", true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }else{
                if (grantResults.length <= 0) {
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                    Log.i(TAG, "User interaction was cancelled.");
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.
                    Intent intent = getIntent();
                    intent.putExtra("permission_check", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = getIntent();
                    intent.putExtra("permission_check", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }
}
