/*
 * Lets the user pick which bonded Bluetooth devices act as auto-drive sensors, keeps that choice
 * and the related settings in one private SharedPreferences file named after the class, and shows
 * a full-screen overlay that counts down to an automatic stop. The device path runs setEnabled,
 * then showDeviceDialog, then putSensorDevices and putAutoDriveEnabled, and ends in an
 * OnDeviceChoiceListener callback. openStopPopup adds an overlay view and starts a Counter thread
 * whose ticks reach the UI through timeHandler, while the slider's settled page reaches
 * buttonDelayHandler; both routes end in closeStopPopup. Static helpers read and write the
 * preferences and loop a sound clip through static fields shared by every instance. The Context
 * must be an Activity for the dialogs, the enable request and the findViewById calls.
 */
package com.dalvera.voj.api;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvera.voj.R;
import com.dalvera.voj.adapter.ToggleSliderViewPagerAdapter;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.util.JUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothApi {
    private final static String CLASS_NAME = BluetoothApi.class.getName();
    private Context context;
    private OnDeviceChoiceListener onDeviceChoiceListener;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Parallel to bluetoothCheckedList: index i of each list describes the same bonded device, so
     * a dialog position maps straight back to a device.
     */
    private List<BluetoothDevice> bluetoothDeviceList;
    private List<Boolean> bluetoothCheckedList;
    /**
     * Request code passed with the system enable-Bluetooth request; this class does not read the
     * result itself.
     */
    private final static int REQUEST_CODE_BLUETOOTH_ENABLE = 1001;
    private final static String KEY_SENSOR_DEVICES = "sensor_devices";
    private final static String KEY_ENABLED = "enabled";
    private final static String KEY_ALERT = "alert";
    private final static String KEY_SCREEN_ON = "screen_on";
    private final static String KEY_RUN_APP = "run_app";
    private final static String KEY_NOT_SAVE_SHORT_DISTANCE = "not_save_short_distance";
    private final static String KEY_STOP_DELAY_TIME = "stop_delay_time";
    private final static String KEY_STOP_POPUP_OPEN = "stop_popup_open";
    /**
     * The stored key text differs from the constant's name; renaming the text would lose values
     * already saved under it.
     */
    private final static String KEY_NO_BROKEN = "not_no_broken";
    private AutoDriveStopViewListener autoDriveStopViewListener;
    /**
     * Shared by the UI thread and the Counter thread; closeStopPopup or the counter's own expiry
     * clears it, which ends the counter loop at its next check.
     */
    private boolean run;
    /**
     * Identifies the current countdown; a Counter whose reference no longer matches stops looping.
     */
    private Counter counter;
    private WindowManager windowManager;
    private View convertView;
    /**
     * Ten rail images, indexes 0 to 4 on the left and 5 to 9 on the right, in the order
     * setSliderRailColor relies on.
     */
    private List<ImageView> imageViewRails;
    private TextView textViewTime;
    /**
     * Static, so playback outlives any instance; playNoneSound adds a player only when the list is
     * empty, so it holds at most one.
     */
    private static List<MediaPlayer> mediaPlayers;
    /**
     * While true, the completion listener starts a new player, which turns the one-shot clip into
     * a loop.
     */
    private static boolean noneSoundPlayerRunState = false;
    public BluetoothApi(Context context) {
        this.context = context;
        // getDefaultAdapter returns null on hardware without Bluetooth; setEnabled checks for that
        // before any other use.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothDeviceList = new ArrayList<BluetoothDevice>();
        bluetoothCheckedList = new ArrayList<Boolean>();
    }
    /**
     * Matches by hardware address only, so a renamed device still counts; with nothing stored it
     * returns false.
     */
    public static boolean isSensorDevice(Context context, BluetoothDevice bluetoothDevice) {
        List<SensorDevice> sensorDevices = getSensorDevices(context);
        for(SensorDevice sensorDevice : sensorDevices) {
            if(sensorDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                return true;
            }
        }
        return false;
    }
    public void setOnDeviceChoiceListener(OnDeviceChoiceListener onDeviceChoiceListener) {
        this.onDeviceChoiceListener = onDeviceChoiceListener;
    }
    /**
     * If Bluetooth is off, this fires the system enable request and reports onCancel at once,
     * without showing the device dialog; the dialog appears only when called with Bluetooth
     * already on. Disabling only clears the enabled flag and leaves the stored devices in place.
     */
    public void setEnabled(boolean enabled) {
        if(bluetoothAdapter == null) {
            JAlertDialog.showMessage((Activity) context, context.getString(R.string.message_not_support_bluetooth));
        } else {
            if(enabled) {
                if(!bluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    ((Activity)context).startActivityForResult(enableIntent, REQUEST_CODE_BLUETOOTH_ENABLE);
                    onDeviceChoiceListener.onCancel();
                } else {
                    showDeviceDialog();
                }
            } else {
                putAutoDriveEnabled(context, false);
            }
        }
    }
    /**
     * Same address test as isSensorDevice, but on a list already loaded, so the dialog loop reads
     * preferences once instead of once per device.
     */
    private boolean inArray(List<SensorDevice> sensorDevices, BluetoothDevice bluetoothDevice) {
        for(SensorDevice sensorDevice : sensorDevices) {
            if(sensorDevice.getAddress().equals(bluetoothDevice.getAddress())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Builds a multi-choice dialog from the bonded devices in the set's iteration order; items,
     * itemChecks and bluetoothCheckedList share that index, and devices already stored start out
     * checked.
     */
    private void showDeviceDialog() {
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // Both lists are cleared first so a reopened dialog does not append to indexes left from
        // the previous one.
        bluetoothCheckedList.clear();
        bluetoothDeviceList.clear();
        bluetoothDeviceList.addAll(pairedDevices);
        if(pairedDevices.size() > 0) {
            List<SensorDevice> sensorDevices = getSensorDevices(context);
            String items[] = new String[pairedDevices.size()];
            boolean itemChecks[] = new boolean[pairedDevices.size()];
            for(int i=0; i<pairedDevices.size(); i++) {
                if(inArray(sensorDevices, bluetoothDeviceList.get(i))) {
                    bluetoothCheckedList.add(true);
                    itemChecks[i] = true;
                } else {
                    bluetoothCheckedList.add(false);
                    itemChecks[i] = false;
                }
                items[i] = bluetoothDeviceList.get(i).getName();
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(context.getString(R.string.select_bluetooth_device));
            dialog.setMultiChoiceItems(items, itemChecks, new DialogInterface.OnMultiChoiceClickListener() {
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Only records the new state; nothing is saved until OK is pressed.
                    bluetoothCheckedList.set(which, isChecked);
                }
            });
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Rebuilds the stored list from the checked entries and replaces the old one
                    // completely. With three bonded devices checked as true, false, true, the
                    // devices at index 0 and 2 are saved; a stored device that is no longer bonded
                    // drops out because only listed devices are considered.
                    List<SensorDevice> sensorDevices = new ArrayList<SensorDevice>();
                    for(int i=0; i<bluetoothCheckedList.size(); i++) {
                        if(bluetoothCheckedList.get(i)) {
                            SensorDevice sensorDevice = new SensorDevice();
                            sensorDevice.setAddress(bluetoothDeviceList.get(i).getAddress());
                            sensorDevice.setName(bluetoothDeviceList.get(i).getName());
                            sensorDevices.add(sensorDevice);
                        }
                    }
                    putSensorDevices(context, sensorDevices);
                    if(onDeviceChoiceListener != null) {
                        // An empty selection turns the feature off and reports a cancel instead of
                        // a choice.
                        if(sensorDevices.size() < 1) {
                            putAutoDriveEnabled(context, false);
                            onDeviceChoiceListener.onCancel();
                        } else {
                            // These views on the settings screen are revealed once at least one
                            // device is chosen.
                            ((Activity) context).findViewById(R.id.linearDetail).setVisibility(View.VISIBLE);
                            ((Activity) context).findViewById(R.id.switchBluetoothNoBroken).setVisibility(View.VISIBLE);
                            putAutoDriveEnabled(context, true);
                            onDeviceChoiceListener.onChoice();
                        }
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(onDeviceChoiceListener != null) {
                        onDeviceChoiceListener.onCancel();
                    }
                }
            });
            // Dismissing with back or a touch outside calls neither button handler, so the
            // listener gets no callback then.
            dialog.setCancelable(true).create().show();
        } else {
            // No bonded devices means there is nothing to choose from, so only a message is shown.
            JAlertDialog.showMessage((Activity) context, context.getString(R.string.message_no_paired_devices));
            onDeviceChoiceListener.onCancel();
        }
    }

    /**
     * Creates a player only when none exists, so repeated calls while playing do not stack
     * players; the run flag is set in every case so the loop continues after the current clip. Any
     * exception is printed and swallowed, leaving the static state as it was at that point.
     */
    public static void playNoneSound(final Context context) {
        try {
            if (mediaPlayers == null) {
                mediaPlayers = new ArrayList<>();
            }
            if(mediaPlayers.size() < 1) {
                final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.nonesound);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(1.0f, 1.0f);
                mediaPlayers.add(mediaPlayer);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Releases the finished player and empties the list before any restart, so
                        // the recursive call sees an empty list and creates a fresh player.
                        mediaPlayer.release();
                        mediaPlayers.remove(0);
                        if(noneSoundPlayerRunState) {
                            playNoneSound(context);
                        }
                    }
                });
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
            }
            noneSoundPlayerRunState = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void stopNoneSound() {
        // Cleared before stopping so no completion callback starts the loop again.
        noneSoundPlayerRunState = false;
        try {
            if(mediaPlayers != null) {
                if(mediaPlayers.size() > 0) {
                    // The player is released here directly, with the list emptied, so a later
                    // playNoneSound starts clean.
                    MediaPlayer mediaPlayer = mediaPlayers.get(0);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayers.remove(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * An overlay already showing is removed first so only one view is ever added. A stored delay
     * below 1 second skips the popup and stops at once.
     */
    public void openStopPopup(AutoDriveStopViewListener autoDriveStopViewListener) {
        GoogleAnalyticsManager_v2.sendScreen(context, context.getString(R.string.analytics_auto_drive));
        if(windowManager != null) {
            closeStopPopup();
        }
        this.autoDriveStopViewListener = autoDriveStopViewListener;
        int time = getStopDelayTime(context);
        if(time < 1) {
            autoDriveStopViewListener.onActionStop();
        } else {
            int type = 0;
            // Newer releases reject the older phone and system-alert types for app windows, so the
            // type is chosen by API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_auto_drive_stop, null);
            textViewTime = convertView.findViewById(R.id.textViewTime);
            // Full-screen and translucent; FLAG_NOT_FOCUSABLE keeps key input going to the windows
            // behind the overlay.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(convertView, params);
            ViewPager viewPager = convertView.findViewById(R.id.viewPager);
            List<View> views = new ArrayList<>();
            // Three pages: the middle one holds the toggle image and the outer two are
            // transparent, so starting at page 1 lets the toggle slide either way.
            int length = 3;
            for(int i=0; i<length; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(JUtil.getDpiToPixel(context, 100), JUtil.getDpiToPixel(context, 100)));
                if(i == 1) {
                    imageView.setBackgroundResource(R.drawable.slider_toggle);
                } else {
                    imageView.setBackgroundColor(Color.TRANSPARENT);
                }
                views.add(imageView);
            }
            imageViewRails = new ArrayList<>();
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewLeft01));
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewLeft02));
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewLeft03));
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewLeft04));
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewLeft05));
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewRight01));
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewRight02));
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewRight03));
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewRight04));
            imageViewRails.add((ImageView) convertView.findViewById(R.id.imageViewRight05));
            ToggleSliderViewPagerAdapter toggleSliderViewPagerAdapter = new ToggleSliderViewPagerAdapter(views);
            viewPager.setAdapter(toggleSliderViewPagerAdapter);
            viewPager.setCurrentItem(1, false);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // ViewPager reports the left page of the pair shown: dragging toward page 2
                    // gives position 1 with the offset rising from 0 to 1, dragging toward page 0
                    // gives position 0 with the offset falling from 1 to 0. Near the centre the
                    // rails stay red left and blue right at alpha 0.20; halfway toward page 0,
                    // position 0 and offset 0.5 pass 0.5 for all-blue rails.
                    if(positionOffset < 0.20 && position == 1) {
                        setSliderRailColor(R.drawable.bluetooth_red_left, R.drawable.bluetooth_blue_right, 0.20F);
                    } else if(position == 1) {
                        setSliderRailColor(R.drawable.bluetooth_red_left, R.drawable.bluetooth_red_left, positionOffset);
                    } else if(position == 0) {
                        setSliderRailColor(R.drawable.bluetooth_blue_right, R.drawable.bluetooth_blue_right, 1.00F-(positionOffset));
                    }
                }
                @Override public void onPageSelected(int position) {
                    // The settled page is posted as the message code after 500 ms; the handler
                    // acts on 2 and 0, and page 1 does nothing.
                    buttonDelayHandler.sendEmptyMessageDelayed(position, 500L);
                }
                @Override public void onPageScrollStateChanged(int state) {}
            });
            putStopPopupOpenState(context, true);
            run = true;
            // Only the newest counter keeps counting; one from an earlier popup ends when it wakes.
            counter = new Counter(time);
            counter.start();
        }
    }
    /**
     * The two color arguments are drawable resource ids. For all-red, alpha starts at offset on
     * image 0 and drops by (offset-0.20)/10 per image: offset 0.70 gives a step of 0.05 and alphas
     * 0.70, 0.65 down to 0.25. For all-blue it starts at 0.20 and rises by the same step, so 0.70
     * gives 0.20 up to 0.65. Mixed colors give each side its own drawable with one shared alpha.
     */
    private void setSliderRailColor(int color1, int color2, float offset) {
        if(color1 == color2) {
            if(color1 == R.drawable.bluetooth_red_left) {
                float start = 0.20F;
                float end = offset;
                float gap = (end-start)/10;
                for(ImageView imageView : imageViewRails) {
                    imageView.setBackgroundResource(color1);
                    imageView.setAlpha(end);
                    end-=gap;
                }
            } else if(color1 == R.drawable.bluetooth_blue_right) {
                float start = offset;
                float end = 0.20F;
                float gap = (start-end)/10;
                for(ImageView imageView : imageViewRails) {
                    imageView.setBackgroundResource(color1);
                    imageView.setAlpha(end);
                    end+=gap;
                }
            }
        } else {
            imageViewRails.get(0).setBackgroundResource(color1);
            imageViewRails.get(1).setBackgroundResource(color1);
            imageViewRails.get(2).setBackgroundResource(color1);
            imageViewRails.get(3).setBackgroundResource(color1);
            imageViewRails.get(4).setBackgroundResource(color1);
            imageViewRails.get(5).setBackgroundResource(color2);
            imageViewRails.get(6).setBackgroundResource(color2);
            imageViewRails.get(7).setBackgroundResource(color2);
            imageViewRails.get(8).setBackgroundResource(color2);
            imageViewRails.get(9).setBackgroundResource(color2);
            for(ImageView imageView : imageViewRails) {
                imageView.setAlpha(offset);
            }
        }
    }
    /**
     * Message 2 reports and performs the stop, then closes the popup, but only when a listener is
     * set; message 0 closes the popup without calling the listener. The no-argument Handler runs
     * on the looper of the thread that built this object.
     */
    private Handler buttonDelayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 2) {
                GoogleAnalyticsManager_v2.sendAction(context, context.getString(R.string.analytics_auto_drive), context.getString(R.string.analytics_stop));
                if(autoDriveStopViewListener != null) {
                    autoDriveStopViewListener.onActionStop();
                    closeStopPopup();
                }
            } else if(msg.what == 0) {
                GoogleAnalyticsManager_v2.sendAction(context, context.getString(R.string.analytics_auto_drive), context.getString(R.string.analytics_continue_stop));
                closeStopPopup();
            }
        }
    };
    public void closeStopPopup() {
        // Clearing run ends the Counter loop; a second call only rewrites the saved flag because
        // the view references are already null.
        run = false;
        putStopPopupOpenState(context, false);
        if(windowManager != null && convertView != null) {
            // Removes the view synchronously, so nulling the references right after cannot leave a
            // view attached.
            windowManager.removeViewImmediate(convertView);
            convertView = null;
            windowManager = null;
        }
    }
    /**
     * commit writes synchronously and returns whether the write succeeded; the same holds for
     * every put method here.
     */
    public static boolean putAutoDriveEnabled(final Context context, boolean isEnabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_ENABLED, isEnabled);
        return editor.commit();
    }
    public static boolean isAutoDriveEnabled(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_ENABLED, false);
    }
    private static boolean putSensorDevices(final Context context, List<SensorDevice> sensorDevices) {
        String sensorDevicesStr = new Gson().toJson(sensorDevices);
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_SENSOR_DEVICES, sensorDevicesStr);
        return editor.commit();
    }
    /**
     * A missing or empty string yields a new empty list; otherwise Gson rebuilds the SensorDevice
     * list from its JSON.
     */
    private static List<SensorDevice> getSensorDevices(final Context context) {
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        String sensorDevicesStr = sharedPreferences.getString(KEY_SENSOR_DEVICES, null);
        if(TextUtils.isEmpty(sensorDevicesStr)) {
            return new ArrayList<BluetoothApi.SensorDevice>();
        } else {
            return gson.fromJson(sensorDevicesStr, new TypeToken<ArrayList<SensorDevice>>(){}.getType());
        }
    }
    public static boolean putAlert(final Context context, boolean isAlert) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_ALERT, isAlert);
        return editor.commit();
    }
    public static boolean isAlert(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // Alert, screen-on and run-app default to true when never set; the other flags default to
        // false.
        return sharedPreferences.getBoolean(KEY_ALERT, true);
    }
    public static boolean putEventScreenOn(final Context context, boolean isEventScreenOn) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_SCREEN_ON, isEventScreenOn);
        return editor.commit();
    }
    public static boolean isEventScreenOn(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_SCREEN_ON, true);
    }
    public static boolean putEventRunApp(final Context context, boolean isEventRunApp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_RUN_APP, isEventRunApp);
        return editor.commit();
    }
    public static boolean isEventRunApp(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_RUN_APP, true);
    }
    public static boolean putNotSaveShortDistance(final Context context, boolean isNotSaveShortDistance) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_NOT_SAVE_SHORT_DISTANCE, isNotSaveShortDistance);
        return editor.commit();
    }
    public static boolean isNotSaveShortDistance(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_NOT_SAVE_SHORT_DISTANCE, false);
    }
    public static boolean putNoBroken(final Context context, boolean noBroken) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_NO_BROKEN, noBroken);
        return editor.commit();
    }
    public static boolean isNoBroken(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_NO_BROKEN, false);
    }
    public static boolean putStopDelayTime(final Context context, int time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_STOP_DELAY_TIME, time);
        return editor.commit();
    }
    public static int getStopDelayTime(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // Stored in seconds, with 30 seconds when never set.
        return sharedPreferences.getInt(KEY_STOP_DELAY_TIME, 30);
    }
    /**
     * Splits the stored seconds for display: 3725 gives 1 hour, then 3725 % 3600 = 125 and 125 /
     * 60 = 2 minutes, and 3725 % 60 = 5 seconds.
     */
    public static int getStopDelayTimeHour(final Context context) {
        int time = getStopDelayTime(context);
        return time / 3600;
    }
    public static int getStopDelayTimeMinute(final Context context) {
        int time = getStopDelayTime(context);
        time = time % 3600;
        time = time/60;
        return time;
    }
    public static int getStopDelayTimeSecond(final Context context) {
        int time = getStopDelayTime(context);
        return time % 60;
    }
    /**
     * Kept in preferences so any instance, or another component, can read it through
     * isStopPopupOpened.
     */
    private static boolean putStopPopupOpenState(final Context context, boolean state) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_STOP_POPUP_OPEN, state);
        return editor.commit();
    }
    public static boolean isStopPopupOpened(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_STOP_POPUP_OPEN, false);
    }
    // Counts down once per second, posting the remaining seconds; -1 signals expiry
    class Counter extends Thread {
        private int time;
        Counter(int time) {
            this.time = time;
        }
        /**
         * Each tick posts the current value and then decrements, so a start of 3 posts 3, 2, 1, 0
         * and then -1, which clears run; the popup shows 00:00 for a second before the stop. Ticks
         * are one second apart, and the loop also ends as soon as run is cleared or a newer
         * counter takes its place.
         */
        @Override
        public void run() {
            super.run();
            do {
                if(run && counter == this) {
                    timeHandler.sendEmptyMessage(time);
                    if(time >= 0) {
                        time--;
                    } else {
                        run = false;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } while (run && counter == this);
        }
    }
    /**
     * Non-negative values are shown as minutes and seconds with no hour field, so 3725 displays as
     * 62:05 and 0 as 00:00. The -1 from the counter's last tick triggers the automatic stop, which
     * reports the event, calls the listener and closes the popup.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what >= 0) {
                if (textViewTime != null) {
                    int minute = 0;
                    int second = 0;
                    if (msg.what > 0) {
                        minute = msg.what / 60;
                        second = msg.what % 60;
                    }
                    String minuteText = String.format("%02d", minute);
                    String secondText = String.format("%02d", second);
                    String time = minuteText + ":" + secondText;
                    textViewTime.setText(time);
                }
            } else {
                GoogleAnalyticsManager_v2.sendAction(context, context.getString(R.string.analytics_auto_drive), context.getString(R.string.analytics_auto_stop));
                autoDriveStopViewListener.onActionStop();
                closeStopPopup();
            }
        }
    };
    /**
     * onChoice follows a save with at least one device; onCancel follows every other way out of
     * the selection flow.
     */
    public interface OnDeviceChoiceListener {
        public void onChoice();
        public void onCancel();
    }
    public interface AutoDriveStopViewListener {
        public void onActionStop();
    }
    /**
     * Gson stores these fields under their names, so renaming address or name would keep lists
     * saved earlier from being read back.
     */
    class SensorDevice {
        private String address;
        private String name;
        public String getAddress() {
            return address;
        }
        public void setAddress(String address) {
            this.address = address;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
    }
}
