/*
 * Collects a car's model, first-registration year and month, and engine displacement typed by the
 * user, then either updates the stored user on the server or registers a new account with them.
 * onCreate copies identity, company and car values from the launching Intent into fields and
 * prefills the form. onClick sends the confirm button to setUserUpdate when isModify is set and to
 * UserAccountManager.registerUser otherwise. The date label is written by dateSetListener, which a
 * year-month picker calls. A successful update stores the returned user and cars and navigates
 * away; a completed registration restarts the app through IntroActivity_v2.
 */
package com.dalvera.voj.activitys_v2;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.dialog.MyYearMonthPickerDialog;
import com.dalvera.voj.helper.NumberFormatWatcher;
import com.dalvera.voj.manager.CarManager;
import com.dalvera.voj.manager.SoftKeyboardDectectorView;
import com.dalvera.voj.manager.UserAccountManager;
import com.dalvera.voj.param.SetUserParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.SetUserResult;
import com.dalvera.voj.type.User;
import com.dalvera.volley.VolleyJsonHelper;

public class CarInfoSelfActivity_v2 extends BaseActivity_v2 implements View.OnClickListener {

    private LinearLayout layout_top;
    private TextView tv_car_info2;
    private TextView tv_car_number2;
    private EditText et_car_model, et_amount_of_exhaust;
    private TextView tv_car_enroll_year_date;
    private Button btn_cancel, btn_confirm;
    private ImageView img_car_clear, img_exhaust_clear;
    /**
     * Last year and month picked in the dialog; only dateSetListener writes them, and nothing in
     * this class reads them back.
     */
    private int mYear;
    private int mMonth;

    /**
     * Hold the Intent values until onCreate prefills the form; on registration they are refreshed
     * from the form, while setUserUpdate reads the views directly instead.
     */
    private String carModel, enrollDate, amountOfExhaust;
    private String carNumber;
    private String companyName;
    private String department;
    private String duty;
    private String name;
    private long companySeq;
    private String ikey;
    private String snsUserKey, snsName, uid, password;
    /**
     * isModify picks update versus registration when confirm is pressed; isProfile picks which
     * screen a successful update opens.
     */
    private boolean isModify, isProfile;
    private SoftKeyboardDectectorView softKeyboardDecector;

    private UserAccountManager userAccountManager;

    /**
     * Defaults only: onCreate replaces each of these from Intent extras, and only companySeq (to
     * 0) and ikey (to "") get a fallback when their extra is missing.
     */
    public CarInfoSelfActivity_v2() {
        carModel = "";
        enrollDate = "";
        amountOfExhaust = "";
        companySeq = 0;
        ikey = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_car_info_self);
        super.setDefaultActionBar("직접 수정");
        
        Intent intent = getIntent();
        isModify = intent.getBooleanExtra("isModify", false);
        isProfile = intent.getBooleanExtra("isProfile", false);

        snsUserKey = intent.getStringExtra("sns_user_key");
        snsName = intent.getStringExtra("sns_name");
        // Overwritten by both branches of the sns_name check below.
        uid = intent.getStringExtra("uid");

        carNumber = intent.getStringExtra("carNumber");
        carModel = intent.getStringExtra("carModel");
        enrollDate = intent.getStringExtra("enrollDate");
        amountOfExhaust = intent.getStringExtra("amountOfExhaust");

        companyName = intent.getStringExtra("companyName");
        department = intent.getStringExtra("department");
        duty = intent.getStringExtra("duty");
        name = intent.getStringExtra("name");

        // A null snsName also takes this branch, since "email".equals(null) is false. Example:
        // snsName "kakao" and snsUserKey "123" give uid "kakao_123" with an empty password; a null
        // key would give "kakao_null".
        if("email".equals(snsName) == false) {
            uid = snsName + "_" + snsUserKey;
            password = "";
        } else {
            uid = intent.getStringExtra("uid");
            password = intent.getStringExtra("password");
        }

