/*
 * Edits one saved driving journal entry, looked up by the seq extra through DBHelper_v2. onCreate
 * binds the fields and attaches number-format and distance watchers. It then loads the entry,
 * overwrites its department, duty and name with the stored user, and calls setData to fill the
 * form. Editing the start or stop odometer recomputes the total distance and may show
 * checkboxNextAll. A map field opens MapsActivity_v2 with the entry's map points. Empty addresses
 * are filled by reverse lookups whose results arrive in locationListener, keyed by request code.
 */
package com.dalvera.voj.activitys_v2;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.dalvera.voj.R;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.helper.DBHelper_v2;
import com.dalvera.voj.helper.DatePickerHelper;
import com.dalvera.voj.helper.LocationHelper;
import com.dalvera.voj.helper.NumberFormatWatcher;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.MyAddress;
import com.dalvera.voj.type.MyLocation;
import com.dalvera.voj.type.OperatingJournal;
import com.dalvera.voj.type.User;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.util.JUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class ModifyLocalActivity_v2 extends BaseActivity_v2  {

    /**
     * Used both for the start date field and by DatePickerHelper; E adds the short weekday name in
     * the resource locale.
     */
    private static final String DATE_FORMAT = "yyyy.MM.dd (E)";

    private LocationHelper locationHelper;
    private CustomActionbar customActionbar;

    // 로컬용 편집 필드
    private EditText editTextStartDate;
    private EditText editTextPurpose;
    private EditText editTextDistance;
    private EditText editTextStartTime;
    private EditText editTextStopTime;
    private EditText editTextDepartment;
    private EditText editTextDuty;

    private EditText editTextName;
    private EditText editTextStartAddress;
    private EditText editTextStopAddress;
    private ImageButton buttonSearchStartAddr;
    private ImageButton buttonSearchStopAddr;
    private EditText editTextBigo;

    private EditText editTextOilAmount;
    private EditText editTextTollAmount;
    private EditText editTextGitaAmount;

    private EditText editTextStartDistance;
    private EditText editTextStopDistance;

    /**
     * Loaded in onCreate and read by updateDistance, setData and the map click handler.
     */
    private OperatingJournal operatingJournal;
    /**
     * Id from the seq extra; 0 when the extra is absent.
     */
    private long seq;

    private CheckBox checkboxNextAll;

    /**
     * Only address results are handled; connection and location updates are ignored.
     */
    LocationHelper.LocationListener locationListener = new LocationHelper.LocationListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onAddressChanged(int requestCode, MyAddress address) {
            // A blank result shows an alert and leaves both address fields as they were.
            if(address.isBlank()) {
                JAlertDialog.showMessage(activity, getString(R.string.faild_find_address));
            } else {
                // The request code tells which field the lookup was for; the text is sido, gugun
                // and dongLee joined by single spaces.
                if(requestCode == REQUEST_CODE_START_ADDR) {
                    editTextStartAddress.setText(address.getSido() + " " + address.getGugun() + " " + address.getDongLee());
                } else if(requestCode == REQUEST_CODE_STOP_ADDR) {
                    editTextStopAddress.setText(address.getSido() + " " + address.getGugun() + " " + address.getDongLee());
                }
            }
        }
    };

    /**
     * Passed to requestAddress and echoed back to onAddressChanged to tell the start lookup from
     * the stop lookup.
     */
    private static final int REQUEST_CODE_START_ADDR = 0;
    private static final int REQUEST_CODE_STOP_ADDR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_modify_local);

        customActionbar = new CustomActionbar(activity);

        seq = getIntent().getLongExtra("seq", 0);
        Log.d(TAG, "seq : " + seq);
        // Reverse lookups started in setData report back through locationListener.
        locationHelper = new LocationHelper(getApplicationContext(), locationListener);

        // 로컬용 편집 필드
        editTextStartDate = findViewById(R.id.editTextStartDate);
        editTextPurpose = findViewById(R.id.editTextPurpose);
        editTextDistance = findViewById(R.id.editTextDistance);
        editTextStartTime = findViewById(R.id.editTextStartTime);
        editTextStopTime = findViewById(R.id.editTextStopTime);

        editTextDepartment = findViewById(R.id.editTextDepartment);
        editTextDuty = findViewById(R.id.editTextDuty);

        editTextName = findViewById(R.id.editTextName);

        editTextStartDistance = findViewById(R.id.editTextStartDistance);
        editTextStopDistance = findViewById(R.id.editTextStopDistance);

        editTextStartAddress = findViewById(R.id.editTextStartAddress);
        editTextStopAddress = findViewById(R.id.editTextStopAddress);

        editTextBigo = findViewById(R.id.editTextBigo);

        editTextOilAmount = findViewById(R.id.editTextOilAmount);
        editTextTollAmount = findViewById(R.id.editTextTollAmount);
        editTextGitaAmount = findViewById(R.id.editTextGitaAmount);


        // Formatting watchers are registered before the distance watchers added below.
        editTextStartDistance.addTextChangedListener(new NumberFormatWatcher(editTextStartDistance));
        editTextStopDistance.addTextChangedListener(new NumberFormatWatcher(editTextStopDistance));
        editTextOilAmount.addTextChangedListener(new NumberFormatWatcher(editTextOilAmount));
        editTextTollAmount.addTextChangedListener(new NumberFormatWatcher(editTextTollAmount));
        editTextGitaAmount.addTextChangedListener(new NumberFormatWatcher(editTextGitaAmount));


        checkboxNextAll = findViewById(R.id.checkboxNextAll);
        // Stays hidden until updateDistance decides otherwise.
        checkboxNextAll.setVisibility(View.GONE);

        // Both odometer fields recompute the total on every change, including the changes setData
        // makes while loading.
        editTextStartDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDistance();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        editTextStopDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDistance();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // 자동주소획득 버튼은 숨김
        buttonSearchStartAddr = findViewById(R.id.buttonSearchStartAddr);
        buttonSearchStopAddr = findViewById(R.id.buttonSearchStopAddr);

        // Addresses are filled from map points in setData instead of through these buttons.
        buttonSearchStartAddr.setVisibility(View.GONE);
        buttonSearchStopAddr.setVisibility(View.GONE);

