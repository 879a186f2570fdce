/*
 * Looks up a car by its number on a server, shows its model, registration year and month and
 * displacement, and then registers a new account, updates the stored user, or hands off to a
 * manual-entry screen. onCreate runs setData before setLoading, because the lookup request sends
 * carNumber and the lookup listener hides pb, and setData fills both. The lookup answer reaches
 * getCarDataListener, which fills the text views; on a failed lookup it hides the confirm button
 * so only self-enrollment is left. The confirm button either saves the edited user through
 * setUserHelperListener or registers through userAccountManager, whose success callback restarts
 * the app at IntroActivity_v2.
 */
package com.dalvera.voj.activitys_v2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.manager.CarManager;
import com.dalvera.voj.manager.UserAccountManager;
import com.dalvera.voj.param.CarNumberParam;
import com.dalvera.voj.param.SetUserParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.CarNumberResult;
import com.dalvera.voj.result.SetUserResult;
import com.dalvera.voj.type.User;
import com.dalvera.volley.VolleyJsonHelper;

public class CarInfoActivity_v2 extends BaseActivity_v2 implements View.OnClickListener {

    /**
     * The three value views are read back as the car details sent on confirm and passed to the
     * self-enrollment screen, so they must hold their final text before either button is used.
     */
    private TextView tv_car_model, tv_car_enroll_year_date, tv_amount_of_exhaust, tv_car_number2, tv_car_info2;
    private Button btn_enroll_self, btn_confirm;
    private ProgressBar pb;
    /**
     * Only ikey starts non-null; the other strings stay null until setData copies them from the
     * intent.
     */
    private String carNumber, uid, password, snsUserKey, snsName, name, companyName, department, duty, kakao_img, ikey = "";
    private long companySeq = 0;
    private UserAccountManager userAccountManager;
    /**
     * isModify makes confirm update the stored user instead of registering a new one; isProfile
     * picks where to go after that update succeeds.
     */
    private boolean isModify, isProfile;
    /**
     * Matched in onActivityResult to tell a terms-of-use result apart from other results.
     */
    private static final int REQUEST_CODE_CLAUSE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_car_info);
        setData();
        setLoading();
    }

    /**
     * Copies every intent extra into fields and derives the login identity; it must run before
     * setLoading, which reads carNumber.
     */
    private void setData() {
        super.setDefaultActionBar("조회 결과");
        Intent intent = getIntent();
        isModify = intent.getBooleanExtra("isModify", false);
        isProfile = intent.getBooleanExtra("isProfile" , false);
        snsUserKey = intent.getStringExtra("sns_user_key");
        snsName = intent.getStringExtra("sns_name");
        kakao_img = intent.getStringExtra("kakao_img");
        companyName = intent.getStringExtra("companyName");
        department = intent.getStringExtra("department");
        duty = intent.getStringExtra("duty");
        name = intent.getStringExtra("name");
        uid = intent.getStringExtra("uid");

        // Any sign-up type other than "email", null included, gets a uid built from the type and
        // key with an empty password, e.g. "kakao" and "12345" give "kakao_12345"; only email
        // sign-ups keep the uid and password from the intent.
        if (!"email".equals(snsName)) {
            uid = snsName + "_" + snsUserKey;
            password = "";
        } else {
            uid = intent.getStringExtra("uid");
            password = intent.getStringExtra("password");
        }

        companySeq = intent.getLongExtra("companySeq", 0L);
        ikey = intent.getStringExtra("ikey");
        // A missing ikey becomes an empty string, so the extras and registration calls below get a
        // non-null value.
        if (ikey == null) {
            ikey = "";
        }
        carNumber = intent.getStringExtra("carNumber");

        userAccountManager = new UserAccountManager(this);

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        pb = findViewById(R.id.pb);

    }

    /**
     * Binds the result views and starts the car lookup by number; the views stay as laid out until
     * getCarDataListener fills them.
     */
    private void setLoading() {
        tv_car_model = findViewById(R.id.tv_car_model);
        tv_car_enroll_year_date = findViewById(R.id.tv_car_enroll_year_date);
        tv_amount_of_exhaust = findViewById(R.id.tv_amount_of_exhaust);
        tv_car_info2 = findViewById(R.id.tv_car_info2);
        tv_car_number2 = findViewById(R.id.tv_car_number2);
        btn_enroll_self = findViewById(R.id.btn_enroll_self);
        btn_confirm = findViewById(R.id.btn_confirm);

        btn_enroll_self.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        CarNumberParam param = new CarNumberParam();
        param.setCar_no(carNumber);

        Log.d(TAG, "carNumber : " + carNumber);
        // The reply is delivered to getCarDataListener, which decides between showing the found
        // car and offering only self-enrollment.
        new VolleyJsonHelper<CarNumberParam, CarNumberResult>((FragmentActivity) activity).request(UrlDefine.host("http://203.0.113.10") + "/api/carNumberRequest.php", param, CarNumberResult.class, getCarDataListener, false, false, true);
    }

    /**
     * The clicked view's tag holds a path that is appended to UrlDefine.WEB_SERVER and opened with
     * whatever app handles ACTION_VIEW.
     */
    public void clickAgreement(View v) {
        String webUrl = String.valueOf(v.getTag());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(UrlDefine.WEB_SERVER + "/" + webUrl));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Self-enrollment passes the looked-up values on as editable starting data; the extras
        // differ by mode so the next screen can finish the same update or registration flow.
        if (v == btn_enroll_self) {

            // In modify mode only the car fields and isProfile are passed, because the user
            // already exists.
            if (isModify) {
                Intent intent = new Intent(this, CarInfoSelfActivity_v2.class);
                intent.putExtra("isModify", true);
                intent.putExtra("isProfile" , isProfile);
                intent.putExtra("carNumber", carNumber);
                intent.putExtra("carModel", tv_car_model.getText().toString());
                intent.putExtra("enrollDate", tv_car_enroll_year_date.getText().toString());
                intent.putExtra("amountOfExhaust", tv_amount_of_exhaust.getText().toString());
                startActivity(intent);
            } else {
                if (!"email".equals(snsName)) {
                    Intent intent = new Intent(this, CarInfoSelfActivity_v2.class);
                    intent.putExtra("sns_user_key", snsUserKey);
                    // The sign-up type is sent as "kakao" here whatever snsName holds.
                    intent.putExtra("sns_name", "kakao");
                    intent.putExtra("kakao_img", kakao_img);
                    intent.putExtra("ikey", ikey);
                    intent.putExtra("companyName", companyName);
                    intent.putExtra("department", department);
                    intent.putExtra("duty", duty);
                    intent.putExtra("name", name);
                    intent.putExtra("carNumber", carNumber);
                    intent.putExtra("carModel", tv_car_model.getText().toString());
                    intent.putExtra("enrollDate", tv_car_enroll_year_date.getText().toString());
                    intent.putExtra("amountOfExhaust", tv_amount_of_exhaust.getText().toString());
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(this, CarInfoSelfActivity_v2.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("password", password);
                    intent.putExtra("sns_name", "email");
                    intent.putExtra("ikey", ikey);
                    intent.putExtra("companyName", companyName);
                    intent.putExtra("department", department);
                    intent.putExtra("duty", duty);
                    intent.putExtra("name", name);
                    intent.putExtra("carNumber", carNumber);
                    intent.putExtra("carModel", tv_car_model.getText().toString());
                    intent.putExtra("enrollDate", tv_car_enroll_year_date.getText().toString());
                    intent.putExtra("amountOfExhaust", tv_amount_of_exhaust.getText().toString());
                    startActivity(intent);
                }
            }
        } else if (v == btn_confirm) {
            // Modify mode saves over the stored user; otherwise a new account is registered with
            // the displayed car data.
            if (isModify) {
                setUserUpdate();
            } else {
                // Commas are stripped from the displacement, so "1,598" is sent as "1598"; a "-"
                // placeholder is sent as is.
                userAccountManager.registerUser(uid, snsName, password, companySeq, ikey, companyName,
                        department, duty, name, carNumber, tv_car_model.getText().toString(), tv_car_enroll_year_date.getText().toString(),
                        tv_amount_of_exhaust.getText().toString().replaceAll(",", ""), "Y");
                userAccountManager.setUserAccountListener(userAccountListener);
            }

        }
    }

    /**
     * Applies the displayed car fields to the user kept in RegisterPreference_v2 and posts it to
     * UrlDefine.SET_USER; if no user is stored, nothing is sent.
     */
    private void setUserUpdate() {
        User user = RegisterPreference_v2.getUser(this);
        if (user != null) {
            user.setCarModel(tv_car_model.getText().toString());
            user.setCarNumber(carNumber);
            user.setCarRegister(tv_car_enroll_year_date.getText().toString());
            user.setCarCC(tv_amount_of_exhaust.getText().toString().replaceAll(",", ""));
            // The same "Y" value is passed as the last registration argument when these fields
            // come from the lookup screen.
            user.setAutoCarApi("Y");

            SetUserParam param = new SetUserParam();
            param.setUser(user);

            new VolleyJsonHelper<SetUserParam, SetUserResult>(this).request(UrlDefine.SET_USER, param, SetUserResult.class, setUserHelperListener, true, true, true);
        }
    }

    /**
     * Handles the car lookup reply; each path hides the progress bar first.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<CarNumberParam, CarNumberResult> getCarDataListener = new VolleyJsonHelper.VolleyJsonHelperListener<CarNumberParam, CarNumberResult>() {
        @Override
        public void onSuccess(CarNumberParam request, CarNumberResult response) {
            pb.setVisibility(View.GONE);
            Log.d(TAG, "CarInfoActivity getCarDataListener onSuccess");
            Log.d(TAG, "carInfo return_code : " + response.getCarInfo().getReturn_code());

            // A return code of 1 means car data was found; any other code shows the
            // self-enrollment prompt and hides confirm, leaving only btn_enroll_self.
            if (response.getCarInfo().getReturn_code() == 1) {
                tv_car_info2.setText(response.getCarInfo().getCompanyName() + "\n" + response.getCarInfo().getSubModelName());
                tv_car_number2.setText(carNumber);

                String model = response.getCarInfo().getSubModelName();
                // Keeps the text before the first "(", so "Avante (CN7)" becomes "Avante " with
                // its trailing space; a name that starts with "(" yields an empty first part, so
                // the whole name is used instead.
                String[] strModel = model.split("\\(");
                String carModel = strModel[0];
                if (TextUtils.isEmpty(carModel)) {
                    carModel = model;
                }
                tv_car_model.setText(carModel);

                // An empty displacement or registration date is shown as "-", and that dash is
                // what confirm later sends.
                if (!TextUtils.isEmpty(response.getCarInfo().getDisplacement())) {
                    tv_amount_of_exhaust.setText(response.getCarInfo().getDisplacement());
                } else {
                    tv_amount_of_exhaust.setText("-");
                }

                if (!TextUtils.isEmpty(response.getCarInfo().getRgstYm())) {
                    String ym = response.getCarInfo().getRgstYm();
                    // Expects at least six characters in year-then-month order, e.g. "202103" is
                    // shown as "2021년 03월".
                    String year = ym.substring(0, 4);
                    String month = ym.substring(4, 6);
                    tv_car_enroll_year_date.setText(year + "년 " + month + "월");
                } else {
                    tv_car_enroll_year_date.setText("-");
                }

            } else {
                tv_car_info2.setText("차량을 직접등록해주세요.");
                tv_car_number2.setText(carNumber);

                btn_confirm.setVisibility(View.GONE);
            }
        }

        @Override
        public void onMessage(CarNumberParam request, CarNumberResult response) {
            Log.d(TAG, "CarInfoActivity getCarDataListener onMessage");
            // No car data came back: as for an unknown car, only self-enrollment is left.
            pb.setVisibility(View.GONE);
            tv_car_info2.setText("차량을 직접등록해주세요.");
            btn_confirm.setVisibility(View.GONE);
        }

        @Override
        public void onError(CarNumberParam request, VolleyError error) {
            Log.d(TAG, "CarInfoActivity getCarDataListener onError : " + error.toString());
            // The lookup failed: as for an unknown car, only self-enrollment is left.
            pb.setVisibility(View.GONE);
            tv_car_info2.setText("차량을 직접등록해주세요.");
            btn_confirm.setVisibility(View.GONE);
        }

    };

    /**
     * Handles the reply to the user update sent by setUserUpdate.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult> setUserHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult>() {
        @Override
        public void onSuccess(SetUserParam setUserParam, SetUserResult setUserResult) {
            // The returned user and car list replace the locally stored copies before leaving, so
            // the next screen reads the updated data.
            RegisterPreference_v2.putUser(activity, setUserResult.getUser());

            CarManager.setCars(activity, setUserResult.getCars());

            Toast.makeText(getApplicationContext(), getString(R.string.complete_save), Toast.LENGTH_LONG).show();
            // Profile mode returns to the existing profile screen and clears what sits above it;
            // otherwise MainActivity_v2 starts in a fresh task with the old back stack cleared.
            if (isProfile) {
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
        public void onError(SetUserParam setUserParam, VolleyError volleyError) {

        }

        @Override
        public void onMessage(SetUserParam setUserParam, SetUserResult setUserResult) {

        }
    };

    /**
     * Handles the terms screen's answer: acceptance registers the account, and a cancel only shows
     * a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CLAUSE) {

                // Terms accepted: register using the profile values stored in RegisterPreference_v2
                User user = RegisterPreference_v2.getUser(activity);
                if (user == null) {
                    user = new User();
                }

                // These locals shadow the fields of the same name, so registration here uses the
                // stored profile values instead of the intent values.
                String companyName = user.getCompanyName();
                String department = user.getDepartment();
                String duty = user.getDuty();
                String name = user.getName();

                // Null or empty profile values become empty strings before registration.
                companyName = TextUtils.isEmpty(companyName) ? "" : companyName;
                department = TextUtils.isEmpty(department) ? "" : department;
                duty = TextUtils.isEmpty(duty) ? "" : duty;
                name = TextUtils.isEmpty(name) ? "" : name;

                userAccountManager.registerUser(uid, snsName, password, companySeq, ikey, companyName,
                        department, duty, name, carNumber, tv_car_model.getText().toString(), tv_car_enroll_year_date.getText().toString(),
                        tv_amount_of_exhaust.getText().toString().replaceAll(",", ""), "Y");
                userAccountManager.setUserAccountListener(userAccountListener);

            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(activity, "약관에 동의하지 않았습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only onRegisterd acts; the remaining callbacks do nothing on this screen.
     */
    UserAccountManager.UserAccountListener userAccountListener = new UserAccountManager.UserAccountListener() {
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

        @Override
        public void onIdCheck(boolean isDuplicate) {

        }
    };


    /**
     * Calls the base class's finishApplication and then starts IntroActivity_v2, so the app starts
     * again from its intro screen after registration.
     */
    public void restartApp() {
        finishApplication();
        Intent i = new Intent(this, IntroActivity_v2.class);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen; any other item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