        companySeq = intent.getLongExtra("companySeq", 0);
        ikey = intent.getStringExtra("ikey");
        // ikey is passed to registerUser, so a missing extra becomes an empty string rather than
        // null.
        if(ikey == null) {
            ikey = "";
        }

        Log.d(TAG, "CarInfoSelfActivity_v2 uid : " + uid);
        Log.d(TAG, "CarInfoSelfActivity_v2 snsName : " + snsName);
        Log.d(TAG, "CarInfoSelfActivity_v2 CarNumberActivity_v2 ikey : " + ikey);

        Log.d(TAG, "CarInfoSelfActivity_v2 uid : " + uid);
        Log.d(TAG, "CarInfoSelfActivity_v2 snsName : " + snsName);
        Log.d(TAG, "CarInfoSelfActivity_v2 companySeq : " + companySeq);
        Log.d(TAG, "CarInfoSelfActivity_v2 ikey : " + ikey);
        Log.d(TAG, "CarInfoSelfActivity_v2 companyName : " + companyName);
        Log.d(TAG, "CarInfoSelfActivity_v2 department : " + department);
        Log.d(TAG, "CarInfoSelfActivity_v2 duty : " + duty);
        Log.d(TAG, "CarInfoSelfActivity_v2 name : " + name);

        userAccountManager = new UserAccountManager(this);

        layout_top = findViewById(R.id.layout_top);

        et_car_model = findViewById(R.id.et_car_model);
        tv_car_enroll_year_date = findViewById(R.id.tv_car_enroll_year_date);
        tv_car_enroll_year_date.setOnClickListener(this);
        et_amount_of_exhaust = findViewById(R.id.et_amount_of_exhaust);
        // Every read of this field strips commas before the value is sent, so a displayed "1,998"
        // goes out as "1998".
        et_amount_of_exhaust.addTextChangedListener(new NumberFormatWatcher(et_amount_of_exhaust));