// =========================================================================================================================
// 데이터 설정
// =========================================================================================================================
        DBHelper_v2 helper = new DBHelper_v2(activity);
        // The user override below runs before setData, so the stored user's department, duty and
        // name replace the entry's own values.
        operatingJournal = helper.getOperatingJournal(seq);

        // 저장된 사용자 정보로 부서, 직무, 이름 변경
        User user = RegisterPreference_v2.getUser(getApplicationContext());
        if (user != null) {
            operatingJournal.setDepartment(user.getDepartment());
            operatingJournal.setDuty(user.getDuty());
            operatingJournal.setName(user.getName());
        }

        Log.d("changmin", operatingJournal.toString());

        setData();
    }

    // 시작, 종료 거리 직접 편집시 총 거리 갱신
    private void updateDistance() {
        // Any parse failure, such as an empty stop field while setData fills the start value
        // first, is swallowed and leaves the total unchanged.
        try {
            NumberFormat format = NumberFormat.getInstance();

            String startDistance = editTextStartDistance.getText().toString();
            // Grouping commas are stripped before parsing; for a start of 12,300 and a stop of
            // 12,450 the total shown is 150.
            int _startDistance = Integer.parseInt(startDistance.replaceAll(",", ""));

            String endDistance = editTextStopDistance.getText().toString();
            int _endDistance = Integer.parseInt(endDistance.replaceAll(",", ""));

            int distance = _endDistance - _startDistance;
            editTextDistance.setText(format.format(distance));

            // The checkbox is managed only for entries that are not the last row. It is hidden
            // when the total is negative or the stop value equals the stored one, so loading the
            // entry leaves it hidden.
            if(operatingJournal.isLastRow() == false) {
                if(distance < 0 || _endDistance == operatingJournal.getStopDistance())
                    checkboxNextAll.setVisibility(View.GONE);
                else
                    checkboxNextAll.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {}
    }


    public void setData() {
        // Every step sits inside this check, so a missing entry leaves the form unfilled.
        if(operatingJournal != null) {
            NumberFormat format = NumberFormat.getInstance();

        // 로컬용 편집 필드
        editTextDepartment.setText(operatingJournal.getDepartment());
        editTextDuty.setText(operatingJournal.getDuty());
        editTextName.setText(operatingJournal.getName());

        editTextStartAddress.setText(operatingJournal.getStartAddress());
        // An empty stored address is replaced by a fixed notice before the lookup checks further
        // down.
        if(editTextStartAddress.getText().toString().equals("")) {
            editTextStartAddress.setText("위치정보가 없습니다.");
        }
        editTextStopAddress.setText(operatingJournal.getStopAddress());
        if(editTextStopAddress.getText().toString().equals("")) {
            editTextStopAddress.setText("위치정보가 없습니다.");
        }
        // Setting these fires the distance watchers, so updateDistance runs here before the stored
        // total is written below.
        editTextStartDistance.setText("" + operatingJournal.getStartDistance());
        editTextStopDistance.setText("" + operatingJournal.getStopDistance());

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, getResources().getConfiguration().locale);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", getResources().getConfiguration().locale);
        editTextStartDate.setText(dateFormat.format(operatingJournal.getStartDate()));

        // Written after the odometer fields, so the stored total replaces the value the watchers
        // computed.
        editTextDistance.setText(format.format(operatingJournal.getDistance()));
        editTextStartTime.setText(timeFormat.format(operatingJournal.getStartTime()));

        editTextStopTime.setText(timeFormat.format(operatingJournal.getStopTime()));
        editTextBigo.setText(operatingJournal.getBigo());
        // 목적은 ModifyActivity_v2 와 같은 이름으로
        if ("e".equals(operatingJournal.getPurpose()))
            editTextPurpose.setText(R.string.purpose_e);
        else if ("a".equals(operatingJournal.getPurpose()))
            editTextPurpose.setText(R.string.purpose_a);
        else if ("g".equals(operatingJournal.getPurpose()))
            editTextPurpose.setText(R.string.purpose_g);
        // Zero or negative amounts leave the field untouched.
        if (operatingJournal.getOilAmount() > 0)
            editTextOilAmount.setText("" + operatingJournal.getOilAmount());
        if (operatingJournal.getTollAmount() > 0)
            editTextTollAmount.setText("" + operatingJournal.getTollAmount());
        if (operatingJournal.getGitaAmount() > 0)
            editTextGitaAmount.setText("" + operatingJournal.getGitaAmount());

        editTextStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 소프트 키보드 감추기
                JUtil.hideKeypad(activity);
                // The current text seeds the picker, and onChoiceDate writes the chosen date back
                // already formatted.
                String strCurrentDate = editTextStartDate.getText().toString();

                // 주행일자 선택
                new DatePickerHelper(activity, strCurrentDate, DATE_FORMAT) {
                    @Override
                    public void onChoiceDate(String requestDate, String formatDate, long requestTime) {
                        editTextStartDate.setText(formatDate);
                    }
                };
            }
        });

        findViewById(R.id.editTextMap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MapsActivity_v2.class);
                // Without saved map points no extra is added, and the map falls back to its
                // default position.
                if(operatingJournal.isSaveMapPoint()) {
                    intent.putExtra("locationsJson", new Gson().toJson(operatingJournal.getMapPoints()));
                }
                startActivity(intent);
            }
        });



        // The start lookup uses the first map point and runs only when the field is empty or
        // equals the empty_address string.
        if(editTextStartAddress.getText().toString().isEmpty() || editTextStartAddress.getText().toString().equals(getString(R.string.empty_address))) {   // 비어있으면
            if(operatingJournal != null) {
                List<MyLocation> mapPoints = operatingJournal.getMapPoints();
                if(mapPoints != null && mapPoints.size() > 0) {
                    Location location = new Location("dummyprovider");
                    location.setLatitude(mapPoints.get(0).getLatitude());
                    location.setLongitude(mapPoints.get(0).getLongitude());
                    locationHelper.requestAddress(REQUEST_CODE_START_ADDR, location);
                }
            }
        }

        // The stop lookup uses the last map point under the same condition.
        if(editTextStopAddress.getText().toString().isEmpty() || editTextStopAddress.getText().toString().equals(getString(R.string.empty_address))) {   // 비어있으면
            if(operatingJournal != null) {
                List<MyLocation> mapPoints = operatingJournal.getMapPoints();
                if(mapPoints != null && mapPoints.size() > 0) {
                    Location location = new Location("dummyprovider");
                    location.setLatitude(mapPoints.get(mapPoints.size() - 1).getLatitude());
                    location.setLongitude(mapPoints.get(mapPoints.size() - 1).getLongitude());
                    locationHelper.requestAddress(REQUEST_CODE_STOP_ADDR, location);
                }
            }
        }
        }
    }

    View.OnClickListener canNotModifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JAlertDialog.showMessage(activity, "수정이 제한된 항목 입니다.");
        }
    };

    TimePickerDialog.OnTimeSetListener onStartTimeSetListener
            = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Zero padding turns hour 9 and minute 5 into 09:05.
            String h = String.format("%02d", hour);
            String m = String.format("%02d", minute);
            String strStartTime = h + ":" + m;
            editTextStartTime.setText(strStartTime);
        }
    };

    TimePickerDialog.OnTimeSetListener onStopTimeSetListener
            = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            String h = String.format("%02d", hour);
            String m = String.format("%02d", minute);
            String strStopTime = h + ":" + m;
            editTextStopTime.setText(strStopTime);
        }
    };



    /**
     * Sets reload_list on the launching intent, returns RESULT_OK with it and closes the screen.
     */
    private void pushResult() {
        Intent intent = getIntent();
        intent.putExtra("reload_list", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The location helper is disconnected and released only when isPermission is set; base
        // teardown runs in both branches.
        if(!isPermission) {
            super.onDestroy();
        } else {
            locationHelper.disconnect();
            locationHelper = null;
            super.onDestroy();
        }
    }
}
