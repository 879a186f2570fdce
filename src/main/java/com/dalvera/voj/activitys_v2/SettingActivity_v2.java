/*
 * Settings screen that, when created, starts the driving-log service if it is not running, shows
 * the auto-drive state and app version, and binds four switches and a purpose combo box to stored
 * preferences, sending an analytics action on each change. The notification switch does not store
 * its own state: it broadcasts create or remove requests, and it refuses changes while the stored
 * driving state is set or, when turning off, while Bluetooth auto-drive is enabled. Menu taps are
 * routed by view tag. Logout or unregistration broadcasts a touch action and ends the app. On
 * destroy, a notification is requested again if Bluetooth auto-drive is on but notifications are
 * disabled.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvera.voj.R;
import com.dalvera.voj.api.BluetoothApi;
import com.dalvera.voj.api.ComboBox;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.listener.OnComboBoxSelectedListener;
import com.dalvera.voj.manager.CartaxPowerManager;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.manager.UserAccountManager;
import com.dalvera.voj.preference.RegisterPreference;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.service.DrivingLogService_v2;
import com.dalvera.voj.type.Device;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.util.JUtil;
import com.dalvera.voj.widget.SwitchCompatFrameLayout;

public class SettingActivity_v2 extends BaseActivity_v2 {

    /**
     * Created in onCreate; its listener below only acts on logout and unregistration.
     */
    private UserAccountManager userAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_setting);

        GoogleAnalyticsManager_v2.sendScreen(getApplicationContext(), R.string.title_activity_setting);
        super.setDefaultActionBar(getString(R.string.title_activity_setting));

        // The service is started only when not already running. On Android 8.0 (API 26) and later
        // the platform requires startForegroundService, which obliges the service to call
        // startForeground soon after starting.
        if (!DrivingLogService_v2.isServiceRunning(getApplicationContext())) {
            Intent intent = new Intent(activity, DrivingLogService_v2.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }

        userAccountManager = new UserAccountManager(this);
        userAccountManager.setUserAccountListener(userAccountListener);

        // Either source enabling auto-drive shows "ON" in blue; otherwise the label keeps whatever
        // text the layout gives it.
        boolean isAutoDrive = BluetoothApi.isAutoDriveEnabled(this) || CartaxPowerManager.isAutoDriveEnabled(this);
        if (isAutoDrive) {
            TextView textViewAutoDrive = findViewById(R.id.textViewAutoDrive);
            textViewAutoDrive.setText("ON");
            textViewAutoDrive.setTextColor(Color.parseColor("#008EFF"));
        }

        TextView textViewVersion = findViewById(R.id.textViewVersion);
        Device device = JUtil.getDevice(this);
        // The version label is "V" followed by the device's version name, e.g. "V" + "2.1" gives
        // "V2.1".
        textViewVersion.setText("V"+device.getVersionName());

        SwitchCompatFrameLayout switchSaveMapPoint = findViewById(R.id.switchSaveMapPoint);
        // The stored value is applied before the listener is attached, so this initial setChecked
        // neither rewrites the preference nor sends an analytics action.
        switchSaveMapPoint.setChecked(RegisterPreference.isSaveMapPoint(this));
        switchSaveMapPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RegisterPreference.putSaveMapPoint(SettingActivity_v2.this, isChecked);
                if (isChecked) {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_setting, R.string.analytics_setting_action_save_map_point_on);
                } else {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_setting, R.string.analytics_setting_action_save_map_point_off);
                }
            }
        });

        SwitchCompatFrameLayout switchNotificationEnable = findViewById(R.id.switchNotificationEnable);
        // This preference is only read here and in onDestroy; the listener below never writes it,
        // only broadcasts requests.
        switchNotificationEnable.setChecked(RegisterPreference.isNotificationEnable(this));
        switchNotificationEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on while the driving state is stored shows a message, puts the switch
                // back to off and sends no broadcast.
                if (isChecked) {
                    boolean isDrivingState = RegisterPreference.isDrivingState(getApplicationContext());
                    if (isDrivingState) {
                        JAlertDialog.showMessage(activity, getString(R.string.message_can_not_notification_off_drivingstart));
                        buttonView.setChecked(false);
                    } else {
                        Intent intent = new Intent("com.dalvera.voj.v2.REQUEST_CREATE_NOTIFICATION");
                        sendBroadcast(intent);
                        GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_setting, R.string.analytics_setting_action_noti_on);
                    }
                } else {
                    // Only the Bluetooth auto-drive flag is checked here, unlike the label in
                    // onCreate, which also accepts the power-manager flag.
                    boolean isAutoDrive = BluetoothApi.isAutoDriveEnabled(activity);
                    if (isAutoDrive) {
                        JAlertDialog.showMessage(activity, getString(R.string.message_can_not_notification_off));
                        buttonView.setChecked(true);
                    } else {
                        // When auto-drive is off, the driving state is checked next; only when
                        // neither blocks does the remove request go out.
                        boolean isDrivingState = RegisterPreference.isDrivingState(getApplicationContext());
                        if (isDrivingState) {
                            JAlertDialog.showMessage(activity, getString(R.string.message_can_not_notification_off_drivingstart));
                            buttonView.setChecked(true);
                        } else {
                            Intent intent = new Intent("com.dalvera.voj.v2.REQUEST_REMOVE_NOTIFICATION");
                            sendBroadcast(intent);
                            GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_setting, R.string.analytics_setting_action_noti_off);
                        }
                    }
                }
            }
        });

        SwitchCompatFrameLayout switchEndPopupEnable = findViewById(R.id.switchEndPopupEnable);
        switchEndPopupEnable.setChecked(RegisterPreference.isDriveEndPopupEnable(this));
        switchEndPopupEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new value first, then records the matching on or off action.
                RegisterPreference.putDriveEndPopupEnable(activity, isChecked);
                if (isChecked) {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_setting, R.string.analytics_setting_action_end_popup_on);
                } else {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_setting, R.string.analytics_setting_action_end_popup_off);
                }
            }
        });

        SwitchCompatFrameLayout switchScreenOn = findViewById(R.id.switchScreenOn);
        switchScreenOn.setChecked(RegisterPreference.isScreenOn(this));
        switchScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RegisterPreference.putScreenOn(SettingActivity_v2.this, isChecked);
                if (isChecked) {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_setting, R.string.analytics_setting_action_screen_on);
                } else {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_setting, R.string.analytics_setting_action_screen_off);
                }
            }
        });

        TextView textViewPurpose = findViewById(R.id.textViewPurpose);
        // Each add pairs a code with a display label; onSelected receives both, and only the code
        // is persisted as the default purpose.
        ComboBox combo = new ComboBox(this, textViewPurpose, null);
        combo.add("e", getString(R.string.purpose_e));
        combo.add("a", getString(R.string.purpose_a));
        combo.add("g", getString(R.string.purpose_g));
        combo.add("", getString(R.string.purpose_x));
        combo.choice(RegisterPreference_v2.getDefaultPurpose(getApplicationContext()));
        combo.setOnComboBoxSelectedListener(new OnComboBoxSelectedListener() {
            @Override
            public void onSelected(int position, String code, String value) {
                RegisterPreference_v2.putDefaultPurpose(getApplicationContext(), code);
                // The analytics label is the default-purpose string, " : ", then the chosen
                // display label, sent under the setting screen title.
                String label = getString(R.string.analytics_default_purpose) + " : " + value;
                GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting), label);
            }
        });
    }

    /**
     * Routes by the tapped view's tag: "auto" opens the auto-drive settings and closes this
     * screen, "help" opens the guide page in an external viewer. Any other tag, including a
     * missing one (String.valueOf turns null into "null"), does nothing.
     */
    public void menuClick(View view) {
        String tag = String.valueOf(view.getTag());
        if ("auto".equals(tag)) {
            Intent intent = new Intent(activity, SettingAutoActivity_v2.class);
            startActivity(intent);
            finish();
        } else if ("help".equals(tag)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The address is whatever UrlDefine.host returns for the given base, with the guide
            // page path appended.
            intent.setData(Uri.parse(UrlDefine.host("http://www.drive-guide.example") + "/autoDriveGuide.html"));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // Nothing is refreshed on resume; switch and label states are set once in onCreate.
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button closes this screen; other items go to the default
            // handling.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The ID-check, registration and login callbacks are empty. Logout and unregistration both
     * broadcast the service touch action before ending the app.
     */
    UserAccountManager.UserAccountListener userAccountListener = new UserAccountManager.UserAccountListener() {
        @Override
        public void onIdCheck(boolean idcheck) {

        }

        @Override
        public void onRegisterd() {

        }

        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {
            Intent i = new Intent("com.dalvera.voj.v2.ACTION_ACTIVITY_SERVICE_TOUCH");
            sendBroadcast(i);
            finishApplication();
        }

        @Override
        public void onUnRegistered() {
            Intent i = new Intent("com.dalvera.voj.v2.ACTION_ACTIVITY_SERVICE_TOUCH");
            sendBroadcast(i);
            finishApplication();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after the base cleanup. If Bluetooth auto-drive is enabled while notifications are
        // disabled, a create request is broadcast on leaving this screen. The stored notification
        // preference itself is not changed here.
        boolean isAutoDrive = BluetoothApi.isAutoDriveEnabled(activity);
        if (isAutoDrive) {
            boolean isNotificationEnable = RegisterPreference.isNotificationEnable(activity);
            if (!isNotificationEnable) {
                Intent intent = new Intent("com.dalvera.voj.v2.REQUEST_CREATE_NOTIFICATION");
                sendBroadcast(intent);
            }
        }
    }
}