        tv_car_info2 = findViewById(R.id.tv_car_info2);
        tv_car_number2 = findViewById(R.id.tv_car_number2);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);

        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        img_car_clear = findViewById(R.id.img_car_clear);
        img_car_clear.setOnClickListener(this);
        img_exhaust_clear = findViewById(R.id.img_exhaust_clear);
        img_exhaust_clear.setOnClickListener(this);
        // Starts hidden because focus is requested on the car model field; it is shown only while
        // its own field has focus.
        img_exhaust_clear.setVisibility(View.INVISIBLE);

        et_car_model.setText(carModel);
        tv_car_enroll_year_date.setText(enrollDate);
        et_amount_of_exhaust.setText(amountOfExhaust);

        et_car_model.requestFocus();

        // Ties each clear icon's visibility to whether its own field currently has focus.
        et_car_model.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    img_car_clear.setVisibility(View.VISIBLE);
                } else {
                    img_car_clear.setVisibility(View.INVISIBLE);
                }
            }
        });

        et_amount_of_exhaust.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    img_exhaust_clear.setVisibility(View.VISIBLE);
                } else {
                    img_exhaust_clear.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Opens WEB_SERVER plus "/" plus the clicked view's tag with ACTION_VIEW; a view with no tag
     * yields the path "null", because String.valueOf on a null Object returns "null".
     */
    public void clickAgreement(View view) {
        String url = String.valueOf(view.getTag());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(UrlDefine.WEB_SERVER + "/" + url));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_cancel) {
            finish();
        } else if (view == btn_confirm) {
            // Update path: no empty-field check is made here; setUserUpdate sends whatever the
            // views hold.
            if (isModify == true) {
                setUserUpdate();
            } else {
                carModel = et_car_model.getText().toString();
                enrollDate = tv_car_enroll_year_date.getText().toString();
                amountOfExhaust = et_amount_of_exhaust.getText().toString().replaceAll(",", "");
                // Model and date are required, displacement may be empty. The values passed to
                // registerUser are read again from the views and equal the fields just assigned.
                if (!carModel.equals("") && !enrollDate.equals("")) {
                    userAccountManager.registerUser(uid, snsName, password, companySeq, ikey, companyName, department, duty, name, carNumber, et_car_model.getText().toString(), tv_car_enroll_year_date.getText().toString(), et_amount_of_exhaust.getText().toString().replaceAll(",", ""), "S");
                    // Registration completion arrives through userAccountListener, whose
                    // onRegisterd restarts the app.
                    userAccountManager.setUserAccountListener(userAccountListener);
                } else {
                    Toast.makeText(activity, "모든 정보를 입력해주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == tv_car_enroll_year_date) {
            // The chosen value comes back through dateSetListener, which writes the date label.
            MyYearMonthPickerDialog yearMonthPicker = new MyYearMonthPickerDialog();
            yearMonthPicker.setListener(dateSetListener);
            yearMonthPicker.show(getSupportFragmentManager(), "YearMonthPickerTest");
        } else if (view == img_car_clear) {
            et_car_model.setText("");
        } else if (view == img_exhaust_clear) {
            et_amount_of_exhaust.setText("");
        }
    }

    /**
     * Formats the picked year and month as the label, padding single-digit months: year 2020 with
     * month 3 gives "2020년 03월", with month 11 gives "2020년 11월". dayOfMonth is ignored.
     */
    DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    mYear = year;
                    mMonth = month;

                    if (String.valueOf(mMonth).length() == 1) {
                        enrollDate = mYear + "년 0" + mMonth + "월";
                    } else {
                        enrollDate = mYear + "년 " + mMonth + "월";
                    }
                    tv_car_enroll_year_date.setText(enrollDate);
                }
            };

    /**
     * Edits the user object returned by RegisterPreference_v2 rather than one built from Intent
     * extras, so the account identity comes from the stored record. If no user is stored, no
     * request is sent and no message is shown.
     */
    private void setUserUpdate() {
        User user = RegisterPreference_v2.getUser(this);
        if (user != null) {
            user.setCarModel(et_car_model.getText().toString());
            user.setCarNumber(carNumber);
            user.setCarRegister(tv_car_enroll_year_date.getText().toString());
            user.setCarCC(et_amount_of_exhaust.getText().toString().replaceAll(",", ""));
            // Marks the car data with "S", the same code registerUser receives on the registration
            // path; CarNumberActivity_v2 skips its plate prefill only for "N".
            user.setAutoCarApi("S");

            SetUserParam param = new SetUserParam();
            param.setUser(user);
            new VolleyJsonHelper<SetUserParam, SetUserResult>(this).request(UrlDefine.SET_USER, param, SetUserResult.class, setUserHelperListener, false, false, true);
        }
    }


    private VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult> setUserHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult>() {
        @Override
        public void onSuccess(SetUserParam request, SetUserResult response) {
            // The stored user and car list are replaced with the server's response before the
            // toast and navigation.
            RegisterPreference_v2.putUser(activity, response.getUser());
            CarManager.setCars(activity, response.getCars());

            Toast.makeText(getApplicationContext(), getString(R.string.complete_save), Toast.LENGTH_LONG).show();
            // From the profile flow, CLEAR_TOP returns to an existing ProfileSingleActivity_v2 by
            // removing the activities above it; otherwise CLEAR_TASK with NEW_TASK empties the
            // task and starts MainActivity_v2 as its root.
            if (isProfile == true) {
                Intent intent = new Intent(activity, ProfileSingleActivity_v2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(activity, MainActivity_v2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onMessage(SetUserParam request, SetUserResult response) {

        }

        @Override
        public void onError(SetUserParam request, VolleyError error) {

        }
    };

    UserAccountManager.UserAccountListener userAccountListener = new UserAccountManager.UserAccountListener() {
        @Override
        public void onIdCheck(boolean isDuplicate) {

        }

        @Override
        public void onRegisterd() {
            restartApp();
        }

        @Override
        public void onUnRegistered() {

        }

        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }
    };

    /**
     * Reached after a completed registration: finishApplication runs first, then IntroActivity_v2
     * is started.
     */
    public void restartApp() {  //앱 재시작
        finishApplication();
        Intent intent = new Intent(this, IntroActivity_v2.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home/up button closes this screen without saving.
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
