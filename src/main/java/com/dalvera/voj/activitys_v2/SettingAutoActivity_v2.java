/*
 * A settings screen for automatic driving options, offering two modes chosen by switches: one
 * Bluetooth-based and one power-based (shown only when the power mode is on). On Android M and
 * later it first asks for permission to draw over other apps, and it sends the user back to
 * SettingActivity_v2 if they decline or return without it. onCreate calls setLayout before
 * attaching the power time and power speed click handlers, because setLayout binds those layouts.
 * The three picker dialogs report back through listener callbacks, which store the value and then
 * re-read it to refresh the matching label.
 */
package com.dalvera.voj.activitys_v2;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;
import com.dalvera.voj.api.BluetoothApi;
import com.dalvera.voj.dialog.PerceptionSpeedPickerDialogFragment;
import com.dalvera.voj.dialog.PerceptionTimePickerDialogFragment;
import com.dalvera.voj.dialog.TimePickerDialogFragment;
import com.dalvera.voj.manager.CartaxPowerManager;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.widget.SwitchCompatFrameLayout;

/**
 * The three listener interfaces are how the picker dialogs opened from this screen return the
 * chosen value: onTimeSet, onPerceptionTimeSet and onPerceptionSpeedSet.
 */
public class SettingAutoActivity_v2 extends BaseActivity_v2 implements TimePickerDialogFragment.TimePickerDialogFragmentListener,
        PerceptionTimePickerDialogFragment.PerceptionTimePickerDialogFragmentListener, PerceptionSpeedPickerDialogFragment.PerceptionSpeedPickerDialogFragmentListener {

    /**
     * Label for the stop delay; setTimeText fills it from the stored minutes and seconds.
     */
    private TextView textViewStopDelayTime = null;
    private FrameLayout layoutDelayTime = null;

    private TextView textViewPowerDelayTime = null;
    private FrameLayout layoutPowerTime = null;

    private TextView textViewPowerSpeed = null;
    private FrameLayout layoutPowerSpeed = null;

    /**
     * These two views are shown and hidden together with the power time and power speed rows, in
     * both the mode switch listeners and the initial state block in setLayout.
     */
    private View viewPowerDelayTime = null;
    private View viewPowerDelaySpeed = null;

    /**
     * Container for the per-mode detail options; it is visible only while one of the two modes is
     * on.
     */
    private LinearLayout linearDetail = null;

    private View viewBluetoothNoBroken = null;
    /**
     * This is bound in setLayout to the same view that switchNoBroken in onCreate looks up by
     * R.id.switchBluetoothNoBroken.
     */
    private SwitchCompatFrameLayout switchBluetoothNoBroken = null;
    private SwitchCompatFrameLayout switchBluetooth = null;
    private SwitchCompatFrameLayout switchPower = null;

    /**
     * Created in setLayout and given onDeviceChoiceListener; the Bluetooth mode switch turns it on
     * and off through setEnabled.
     */
    private BluetoothApi bluetoothApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_v2_setting_auto);

        GoogleAnalyticsManager_v2.sendScreen(getApplicationContext(), R.string.title_activity_setting_auto);
        super.setDefaultActionBar(getString(R.string.title_activity_setting_auto));

        // Settings.canDrawOverlays exists only from API 23, so older devices skip the overlay
        // prompt entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle( getString(R.string.rationale_title) );
                builder.setMessage( getString(R.string.overlay_message) );
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        // Request code 333 is matched in onActivityResult, which rechecks the
                        // permission after the system settings screen returns.
                        startActivityForResult(intent, 333);
                    }
                });
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(activity, SettingActivity_v2.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(activity, "[설정] -> [애플리케이션] 에서 변경 할 수 있습니다.", Toast.LENGTH_SHORT).show();
                    }
                });
                // With cancel disabled, back presses and outside touches cannot close the prompt,
                // so the user must choose one of the two buttons.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                // Dialog buttons exist only once the dialog is shown, so their colours are set in
                // the show callback rather than before show().
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        btnPositive.setTextColor(Color.parseColor("#0190ff"));
                        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        btnNegative.setTextColor(Color.parseColor("#d0021b"));
                    }
                });
                // show() does not block, so onCreate goes on building the settings screen
                // underneath the prompt.
                dialog.show();
            }
        }

        // This must run before the handlers at 202 and 220, which use layoutPowerTime and
        // layoutPowerSpeed; those fields are still null until setLayout binds them.
        setLayout();

        SwitchCompatFrameLayout switchAlert = findViewById(R.id.switchAlert);
        // Each switch is set from its stored value before its listener is attached, so filling in
        // the screen neither writes the value back nor sends an analytics event.
        switchAlert.setChecked(BluetoothApi.isAlert(activity));
        switchAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BluetoothApi.putAlert(activity, isChecked);

                if (isChecked) {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting_auto), getString(R.string.analytics_auto_alert) + "ON");
                } else {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting_auto), getString(R.string.analytics_auto_alert) + "OFF");
                }
            }
        });

        SwitchCompatFrameLayout switchScreenOn = findViewById(R.id.switchScreenOn);
        switchScreenOn.setChecked(BluetoothApi.isEventScreenOn(activity));
        switchScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BluetoothApi.putEventScreenOn(activity, isChecked);

                if (isChecked) {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting_auto), getString(R.string.analytics_auto_screen_on) + "ON");
                } else {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting_auto), getString(R.string.analytics_auto_screen_on) + "OFF");
                }
            }
        });

        SwitchCompatFrameLayout switchRunApp = findViewById(R.id.switchRunApp);
        switchRunApp.setChecked(BluetoothApi.isEventRunApp(activity));
        switchRunApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the other switches, this one only stores the flag and sends no analytics
                // event.
                BluetoothApi.putEventRunApp(activity, isChecked);
            }
        });

        SwitchCompatFrameLayout switchNotSaveShortDistance = findViewById(R.id.switchNotSaveShortDistance);
        switchNotSaveShortDistance.setChecked(BluetoothApi.isNotSaveShortDistance(activity));
        switchNotSaveShortDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BluetoothApi.putNotSaveShortDistance(activity, isChecked);

                if (isChecked) {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting_auto), getString(R.string.analytics_auto_short_not_save) + "ON");
                } else {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting_auto), getString(R.string.analytics_auto_short_not_save) + "OFF");
                }
            }
        });

        // This listener persists the flag; setLayout and the mode switch listeners only control
        // whether the switch is visible.
        SwitchCompatFrameLayout switchNoBroken = findViewById(R.id.switchBluetoothNoBroken);
        switchNoBroken.setChecked(BluetoothApi.isNoBroken(activity));
        switchNoBroken.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BluetoothApi.putNoBroken(activity, isChecked);

                if (isChecked) {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting_auto), getString(R.string.analytics_auto_none_block) + "ON");
                } else {
                    GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting_auto), getString(R.string.analytics_auto_none_block) + "OFF");
                }
            }
        });

        layoutDelayTime = findViewById(R.id.layoutDelayTime);
        textViewStopDelayTime = findViewById(R.id.textViewStopDelayTime);
        // setTimeText also sends an analytics action, so one is sent each time this screen opens,
        // not only when the delay changes.
        setTimeText();

        layoutDelayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the row and its label open the picker with the stored minute and second, so
                // the dialog starts at the current value; the result comes back in onTimeSet.
                int minute = BluetoothApi.getStopDelayTimeMinute(getApplicationContext());
                int second = BluetoothApi.getStopDelayTimeSecond(getApplicationContext());
                TimePickerDialogFragment.showDialog((FragmentActivity) activity, minute, second);
            }
        });
        textViewStopDelayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int minute = BluetoothApi.getStopDelayTimeMinute(getApplicationContext());
                int second = BluetoothApi.getStopDelayTimeSecond(getApplicationContext());
                TimePickerDialogFragment.showDialog((FragmentActivity) activity, minute, second);
            }
        });

        textViewPowerDelayTime = findViewById(R.id.textViewPowerDelayTime);
        setPerceptionTimeText();
        layoutPowerTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker result arrives in onPerceptionTimeSet as an index, which is converted
                // to minutes there.
                int time = CartaxPowerManager.getPowerPerceptionTime(getApplicationContext());
                PerceptionTimePickerDialogFragment.showDialog((FragmentActivity) activity, time);
            }
        });
        textViewPowerDelayTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int time = CartaxPowerManager.getPowerPerceptionTime(getApplicationContext());
                PerceptionTimePickerDialogFragment.showDialog((FragmentActivity) activity, time);
            }
        });


        textViewPowerSpeed = findViewById(R.id.textViewPowerSpeed);
        setPerceptionSpeedText();
        layoutPowerSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen value returns through onPerceptionSpeedSet, where an index from 0 to
                // 2 is converted to km before storing.
                int speed = CartaxPowerManager.getPowerPerceptionSpeed(getApplicationContext());
                PerceptionSpeedPickerDialogFragment.showDialog((FragmentActivity) activity, speed);
            }
        });
        textViewPowerSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int speed = CartaxPowerManager.getPowerPerceptionSpeed(getApplicationContext());
                PerceptionSpeedPickerDialogFragment.showDialog((FragmentActivity) activity, speed);
            }
        });
    }

    /**
     * Handed to bluetoothApi in setLayout: a cancelled device choice unchecks the Bluetooth mode
     * switch, while a completed choice needs no action here.
     */
    public BluetoothApi.OnDeviceChoiceListener onDeviceChoiceListener = new BluetoothApi.OnDeviceChoiceListener() {
        @Override
        public void onCancel() {
            switchBluetooth.setChecked(false);
        }

        @Override
        public void onChoice() {

        }
    };

    /**
     * Binds the views, creates bluetoothApi and wires the two mode switches. It then derives the
     * starting visibility from the switches' stored state.
     */
    private void setLayout() {
        linearDetail = findViewById(R.id.linearDetail);
        // The detail container starts hidden; the block at the end of this method decides whether
        // to show it.
        linearDetail.setVisibility(View.GONE);

        switchBluetoothNoBroken = findViewById(R.id.switchBluetoothNoBroken);

        layoutPowerTime = findViewById(R.id.layoutPowerTime);
        layoutPowerSpeed = findViewById(R.id.layoutPowerSpeed);
        viewPowerDelayTime = findViewById(R.id.viewPowerDelayTime);
        viewPowerDelaySpeed = findViewById(R.id.viewPowerDelaySpeed);

        // Power rows are hidden by default and shown only by the power mode branch or the power
        // switch listener.
        layoutPowerTime.setVisibility(View.GONE);
        layoutPowerSpeed.setVisibility(View.GONE);

        viewBluetoothNoBroken = findViewById(R.id.viewBluetoothNoBroken);
        bluetoothApi = new BluetoothApi(activity);
        bluetoothApi.setOnDeviceChoiceListener(onDeviceChoiceListener);
        switchBluetooth = findViewById(R.id.switchBluetooth);
        switchBluetooth.setChecked(BluetoothApi.isAutoDriveEnabled(activity));
        switchBluetooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BluetoothApi.putAutoDriveEnabled(activity, isChecked);
                // The power mode flag is written false whether Bluetooth mode is being turned on
                // or off, and the power switch is unchecked as well.
                CartaxPowerManager.putAutoDriveEnabled(activity, false);

                bluetoothApi.setEnabled(isChecked);

                switchPower.setChecked(false);

                viewBluetoothNoBroken.setVisibility(View.VISIBLE);
                layoutPowerTime.setVisibility(View.GONE);
                layoutPowerSpeed.setVisibility(View.GONE);
                viewPowerDelayTime.setVisibility(View.GONE);
                viewPowerDelaySpeed.setVisibility(View.GONE);

                // Turning Bluetooth mode off hides the detail container and the no-broken switch;
                // turning it on changes neither here.
                if(!isChecked) {
                    linearDetail.setVisibility(View.GONE);
                    switchBluetoothNoBroken.setVisibility(View.GONE);
                }
            }
        });

        switchPower = findViewById(R.id.switchPower);
        switchPower.setChecked(CartaxPowerManager.isAutoDriveEnabled(activity));
        switchPower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The Bluetooth flag is cleared and its switch unchecked whichever way the power
                // switch moves.
                BluetoothApi.putAutoDriveEnabled(activity, false);
                CartaxPowerManager.putAutoDriveEnabled(activity, isChecked);


                switchBluetooth.setChecked(false);

                // The detail container is shown first and hidden again just below if power mode
                // was turned off, so only the power rows inside it remain configured.
                linearDetail.setVisibility(View.VISIBLE);
                switchBluetoothNoBroken.setVisibility(View.GONE);
                viewBluetoothNoBroken.setVisibility(View.GONE);
                layoutPowerTime.setVisibility(View.VISIBLE);
                layoutPowerSpeed.setVisibility(View.VISIBLE);
                viewPowerDelayTime.setVisibility(View.VISIBLE);
                viewPowerDelaySpeed.setVisibility(View.VISIBLE);

                if (!isChecked) {
                    linearDetail.setVisibility(View.GONE);
                }
            }
        });

        // If both stored flags are true, the Bluetooth branch wins because it is tested first;
        // with both false the detail container stays hidden.
        if(switchBluetooth.isChecked()) {
            Log.d(TAG, "switchBluetooth isChecked");
            linearDetail.setVisibility(View.VISIBLE);
            switchBluetoothNoBroken.setVisibility(View.VISIBLE);
            viewBluetoothNoBroken.setVisibility(View.VISIBLE);
            // The power time and speed rows need no change here because they were already hidden
            // above.
            viewPowerDelayTime.setVisibility(View.GONE);
            viewPowerDelaySpeed.setVisibility(View.GONE);
        } else if(switchPower.isChecked()) {
            linearDetail.setVisibility(View.VISIBLE);
            switchBluetoothNoBroken.setVisibility(View.GONE);
            viewBluetoothNoBroken.setVisibility(View.GONE);
            layoutPowerTime.setVisibility(View.VISIBLE);
            layoutPowerSpeed.setVisibility(View.VISIBLE);
            viewPowerDelayTime.setVisibility(View.VISIBLE);
            viewPowerDelaySpeed.setVisibility(View.VISIBLE);
        } else {
            linearDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the label from the stored minutes and seconds, skipping zero parts. For example, 1
     * and 30 give "1" plus the minute string, then "30" plus the second string; 2 and 0 give only
     * the minute part.
     */
    private void setTimeText() {
        int minute = BluetoothApi.getStopDelayTimeMinute(getApplicationContext());
        int second = BluetoothApi.getStopDelayTimeSecond(getApplicationContext());

        String timeText = "";
        if (minute > 0) {
            timeText = timeText + " " + minute + getString(R.string.minute);
        }
        if (second > 0) {
            timeText = timeText + " " + second + getString(R.string.second);
        }

        // Each part is added with a leading space, so trimming removes the space before the first
        // part.
        timeText = timeText.trim();

        // When both parts are zero or negative nothing is added, so the label falls back to "0"
        // with the second unit.
        if (TextUtils.isEmpty(timeText)) {
            timeText = "0" + getString(R.string.second);
        }

        textViewStopDelayTime.setText(timeText);

        GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_setting_auto), getString(R.string.analytics_auto_stop_delay_time) + timeText);
    }

    private void setPerceptionTimeText() {
        int time = CartaxPowerManager.getPowerPerceptionTime(getApplicationContext());

        // The stored value is already in minutes, since onPerceptionTimeSet converts the picker
        // index before storing it; a fixed minute unit is appended.
        textViewPowerDelayTime.setText(time + "분");
    }

    private void setPerceptionSpeedText() {
        int speed = CartaxPowerManager.getPowerPerceptionSpeed(getApplicationContext());

        textViewPowerSpeed.setText(speed + "km");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the permission is still missing after the settings screen returns, the user is sent
        // back to SettingActivity_v2; if it was granted, this screen stays open.
        if (requestCode == 333) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.overlay_message), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, SettingActivity_v2.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button starts SettingActivity_v2 and finishes this activity instead of using the
        // default handling, matching onBackPressed.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, SettingActivity_v2.class);
            startActivity(intent);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always leads explicitly to SettingActivity_v2, and finish() removes this screen
        // from the stack.
        Intent intent = new Intent(this, SettingActivity_v2.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTimeSet(int minute, int second) {
        // Stored as total seconds, e.g. 2 minutes 15 seconds gives 135. setTimeText then reads the
        // minutes and seconds back from storage, not from these arguments.
        int time = (minute * 60) + second;
        BluetoothApi.putStopDelayTime(getApplicationContext(), time);

        setTimeText();
    }

    @Override
    public void onPerceptionSpeedSet(int speed) {
        // The raw picker index is logged before it is mapped.
        Log.d(TAG, "perceptionSpeed : " + speed);

        // Picker index -> km
        if (speed == 0) {
            speed = 5;
        } else if (speed == 1) {
            speed = 10;
        } else if (speed == 2) {
            speed = 20;
        }

        // For example, index 1 is stored as 10; any value outside 0 to 2 passes through unchanged.
        CartaxPowerManager.putPowerPerceptionSpeed(getApplicationContext(), speed);

        setPerceptionSpeedText();
    }

    @Override
    public void onPerceptionTimeSet(int time) {
        Log.d(TAG, "perceptionTime : " + time);

        // Picker index -> minutes
        if (time <= 4) {
            // A negative value also lands in this branch, so -1 would be stored as 0.
            time = time + 1;
        } else if (time == 5) {
            time = 8;
        } else if (time == 6) {
            time = 10;
        } else if (time == 7) {
            time = 15;
        } else if (time == 8) {
            time = 20;
        }

        // The picker index becomes minutes before storing: 0 to 4 become 1 to 5, then 5 becomes 8,
        // 6 becomes 10, 7 becomes 15 and 8 becomes 20. Any other value is stored unchanged.
        CartaxPowerManager.putPowerPerceptionTime(getApplicationContext(), time);

        // The label is rebuilt from the stored minutes rather than from the local value.
        setPerceptionTimeText();
    }
}
