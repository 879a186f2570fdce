/*
 * Loads one operating journal entry from the server by the seq in the launching intent, fills an
 * edit form with it, and lets the user save changes or delete the entry. onCreate binds the views,
 * sets number formatting and the purpose combo box, then requests the entry. Only the success
 * callback calls setData, which fills the fields and only then attaches the change watchers
 * through isChangeData, so the initial fill does not count as an edit. The isChange flag those
 * watchers set gates save, which parses the form back into odometer readings, millisecond times
 * and amounts and posts them. Both a save and a removal that succeed finish through pushResult,
 * which returns RESULT_OK with a reload flag to the caller.
 */
package com.dalvera.voj.activitys_v2;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dalvera.voj.R;
import com.dalvera.voj.api.ComboBox;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.helper.DatePickerHelper;
import com.dalvera.voj.helper.NumberFormatWatcher;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiConnectedCarPreference;
import com.dalvera.voj.listener.OnComboBoxSelectedListener;
import com.dalvera.voj.manager.CarManager;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.param.GetOperatingJournalParam;
import com.dalvera.voj.param.SetOperatingJournalParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.GetOperatingJournalResult;
import com.dalvera.voj.result.SetOperatingJournalResult;
import com.dalvera.voj.type.MyAddress;
import com.dalvera.voj.type.MyLocation;
import com.dalvera.voj.type.OperatingJournal;
import com.dalvera.voj.util.JAlertConfirm;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.util.JUtil;
import com.dalvera.volley.VolleyJsonHelper;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ModifyActivity_v2 extends BaseActivity_v2 {

    /**
     * Pattern shared by the displayed start date, the date picker and the parse in save: a year,
     * month, day and short weekday name in the device locale. All three must stay the same,
     * because save parses the field text with this pattern, and a mismatch throws into the generic
     * data error dialog.
     */
    private static final String DATE_FORMAT = "yyyy.MM.dd (E)";
    private EditText editTextStartDate;
    private EditText editTextStartTime;
    private EditText editTextStopTime;
    private CustomActionbar customActionbar;
    private CheckBox checkboxNextAll;
    private ComboBox comboBoxPurpose;
    private EditText editTextPurpose;
    private EditText editTextDistance;
    private EditText editTextDepartment;
    private EditText editTextDuty;
    private EditText editTextName;
    private EditText editTextStartAddress;
    private EditText editTextStopAddress;
    private EditText editTextOilAmount;
    private EditText editTextTollAmount;
    private EditText editTextGitaAmount;
    private EditText editTextBigo;

    private EditText editTextStartDistance;
    private EditText editTextStopDistance;
    private EditText editTextMap;

    private long seq;
    /**
     * Null until the GET request succeeds. setData and remove check it, while save and
     * updateDistance read from it directly.
     */
    private OperatingJournal operatingJournal;

    /**
     * Turns true on the first edit of any watched field after setData has filled the form. The
     * save button only sends a request while it is true; otherwise it shows a toast saying nothing
     * was modified.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_modify);

        GoogleAnalyticsManager_v2.sendScreen(this.getApplicationContext(), R.string.title_activity_modify);
		customActionbar = new CustomActionbar(activity);
		customActionbar.setTitle(getString(R.string.title_activity_modify));

        customActionbar.setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isChange) {
                    save();
                }else {
                    Toast.makeText(activity, "수정된 내역이 없습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });
		// Removal goes through a confirmation dialog first; see remove.
		customActionbar.setOnRemoveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                remove();
			}
		});

        Intent intent = getIntent();
        // Falls back to 0 when the launching intent carries no "seq" extra, and that value is what
        // the GET request is sent with.
        seq = intent.getLongExtra("seq", 0);

        editTextStartDate       = findViewById(R.id.editTextStartDate);
        editTextPurpose         = findViewById(R.id.editTextPurpose);
        editTextDistance        = findViewById(R.id.editTextDistance);
        editTextStartTime       = findViewById(R.id.editTextStartTime);
        editTextStopTime        = findViewById(R.id.editTextStopTime);
        editTextDepartment      = findViewById(R.id.editTextDepartment);
        editTextDuty            = findViewById(R.id.editTextDuty);
        editTextName            = findViewById(R.id.editTextName);
        editTextStartDistance   = findViewById(R.id.editTextStartDistance);
        editTextStopDistance    = findViewById(R.id.editTextStopDistance);
        editTextStartAddress    = findViewById(R.id.editTextStartAddress);
        editTextStopAddress     = findViewById(R.id.editTextStopAddress);
        editTextBigo            = findViewById(R.id.editTextBigo);
        editTextOilAmount       = findViewById(R.id.editTextOilAmount);
        editTextTollAmount      = findViewById(R.id.editTextTollAmount);
        editTextGitaAmount      = findViewById(R.id.editTextGitaAmount);

        // When a connected-car access token exists, the odometer fields become read-only.
        // TYPE_NULL keeps the soft keyboard away, and the touch listener answers each tap with an
        // explanation dialog. Without a token, both fields accept digits only.
        if(HyundaiConnectedCarPreference.getHyundaiConnectedToken(activity).getAccess_token() != null) {
            editTextStartDistance.setInputType(InputType.TYPE_NULL);
            editTextStopDistance.setInputType(InputType.TYPE_NULL);
            editTextStartDistance.setOnTouchListener(canNotModifyTouchListener);
            editTextStopDistance.setOnTouchListener(canNotModifyTouchListener);
        }else {
            editTextStartDistance.setInputType(InputType.TYPE_CLASS_NUMBER);
            editTextStopDistance.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // These formatting watchers are added before isChangeData adds the change watchers, so for
        // these fields they run first on each edit. That is why every later parse strips commas
        // before calling parseInt.
        editTextStartDistance.addTextChangedListener(new NumberFormatWatcher(editTextStartDistance));
        editTextStopDistance.addTextChangedListener(new NumberFormatWatcher(editTextStopDistance));
        editTextOilAmount.addTextChangedListener(new NumberFormatWatcher(editTextOilAmount));
        editTextTollAmount.addTextChangedListener(new NumberFormatWatcher(editTextTollAmount));
        editTextGitaAmount.addTextChangedListener(new NumberFormatWatcher(editTextGitaAmount));

        // Starts hidden. updateDistance shows it when the stop odometer of an entry that is not
        // the last row changes, and save reads both its visibility and its check state.
        checkboxNextAll = findViewById(R.id.checkboxNextAll);
        checkboxNextAll.setVisibility(View.GONE);

        // 목적에 따른 콤보박스 처리
        comboBoxPurpose = new ComboBox(this, editTextPurpose, null);
        // The keys e, a and g are what save sends through getValue and what setData selects
        // through choice. The titles come from string resources and only appear in the analytics
        // action sent on selection.
        comboBoxPurpose.add("e", getString(R.string.purpose_e));
        comboBoxPurpose.add("a", getString(R.string.purpose_a));
        comboBoxPurpose.add("g", getString(R.string.purpose_g));
        comboBoxPurpose.setOnComboBoxSelectedListener(new OnComboBoxSelectedListener() {
            @Override
            public void onSelected(int position, String value, String title) {
                String action = getString(R.string.analytics_purpose) + "(" + title + ")";
                GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), getString(R.string.title_activity_modify), action);
            }
        });

        // Fetches the entry. The result reaches getOperatingJournalHelperListener, whose onSuccess
        // stores it and fills the form.
        GetOperatingJournalParam getLogParam = new GetOperatingJournalParam();
		getLogParam.setSeq(seq);
		new VolleyJsonHelper<GetOperatingJournalParam, GetOperatingJournalResult>(this).request(UrlDefine.GET_OPERATING_JOURNAL, getLogParam, GetOperatingJournalResult.class, getOperatingJournalHelperListener, true, true, true);
    }

    /**
     * Only onSuccess acts. After an error or a message callback, the form keeps its layout
     * defaults and operatingJournal stays null, so remove does nothing.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<GetOperatingJournalParam, GetOperatingJournalResult> getOperatingJournalHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetOperatingJournalParam, GetOperatingJournalResult>() {

        @Override
        public void onSuccess(GetOperatingJournalParam param, GetOperatingJournalResult result) {
            operatingJournal = result.getOperatingJournal();

            // 가져온 데이터 처리하기.
            setData();
        }

        @Override
        public void onError(GetOperatingJournalParam param, VolleyError error) {
        }

        @Override
        public void onMessage(GetOperatingJournalParam param, GetOperatingJournalResult result) {

        }
    };

    /**
     * Returning true consumes every touch event, so the field never takes focus or shows a cursor.
     * The dialog is built only on ACTION_DOWN, so one tap opens one dialog rather than one per
     * move or up event.
     */
    public View.OnTouchListener canNotModifyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("누적거리 수정 제한");
                builder.setMessage("\n커넥티드카 연동중에는 지원되지 않습니다.");
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton){
                                dialog.dismiss();
                            }
                        });
                builder.setCancelable(true);

                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        int okColor = Color.parseColor("#0190ff");
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(okColor);
                        int cancelColor = Color.parseColor("#d0021b");
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
                    }
                });
                dialog.show();
            }
            return true;
        }
    };

    /**
     * Fills every field from operatingJournal, wires the date, time and map pickers, then attaches
     * the change watchers. Last, it tries to resolve missing addresses from the recorded map
     * points. It does nothing when the entry was never loaded.
     */
    public void setData() {
        if(operatingJournal != null) {
            NumberFormat formatter = NumberFormat.getInstance();

            comboBoxPurpose.choice(operatingJournal.getPurpose());

            // An empty purpose turns the purpose label red, so the user sees that a purpose still
            // has to be chosen.
            if(TextUtils.isEmpty(operatingJournal.getPurpose())) {
                TextView textViewPurposeLabel = findViewById(R.id.textViewPurposeLabel);
                textViewPurposeLabel.setTextColor(Color.parseColor("#f44336"));
            }

            comboBoxPurpose.choice(operatingJournal.getPurpose());
            editTextDepartment.setText(operatingJournal.getDepartment());
            editTextDuty.setText(operatingJournal.getDuty());
            editTextName.setText(operatingJournal.getName());
            editTextStartAddress.setText(operatingJournal.getStartAddress());
            // A blank stored address is replaced with a placeholder meaning no location
            // information. The lookup at the end of this method compares the field with
            // R.string.empty_address, so it only runs when that resource equals the text shown.
            if(editTextStartAddress.getText().toString().equals("")) {
                editTextStartAddress.setText("위치정보가 없습니다.");
            }
            editTextStopAddress.setText(operatingJournal.getStopAddress());
            if(editTextStopAddress.getText().toString().equals("")) {
                editTextStopAddress.setText("위치정보가 없습니다.");
            }

            // When the entry's hyundaiSave value is "Y", the distance shown comes from the
            // connected-car distance; any other value uses the stored distance. Both go through
            // the default-locale formatter, so 12345 shows as 12,345 in a Korean or English
            // locale.
            boolean hyundaiSave = operatingJournal.getHyundaiSave().equals("Y");

            if(hyundaiSave) {
                editTextDistance.setText(formatter.format(operatingJournal.getHyundaiDistance()));
            }else {
                editTextDistance.setText(formatter.format(operatingJournal.getDistance()));
            }

            // Odometer readings are written as plain digits. updateDistance and save strip commas
            // before parsing, so both grouped and plain text parse to the same number.
            editTextStartDistance.setText("" + operatingJournal.getStartDistance());
            editTextStopDistance.setText("" + operatingJournal.getStopDistance());

            // The time fields use 24-hour HH:mm text, which the click handlers and save split on
            // ":" into an hour and a minute.
            SimpleDateFormat sdfDate = new SimpleDateFormat(DATE_FORMAT, getResources().getConfiguration().locale);
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", getResources().getConfiguration().locale);

            editTextStartDate.setText(sdfDate.format(operatingJournal.getStartDate()));
            editTextStartTime.setText(sdfTime.format(operatingJournal.getStartTime()));
            editTextStopTime.setText(sdfTime.format(operatingJournal.getStopTime()));

            editTextBigo.setText(operatingJournal.getBigo());
            // An amount of zero or less leaves its field blank, and save turns a blank field back
            // into 0, so such amounts round-trip as 0.
            if(operatingJournal.getOilAmount() > 0) {
                editTextOilAmount.setText("" + operatingJournal.getOilAmount());
            }
            if(operatingJournal.getTollAmount() > 0) {
                editTextTollAmount.setText("" + operatingJournal.getTollAmount());
            }
            if(operatingJournal.getGitaAmount() > 0) {
                editTextGitaAmount.setText("" + operatingJournal.getGitaAmount());
            }


            editTextStartDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    JUtil.hideKeypad(activity);

                    final String d = editTextStartDate.getText().toString();
                    // The helper gets the current text and the same DATE_FORMAT, and hands the
                    // chosen date back already formatted as strSelectedDate. Setting that text
                    // fires the start date watcher.
                    new DatePickerHelper(ModifyActivity_v2.this, d, DATE_FORMAT) {
                        @Override
                        public void onChoiceDate(String selectedDate, String strSelectedDate, long longDate) {
                            editTextStartDate.setText(strSelectedDate);
                        }
                    };
                }
            });

            editTextStartTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    JUtil.hideKeypad(activity);

                    String time = editTextStartTime.getText().toString();

                    // The text holds HH:mm, as written by setData or onStartTimeSetListener, so
                    // times[0] and times[1] give the hour and minute that the 24-hour picker opens
                    // on.
                    String[] times = time.split(":");
                    int hour = Integer.parseInt(times[0]);
                    int min = Integer.parseInt(times[1]);
                    TimePickerDialog dialog = new TimePickerDialog(activity, onStartTimeSetListener, hour, min, true);
                    dialog.show();
                }
            });

            editTextStopTime.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    JUtil.hideKeypad(activity);

                    String time = editTextStopTime.getText().toString();

                    // Same parsing as the start time; the result goes to onStopTimeSetListener.
                    String[] times = time.split(":");
                    int hour = Integer.parseInt(times[0]);
                    int min = Integer.parseInt(times[1]);
                    TimePickerDialog dialog = new TimePickerDialog(activity, onStopTimeSetListener, hour, min, true);
                    dialog.show();
                }
            });

            editTextMap = findViewById(R.id.editTextMap);
            editTextMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ModifyActivity_v2.this, MapsActivity_v2.class);

                    // The recorded points go to the map as a JSON list under "locationsJson" only
                    // when the entry saved map points. Otherwise MapsActivity_v2 starts without
                    // that extra.
                    if(operatingJournal.isSaveMapPoint()) {
                        String locationJson = new Gson().toJson(operatingJournal.getMapPoints());
                        intent.putExtra("locationsJson", locationJson);
                    }

                    startActivity(intent);
                }
            });

            // Watchers are attached only now, after every field has been filled, so the setText
            // calls above leave isChange false. The address lookup below runs afterwards, so an
            // address it fills in does mark the form as changed.
            isChangeData();

            // 주소를 처리하자
            List<MyLocation> locations = operatingJournal.getMapPoints();
            if(locations != null && locations.size() > 0) {
                if(editTextStartAddress.getText().toString().equals(getString(R.string.empty_address))) {

                    // Walks forward from the first recorded point and keeps the first one the
                    // geocoder resolves, so the start address comes from the earliest point that
                    // can be resolved.
                    for(int i=0; i<locations.size(); i++) {
                        String address = searchLocation(activity, locations.get(i).getLatitude(), locations.get(i).getLongitude());

                        if(!address.equals(getString(R.string.empty_address))) {
                            editTextStartAddress.setText(address);
                            break;
                        }
                    }
                }

                if(editTextStopAddress.getText().toString().equals(getString(R.string.empty_address))) {

                    // The index size-1-i walks backwards: with 4 points it tries 3, 2, 1, 0, so
                    // the stop address comes from the latest point that can be resolved.
                    for(int i=0; i<locations.size(); i++) {
                        String address = searchLocation(activity, locations.get(locations.size() - 1 - i).getLatitude(), locations.get(locations.size() - 1 - i).getLongitude());

                        if(!address.equals(getString(R.string.empty_address))) {
                            editTextStopAddress.setText(address);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one watcher per editable field; each paints the save button white and sets isChange.
     * The odometer watchers also recompute the distance through updateDistance. The odometer and
     * amount watchers show a toast once the text reaches 10 characters, but that is only a
     * warning: the text is kept, and a value too large for an int later fails parseInt.
     */
    private void isChangeData() {
        editTextStartDistance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length counts every character, including any grouping commas, so
                // "12,345,678" is 10 characters long and shows the warning.
                if(s.length() >= 10) {
                    Toast.makeText(activity, "입력할 수 있는 최대거리를 초과하였습니다.", Toast.LENGTH_SHORT).show();
                }
                // Runs on every keystroke, so a partly typed stop reading can briefly show a
                // negative distance until typing is finished.
                updateDistance();

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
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
                if(s.length() >= 10) {
                    Toast.makeText(activity, "입력할 수 있는 최대거리를 초과하였습니다.", Toast.LENGTH_SHORT).show();
                }
                updateDistance();

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextPurpose.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextStartAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextStopAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextDepartment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A picker choice writes through setText, which fires this watcher even when the same
        // value is picked again, so that also counts as a change.
        editTextStartDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextStartTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextStopTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextOilAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The amount fields use the same 10-character warning as the odometers, with a
                // message about the maximum amount instead.
                if(s.length() >= 10) {
                    Toast.makeText(activity, "입력할 수 있는 최대금액을 초과하였습니다.", Toast.LENGTH_SHORT).show();
                }
                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextTollAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() >= 10) {
                    Toast.makeText(activity, "입력할 수 있는 최대금액을 초과하였습니다.", Toast.LENGTH_SHORT).show();
                }
                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextGitaAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() >= 10) {
                    Toast.makeText(activity, "입력할 수 있는 최대금액을 초과하였습니다.", Toast.LENGTH_SHORT).show();
                }
                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The remarks field has no length warning; any edit just marks the form as changed.
        editTextBigo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                customActionbar.setSaveButtonColor("#FFFFFF");
                isChange = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reverse-geocodes one point with a Korean locale and returns a space-separated region string.
     * It returns a placeholder meaning no location information when no address comes back or when
     * the lookup throws IOException. If the admin area, locality and sub-admin area are all
     * present, they are joined directly. Otherwise the first address line is split on spaces.
     */
    private String searchLocation(Context context, double latitude, double longitude) {
        String location = "위치정보가 없습니다.";

        Geocoder geocoder = new Geocoder(context, Locale.KOREA);
        List<Address> address = null;

        try {
            address = geocoder.getFromLocation(latitude, longitude, 1);
            Address a = null;
            if (address != null && address.size() > 0) {
                a = address.get(0);
            }

            if (a != null) {
                MyAddress myAddress = new MyAddress();
                String sido = a.getAdminArea();
                String gugun = a.getLocality();
                String donglee = a.getSubAdminArea();

                if(TextUtils.isEmpty(sido) || TextUtils.isEmpty(gugun) || TextUtils.isEmpty(donglee)) {
                    String fullLoc = a.getAddressLine(0);
                    if(!TextUtils.isEmpty(fullLoc)) {
                        String[] locs = fullLoc.split(" ");

                        myAddress.setFullAddress(fullLoc);
                        if(locs.length > 0) myAddress.setCountry(locs[0]);
                        if(locs.length > 1) myAddress.setSido(locs[1]);
                        if(locs.length > 2) myAddress.setGugun(locs[2]);
                        if(locs.length > 3) myAddress.setDongLee(locs[3]);

                        location = "";
                        // Keeps tokens 1 through length-2, dropping the first and the last, each
                        // followed by a space: the tokens "A B C D E" give "B C D ". An address
                        // line of two tokens or fewer leaves location empty rather than the
                        // placeholder.
                        for(int i=1; i<locs.length-1; i++) {
                            location += locs[i] + " ";
                        }
                    }
                }else {
                    location = sido + " " + gugun + " " + donglee;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Subtracts the start odometer from the stop odometer after stripping commas and shows the
     * result: start 12,300 and stop 12,450 give 150. For an entry that is not the last row, the
     * checkbox for adjusting later entries appears only when the distance is not negative and the
     * stop reading differs from the one loaded. For the last row, its visibility is left alone.
     * Any parse failure, such as an empty field, is printed and leaves the distance text as it
     * was.
     */
    private void updateDistance() {
        try {
            NumberFormat formatter = NumberFormat.getInstance();

            int s = Integer.parseInt(editTextStartDistance.getText().toString().replaceAll(",", ""));
            int e = Integer.parseInt(editTextStopDistance.getText().toString().replaceAll(",", ""));

            int dist = e - s;
            editTextDistance.setText(formatter.format(dist));

            if(!operatingJournal.isLastRow()) {
                if (dist >= 0) {
                    // 현재거리변경처리시 원래 거리와 비교해서 값의 변경 사항이 있으면 표시
                    if (e != operatingJournal.getStopDistance()) {
                        checkboxNextAll.setVisibility(View.VISIBLE);
                    } else {
                        checkboxNextAll.setVisibility(View.GONE);
                    }
                } else {
                    checkboxNextAll.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TimePickerDialog.OnTimeSetListener onStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Two-digit padding keeps the HH:mm shape: 7 and 5 become "07:05", which the click
            // handlers and save split back on ":".
            final String strHour = String.format("%02d", hourOfDay);
            final String strMin = String.format("%02d", minute);

            final String strTime = strHour + ":" + strMin;
            editTextStartTime.setText(strTime);
        }
    };

    TimePickerDialog.OnTimeSetListener onStopTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            final String strHour = String.format("%02d", hourOfDay);
            final String strMin = String.format("%02d", minute);

            final String strTime = strHour + ":" + strMin;
            editTextStopTime.setText(strTime);
        }
    };

    /**
     * Checks and posts the edited entry. A negative distance stops here with a message. Any parse
     * failure in the odometers, date, times or amounts lands in the catch and shows the generic
     * data error instead.
     */
    private void save() {

        try {
            int s = Integer.parseInt(editTextStartDistance.getText().toString().replaceAll(",", ""));
            int e = Integer.parseInt(editTextStopDistance.getText().toString().replaceAll(",", ""));

            int dist = e - s;
            if(dist < 0) {
                JAlertDialog.showMessage(this, getString(R.string.distance_wrongly));

                return;
            }

            // 날자를 변경함 처리해야한다. yyyy.MM.dd (E) 형식
            SimpleDateFormat sdfDate = new SimpleDateFormat(DATE_FORMAT, getResources().getConfiguration().locale);
            // Parsing with the same pattern and locale that formatted the field gives midnight of
            // that day in the default time zone. That instant is the base for both times.
            Date date = sdfDate.parse(editTextStartDate.getText().toString());

            String startTime = editTextStartTime.getText().toString();
            String stopTime = editTextStopTime.getText().toString();

            String[] startTimes = startTime.split(":");
            String[] stopTimes = stopTime.split(":");

            int startH = Integer.parseInt(startTimes[0]);
            int startM = Integer.parseInt(startTimes[1]);

            int stopH = Integer.parseInt(stopTimes[0]);
            int stopM = Integer.parseInt(stopTimes[1]);

            long defaultTime = date.getTime();

            // Times are sent as full instants on the start date: 09:30 adds 9*3,600,000 +
            // 30*60,000 = 34,200,000 ms to midnight. The stop time uses the same base day, so a
            // stop earlier than the start is not moved to the next day. The int products stay
            // below 2^31, since 23*3,600,000 is 82,800,000.
            long startTimeMillis = defaultTime + (startH * 3600 * 1000) + (startM * 60 * 1000);
            long stopTimeMillis = defaultTime + (stopH * 3600 * 1000) + (stopM * 60 * 1000);

            // A blank amount becomes 0; otherwise commas are stripped before parseInt.
            int oilAmount = TextUtils.isEmpty(editTextOilAmount.getText().toString()) ? 0 : Integer.parseInt(editTextOilAmount.getText().toString().replaceAll(",", ""));
            int tollAmount = TextUtils.isEmpty(editTextTollAmount.getText().toString()) ? 0 : Integer.parseInt(editTextTollAmount.getText().toString().replaceAll(",", ""));
            int gitaAmount = TextUtils.isEmpty(editTextGitaAmount.getText().toString()) ? 0 : Integer.parseInt(editTextGitaAmount.getText().toString().replaceAll(",", ""));

            SetOperatingJournalParam setJournalParam = new SetOperatingJournalParam();

			// Staff and user come from the stored registration preferences, the same pair that
			// remove sends.
			setJournalParam.setStaff(RegisterPreference_v2.getStaff(this));
			setJournalParam.setUser(RegisterPreference_v2.getUser(this));

			// Seq and car seq come from the loaded entry rather than the intent, so the request
			// names the entry the server returned.
			setJournalParam.setSeq(operatingJournal.getSeq());
            setJournalParam.setCarSeq(operatingJournal.getCarSeq());
            setJournalParam.setDepartment(editTextDepartment.getText().toString());
            setJournalParam.setDuty(editTextDuty.getText().toString());
            setJournalParam.setName(editTextName.getText().toString());

            setJournalParam.setPurpose(comboBoxPurpose.getValue());
            setJournalParam.setStartDate(date.getTime());
            setJournalParam.setStartTime(startTimeMillis);
            setJournalParam.setStopTime(stopTimeMillis);
            setJournalParam.setStartAddress(editTextStartAddress.getText().toString());
            setJournalParam.setStopAddress(editTextStopAddress.getText().toString());
            setJournalParam.setStartDistance(s);
            setJournalParam.setStopDistance(e);
            setJournalParam.setDistance(dist);
            setJournalParam.setBigo(editTextBigo.getText().toString());

            setJournalParam.setOilAmount(oilAmount);
            setJournalParam.setTollAmount(tollAmount);
            setJournalParam.setGitaAmount(gitaAmount);

            // The flag is sent only when the checkbox is both shown by updateDistance and ticked;
            // a box that was ticked and later hidden does not send it.
            if(checkboxNextAll.getVisibility() == View.VISIBLE && checkboxNextAll.isChecked()) {
                setJournalParam.setModifyAfterDistance(true);
            }

            GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_modify, R.string.analytics_modify_action_save);

            // The server's reply arrives at setOperatingJournalListener.
            new VolleyJsonHelper<SetOperatingJournalParam, SetOperatingJournalResult>(this).request(UrlDefine.SET_OPERATING_JOURNAL, setJournalParam, SetOperatingJournalResult.class, setOperatingJournalListener, true, true, true);
        } catch (Exception e) {
            JAlertDialog.showMessage(this, getString(R.string.data_wrongly));
        }
    }

    /**
     * On success, the server returns the updated car list, which replaces the stored cars through
     * CarManager before the screen closes. Errors and messages do nothing here, so the screen
     * stays open with the user's edits.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<SetOperatingJournalParam, SetOperatingJournalResult> setOperatingJournalListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetOperatingJournalParam, SetOperatingJournalResult>() {

        @Override
        public void onSuccess(SetOperatingJournalParam param, SetOperatingJournalResult result) {

            // 갱신된 CAR DATA가 넘어오는 곳
            CarManager.setCars(getApplicationContext(), result.getCars());

            Toast.makeText(getApplicationContext(), getString(R.string.complete_save), Toast.LENGTH_LONG).show();

            pushResult();
        }

        @Override
        public void onError(SetOperatingJournalParam param, VolleyError error) {
        }

        @Override
        public void onMessage(SetOperatingJournalParam param, SetOperatingJournalResult result) {
        }
    };

    /**
     * Acts only once the entry is loaded. The remove request is built only in onYes of the
     * confirmation, and onCancel does nothing. Only the seq, staff and user are sent.
     */
    private void remove() {
        if(operatingJournal != null) {
            new JAlertConfirm(this, getString(R.string.confirm_remove)) {
                @Override
                public void onYes() {
                    SetOperatingJournalParam setJournalParam = new SetOperatingJournalParam();

					setJournalParam.setStaff(RegisterPreference_v2.getStaff(activity));
					setJournalParam.setUser(RegisterPreference_v2.getUser(activity));

					setJournalParam.setSeq(operatingJournal.getSeq());
					new VolleyJsonHelper<SetOperatingJournalParam, SetOperatingJournalResult>((FragmentActivity)activity).request(UrlDefine.REMOVE_OPERATING_JOURNAL, setJournalParam, SetOperatingJournalResult.class, removeOperatingJournalListener, true, true, true);

					GoogleAnalyticsManager_v2.sendAction(getApplicationContext(), R.string.title_activity_modify, R.string.analytics_modify_action_remove);
                }

                @Override
                public void onCancel() {

                }
            };
        }
    }

    /**
     * Success shows a toast and closes through pushResult, like a save. Unlike a save, this path
     * refreshes no car data.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<SetOperatingJournalParam, SetOperatingJournalResult> removeOperatingJournalListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetOperatingJournalParam, SetOperatingJournalResult>() {

        @Override
        public void onSuccess(SetOperatingJournalParam param, SetOperatingJournalResult result) {
            Toast.makeText(ModifyActivity_v2.this, getString(R.string.complelte_remove), Toast.LENGTH_SHORT).show();

            pushResult();
        }

        @Override
        public void onError(SetOperatingJournalParam param, VolleyError error) {
        }

        @Override
        public void onMessage(SetOperatingJournalParam param, SetOperatingJournalResult result) {
        }
    };

    /**
     * No result is set here, so leaving by back returns whatever result is already set, by default
     * cancelled, without the reload flag.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reuses the launching intent, so its extras, including seq, go back to the caller along with
     * reload_list set to true. finish() closes the screen right after the result is set.
     */
    private void pushResult() {
        Intent intent = getIntent();
		intent.putExtra("reload_list", true);
        setResult(RESULT_OK, intent);
        finish();
    }

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
