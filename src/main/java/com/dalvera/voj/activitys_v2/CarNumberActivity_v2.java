/*
 * Collects a vehicle plate number in three parts and, after checking its format, passes it to
 * CarInfoActivity_v2 together with the identity and company values it received. onCreate reads
 * Intent extras, derives uid and password for new registrations, then requests the current user
 * from the server so getUserHelperListener can prefill the three fields from the stored plate.
 * onClick joins the fields, validates the result and builds the Intent for the modify,
 * social-login or email-login path. The carNumber field is written by both: the server response
 * sets it, and the confirm click rebuilds it from the fields.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.param.GetUserParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.GetUserResult;
import com.dalvera.voj.type.User;
import com.dalvera.volley.VolleyJsonHelper;

import java.util.regex.Pattern;

public class CarNumberActivity_v2 extends BaseActivity_v2 implements View.OnClickListener {

    private EditText et_car_number1, et_car_number2, et_car_number3;
    private Button btn_choose;

    private ProgressBar pb;
    private String carNumber;
    private String companyName;
    private String department;
    private String duty;
    private String name;
    private long companySeq;
    private String ikey;
    /**
     * For new registrations uid and password are derived in onCreate; when isModify is set, uid
     * keeps the raw Intent value and password stays null.
     */
    private String snsUserKey, snsName, uid, password;
    private String kakao_img;
    /**
     * isModify selects the action bar title and the shorter Intent sent on confirm; isProfile is
     * only forwarded.
     */
    private boolean isModify, isProfile;

    public CarNumberActivity_v2() {
        carNumber = "";
        companySeq = 0;
        ikey = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_v2_car_number);

        Intent intent = getIntent();
        isModify = intent.getBooleanExtra("isModify", false);
        isProfile = intent.getBooleanExtra("isProfile", false);

        kakao_img = intent.getStringExtra("kakao_img");
        snsUserKey = intent.getStringExtra("sns_user_key");
        snsName = intent.getStringExtra("sns_name");
        uid = intent.getStringExtra("uid");

        companyName = intent.getStringExtra("companyName");
        department = intent.getStringExtra("department");
        duty = intent.getStringExtra("duty");
        name = intent.getStringExtra("name");

        // New registrations only. Any snsName other than "email", null included, rebuilds uid as
        // provider plus "_" plus key, e.g. "kakao" and "123" give "kakao_123". This uid is also
        // the one sent in the GET_USER request below.
        if(isModify == false) {
            if("email".equals(snsName) == false) {
                uid = snsName + "_" + snsUserKey;
                password = "";
            } else {
                uid = intent.getStringExtra("uid");
                password = intent.getStringExtra("password");
            }
        }

        companySeq = intent.getLongExtra("companySeq", 0);
        ikey = intent.getStringExtra("ikey");
        // ikey goes into the GET_USER request and the next screen's Intent, so a missing extra
        // becomes "" rather than null.
        if(ikey == null) {
            ikey = "";
        }

        Log.d(TAG, "CarNumberActivity_v2 uid : " + uid);
        Log.d(TAG, "CarNumberActivity_v2 snsUserKey : " + snsUserKey);
        Log.d(TAG, "CarNumberActivity_v2 snsName : " + snsName);
        Log.d(TAG, "CarNumberActivity_v2 companySeq : " + companySeq);
        Log.d(TAG, "CarNumberActivity_v2 ikey : " + ikey);
        Log.d(TAG, "CarNumberActivity_v2 companyName : " + companyName);
        Log.d(TAG, "CarNumberActivity_v2 department : " + department);
        Log.d(TAG, "CarNumberActivity_v2 duty : " + duty);
        Log.d(TAG, "CarNumberActivity_v2 name : " + name);

        if(isModify ==  true) {
            super.setDefaultActionBar("차량변경");
        } else {
            super.setDefaultActionBar("차량등록");
        }
        
        et_car_number1 = findViewById(R.id.et_car_number1);
        et_car_number2 = findViewById(R.id.et_car_number2);
        et_car_number3 = findViewById(R.id.et_car_number3);
        et_car_number1.requestFocus();

        btn_choose = findViewById(R.id.btn_choose);
        btn_choose.setOnClickListener(this);

        pb = findViewById(R.id.pb);

        carNumberCheck();

        // Fetches the current user to prefill the plate. The progress bar is hidden when the
        // request ends, whatever its result.
        GetUserParam request = new GetUserParam();
        request.setUid(uid);
        request.setIkey(ikey);
        new VolleyJsonHelper<GetUserParam, GetUserResult>(this).request(UrlDefine.GET_USER, request, GetUserResult.class, getUserHelperListener, false, false, true);
    }

    private void carNumberCheck() {
        et_car_number1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_car_number2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_car_number3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == btn_choose) {
            // Joins the parts with no separator: "12", "가", "3456" become "12가3456". Whitespace is
            // not removed, so a stray space makes the pattern match fail.
            carNumber = et_car_number1.getText().toString() + et_car_number2.getText().toString() + et_car_number3.getText().toString();
            if (!carNumber.equals("")) {
                // Accepts 2 or 3 digits, one hangul character from the bracket, 4 digits, then
                // any number of '/'. "12가3456" has 7 characters and "123가3456" has 8.
                Pattern carPattern = Pattern.compile("^" + "\\d{2,3}" + "[" + "가나다라마거너더러머버서어저고노도로모보소오조구누두루무부수우주바사아자허배호하" + "]" + "\\d{4}" + "/*$");
                boolean matchedCarPattern = carPattern.matcher(carNumber).matches();

                if (matchedCarPattern == true) {
                    // Modify path forwards only isModify, isProfile and the plate; no identity or
                    // company values are passed.
                    if (isModify == true) {
                        Intent intent = new Intent(this, CarInfoActivity_v2.class);
                        intent.putExtra("isModify", true);
                        intent.putExtra("isProfile", isProfile);
                        intent.putExtra("carNumber", carNumber);
                        startActivity(intent);
                    } else {
                        // Every non-email login is forwarded with sns_name "kakao", whatever
                        // snsName held, and carries the provider key and image instead of uid and
                        // password.
                        if("email".equals(snsName) == false) {
                            Intent carIntent = new Intent(this, CarInfoActivity_v2.class);
                            carIntent.putExtra("sns_user_key", snsUserKey);
                            carIntent.putExtra("sns_name", "kakao");
                            carIntent.putExtra("kakao_img", kakao_img);
                            carIntent.putExtra("carNumber", carNumber);
                            carIntent.putExtra("ikey", ikey);
                            carIntent.putExtra("companyName", companyName);
                            carIntent.putExtra("department", department);
                            carIntent.putExtra("duty", duty);
                            carIntent.putExtra("name", name);
                            startActivity(carIntent);
                        } else {
                            // Email login forwards uid and password in place of the social key and
                            // image.
                            Intent carIntent = new Intent(this, CarInfoActivity_v2.class);
                            carIntent.putExtra("uid", uid);
                            carIntent.putExtra("password", password);
                            carIntent.putExtra("sns_name", "email");
                            carIntent.putExtra("carNumber", carNumber);
                            carIntent.putExtra("ikey", ikey);
                            carIntent.putExtra("companyName", companyName);
                            carIntent.putExtra("department", department);
                            carIntent.putExtra("duty", duty);
                            carIntent.putExtra("name", name);
                            startActivity(carIntent);
                        }
                    }
                } else {
                    Toast.makeText(activity, "차량번호 형식에 맞게 7자리 또는 8자리를 입력해주세요", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "차량번호를 입력해주세요." + carNumber, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private VolleyJsonHelper.VolleyJsonHelperListener<GetUserParam, GetUserResult> getUserHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<GetUserParam, GetUserResult>() {
        @Override
        public void onSuccess(GetUserParam request, GetUserResult response) {
            pb.setVisibility(View.GONE);
            
            User userResult = response.getUser();
            // Stored before the null check below, so putUser receives the response's user even
            // when it is null.
            RegisterPreference_v2.putUser(activity, userResult);
            
            if (userResult != null) {
                // Overwrites the carNumber field with the server's trimmed plate; onClick rebuilds
                // the field from the inputs, so this value only drives the split below.
                carNumber = userResult.getCarNumber().trim();
                // With "N" the three fields are cleared instead of filled; any other code, such as
                // the "S" written by CarInfoSelfActivity_v2, allows prefill.
                if (!userResult.getAutoCarApi().equals("N")) {
                    Log.d(TAG, "user.getAutoCarApi() : " + userResult.getAutoCarApi());

                    if (!TextUtils.isEmpty(carNumber)) {
                        Log.d(TAG, "carNumber length : " + carNumber.length());
                        // Splits the plate at fixed positions: 8 characters go 3/1/4 ("123가3456"
                        // gives "123", "가", "3456"), 7 characters go 2/1/4 ("12가3456" gives "12",
                        // "가", "3456").
                        if (carNumber.length() == 8) {
                            String car_number1 = carNumber.substring(0, 3);
                            String car_number2 = carNumber.substring(3, 4);
                            String car_number3 = carNumber.substring(4);

                            et_car_number1.setText(car_number1);
                            et_car_number2.setText(car_number2);
                            et_car_number3.setText(car_number3);
                        } else if (carNumber.length() == 7) {
                            String car_number1 = carNumber.substring(0, 2);
                            String car_number2 = carNumber.substring(2, 3);
                            String car_number3 = carNumber.substring(3);

                            et_car_number1.setText(car_number1);
                            et_car_number2.setText(car_number2);
                            et_car_number3.setText(car_number3);
                        } else {
                            et_car_number1.setText("");
                            et_car_number2.setText("");
                            et_car_number3.setText("");
                        }
                    }
                } else {
                    Log.d(TAG, "user.getAutoCarApi() : " + userResult.getAutoCarApi());
                    et_car_number1.setText("");
                    et_car_number2.setText("");
                    et_car_number3.setText("");
                }
            }
        }

        @Override
        public void onMessage(GetUserParam request, GetUserResult response) {
            pb.setVisibility(View.GONE);
        }

        @Override
        public void onError(GetUserParam request, VolleyError error) {
            pb.setVisibility(View.GONE);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home/up closes the screen without moving on.
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
