/*
 * Checks that settings screen choices survive an app restart, and that the auto-drive screen
 * stores a Bluetooth device and then a power mode, by opening screens and clicking views as a user
 * would. openSettings() builds the settings activity and, when the activity asks for
 * DrivingLogService_v2, also creates and starts that service. The started service is kept in the
 * field `service` so a test can destroy it to simulate a restart, and so tearDown can destroy
 * whatever is left. Tests read results back through the restored views, BluetoothApi and
 * CartaxPowerManager.
 */
package com.dalvera.voj.activitys_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvera.voj.R;
import com.dalvera.voj.api.BluetoothApi;
import com.dalvera.voj.manager.CartaxPowerManager;
import com.dalvera.voj.service.DrivingLogService_v2;
import com.dalvera.voj.widget.SwitchCompatFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import vojserver.VojServer;

/** 설정 화면 (J25) 과 자동 운행 설정 (J21, J22): 메인 메뉴가 여는 대로 열고 누른다. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by openSettings() when the settings activity requested the service; otherwise null.
     */
    private ServiceController<DrivingLogService_v2> service;

    @Before
    public void setUp() throws Exception {
        VojServer.shared();
        // 앱이 새로 뜬 상태: 앞 테스트가 띄운 서비스는 없다
        Robolectric.buildService(DrivingLogService_v2.class).create().destroy();
    }

    @After
    public void tearDown() {
        // Only a service that openSettings() started and the test did not already destroy is torn
        // down here.
        if (service != null) service.destroy();
    }

    /** 메인 메뉴의 설정: 앱이 띄우는 서비스도 Android 처럼 띄운다 */
    private ActivityController<SettingActivity_v2> openSettings() {
        // setup() drives the activity through create, start and resume, so any service request it
        // makes is already queued when the next line looks.
        ActivityController<SettingActivity_v2> settings = Robolectric.buildActivity(SettingActivity_v2.class, new Intent(app, SettingActivity_v2.class)).setup();
        // Returns null when the activity started no service, in which case no service is built and
        // `service` keeps its previous value.
        Intent started = shadowOf(app).getNextStartedService();
        // Runs onStartCommand with the intent the activity actually sent (flags 0, start id 1), as
        // Android would after startService.
        if (started != null) service = Robolectric.buildService(DrivingLogService_v2.class, started).create().startCommand(0, 1);
        // Runs work posted to the main looper during creation, so views show their final state
        // before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @Test
    public void settingsStayAfterRestart() {
        ActivityController<SettingActivity_v2> settings = openSettings();
        SettingActivity_v2 a = settings.get();
        // Each switch is clicked once, so the checks after the restart compare against one toggle
        // of the state the screen first showed.
        a.findViewById(R.id.switchSaveMapPoint).performClick();
        a.findViewById(R.id.switchNotificationEnable).performClick();
        a.findViewById(R.id.switchScreenOn).performClick();
        a.findViewById(R.id.textViewPurpose).performClick();
        AlertDialog purpose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list index 1 in the purpose dialog; the check after the restart expects that index
        // to be shown as R.string.purpose_a.
        shadowOf(purpose).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // 앱을 다시 띄운다
        settings.pause().stop().destroy();
        // The activity and service are both destroyed so the next openSettings() starts from
        // stored state only. `service` is nulled so tearDown does not destroy the same controller
        // twice.
        service.destroy();
        service = null;
        a = openSettings().get();
        // After the restart the save-map-point and notification switches are expected off and
        // screen-on expected on.
        assertFalse(((SwitchCompatFrameLayout) a.findViewById(R.id.switchSaveMapPoint)).isChecked());
        assertFalse(((SwitchCompatFrameLayout) a.findViewById(R.id.switchNotificationEnable)).isChecked());
        assertTrue(((SwitchCompatFrameLayout) a.findViewById(R.id.switchScreenOn)).isChecked());
        assertEquals(a.getString(R.string.purpose_a), ((TextView) a.findViewById(R.id.textViewPurpose)).getText().toString());
    }

    @Test
    public void autoDriveWithPairedDeviceThenPowerMode() {
        // Overlay drawing is reported as allowed before any screen opens.
        ShadowSettings.setCanDrawOverlays(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // One bonded device with a display name is the only entry the device list can offer, which
        // is why index 0 is chosen later.
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(car).setName("내 차");
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));

        SettingActivity_v2 settings = openSettings().get();
        // The auto-drive row is located by its view tag "auto" rather than by an id.
        settings.findViewById(android.R.id.content).findViewWithTag("auto").performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        SettingAutoActivity_v2 a = Robolectric.buildActivity(SettingAutoActivity_v2.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.switchBluetooth).performClick();
        // This dialog is the AppCompat AlertDialog, unlike the framework one cast in the restart
        // test.
        androidx.appcompat.app.AlertDialog choose = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(choose.getListView().getChildAt(0), 0, 0);
        // The framework constant is inherited from DialogInterface, so it identifies the same
        // positive button on the AppCompat dialog.
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothApi.isAutoDriveEnabled(app));
        assertTrue(BluetoothApi.isSensorDevice(app, car));

        a.findViewById(R.id.switchPower).performClick();
        a.findViewById(R.id.textViewPowerDelayTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker fragment is looked up by tag only after the idle above, because the fragment
        // transaction commits on the main looper.
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PerceptionTimePickerDialogFragment");
        ((NumberPicker) picker.getView().findViewById(R.id.numberPicker)).setValue(5);
        picker.getView().findViewById(R.id.buttonOk).performClick();
        // Turning on power mode is expected to switch Bluetooth auto-drive off, so only one mode
        // stays enabled.
        assertFalse(BluetoothApi.isAutoDriveEnabled(app));
        assertTrue(CartaxPowerManager.isAutoDriveEnabled(app));
        // Picker value 5 is expected to be stored and shown as 8 minutes, so the picker value is
        // not itself the minute count.
        assertEquals(8, CartaxPowerManager.getPowerPerceptionTime(app));
        assertEquals("8분", ((TextView) a.findViewById(R.id.textViewPowerDelayTime)).getText().toString());
        a.onBackPressed();
        // Back on the auto screen starts the settings activity again, which is rebuilt from that
        // intent to read the summary label.
        settings = Robolectric.buildActivity(SettingActivity_v2.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("ON", ((TextView) settings.findViewById(R.id.textViewAutoDrive)).getText().toString());
    }
}
