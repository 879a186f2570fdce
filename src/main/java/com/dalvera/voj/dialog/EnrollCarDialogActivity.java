/*
 * Shows a two-button prompt asking whether to register a car before the account is created.
 * onCreate copies the account, company and car details from the launching intent into fields. The
 * enroll button forwards the account and company details to CarNumberActivity_v2. The other button
 * registers the user directly through UserAccountManager, and once the listener reports
 * onRegisterd, restartApp starts the flow again at IntroActivity_v2. For sign-ins other than
 * email, the uid is rebuilt from the SNS name and key, and the password is left empty.
 */
package com.dalvera.voj.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.BaseActivity_v2;
import com.dalvera.voj.activitys_v2.CarNumberActivity_v2;
import com.dalvera.voj.activitys_v2.IntroActivity_v2;
import com.dalvera.voj.manager.UserAccountManager;

public class EnrollCarDialogActivity extends BaseActivity_v2 implements View.OnClickListener {

    private Button btn_enroll;
    private Button btn_not_enroll;
    private UserAccountManager userAccountManager;

    private String uid;
    private String snsUserKey;
    private String snsName;
    private String password;
    /**
     * Holds 0 when the launching intent carries no companySeq extra.
     */
    private long companySeq;
    private String ikey;
    private String companyName;
    private String department;
    private String duty;
    private String carNumber;
    private String carModel;
    private String carRegister;
    private String carCC;
    private String autoCarApi;
    private String name;
    /**
     * Chooses which registerUser overload the not-enroll button calls; it is false when the extra
     * is absent.
     */
    private boolean isExistUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enroll_car_dialog);

        userAccountManager = new UserAccountManager(this);

        Intent intent = getIntent();

        snsUserKey = intent.getStringExtra("sns_user_key");
        snsName = intent.getStringExtra("sns_name");
        uid = intent.getStringExtra("uid");
        isExistUid = intent.getBooleanExtra("isExistUid",false);

        // Any snsName other than exactly "email", including null, takes the SNS branch. The uid
        // read above is replaced by name and key joined with an underscore, e.g. "sns" and "123"
        // give "sns_123", and the password becomes empty.
        if(!"email".equals(snsName)){
            uid = snsName + "_" + snsUserKey;
            password = "";
        }else{
            uid = intent.getStringExtra("uid");
            password = intent.getStringExtra("password");
        }

        companySeq = intent.getLongExtra("companySeq", 0);

        ikey = intent.getStringExtra("ikey");
        // A missing ikey becomes an empty string, while companyName, department, duty and name
        // stay null when their extras are absent.
        if (ikey == null) {
            ikey = "";
        }

        companyName = intent.getStringExtra("companyName");
        department = intent.getStringExtra("department");
        duty = intent.getStringExtra("duty");
        name = intent.getStringExtra("name");

        carNumber = intent.getStringExtra("carNumber");
        // TextUtils.isEmpty is true for both null and "", so each car field ends up non-null.
        // These car values are used only by the registerUser call for an existing uid.
        if (TextUtils.isEmpty(carNumber)) {
            carNumber = "";
        }

        carModel = intent.getStringExtra("carModel");
        if (TextUtils.isEmpty(carModel)) {
            carModel = "";
        }
        carRegister = intent.getStringExtra("carRegister");
        if (TextUtils.isEmpty(carRegister)) {
            carRegister = "";
        }
        carCC = intent.getStringExtra("carCC");
        if (TextUtils.isEmpty(carCC)) {
            carCC = "";
        }
        autoCarApi = intent.getStringExtra("autoCarApi");
        if (TextUtils.isEmpty(autoCarApi)) {
            autoCarApi = "";
        }

        Log.d(TAG, "EnrollCarDialogActivity uid : " + uid);
        Log.d(TAG, "EnrollCarDialogActivity snsUserKey : " + snsUserKey);
        Log.d(TAG, "EnrollCarDialogActivity snsName : " + snsName);
        Log.d(TAG, "EnrollCarDialogActivity companySeq : " + companySeq);
        Log.d(TAG, "EnrollCarDialogActivity ikey : " + ikey);
        Log.d(TAG, "EnrollCarDialogActivity companyName : " + companyName);
        Log.d(TAG, "EnrollCarDialogActivity department : " + department);
        Log.d(TAG, "EnrollCarDialogActivity duty : " + duty);
        Log.d(TAG, "EnrollCarDialogActivity name : " + name);
        Log.d(TAG, "EnrollCarDialogActivity carNumber : " + carNumber);
        Log.d(TAG, "EnrollCarDialogActivity carModel : " + carModel);
        Log.d(TAG, "EnrollCarDialogActivity carRegister : " + carRegister);
        Log.d(TAG, "EnrollCarDialogActivity carCC : " + carCC);
        Log.d(TAG, "EnrollCarDialogActivity autoCarApi : " + autoCarApi);

        // Both buttons share this activity as their listener, and onClick tells them apart by
        // comparing view references.
        btn_enroll = findViewById(R.id.btn_enroll);
        btn_not_enroll = findViewById(R.id.btn_not_enroll);
        btn_enroll.setOnClickListener(this);
        btn_not_enroll.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == btn_enroll){
            Intent intent = new Intent(activity, CarNumberActivity_v2.class);
            // Only the credentials of the sign-in type are forwarded. SNS logins pass their key
            // and no uid, email logins pass uid and password, and none of the car fields are sent
            // on.
            if(!"email".equals(snsName)){
                intent.putExtra("sns_user_key", snsUserKey);
            }else{
                intent.putExtra("uid",uid);
                intent.putExtra("password",password);
            }
            intent.putExtra("sns_name",snsName);
            intent.putExtra("companySeq", companySeq);
            intent.putExtra("ikey", ikey);
            intent.putExtra("companyName", companyName);
            intent.putExtra("department",department);
            intent.putExtra("duty",duty);
            intent.putExtra("name",name);
            // This activity is not finished here, so it stays under CarNumberActivity_v2 on the
            // back stack.
            startActivity(intent);
        }else if(view == btn_not_enroll){
            Log.d(TAG, "btn_not_enroll uid : " + uid);
            Log.d(TAG, "btn_not_enroll snsUserKey : " + snsUserKey);
            Log.d(TAG, "btn_not_enroll snsName : " + snsName);
            Log.d(TAG, "btn_not_enroll companySeq : " + companySeq);
            Log.d(TAG, "btn_not_enroll ikey : " + ikey);
            Log.d(TAG, "btn_not_enroll companyName : " + companyName);
            Log.d(TAG, "btn_not_enroll department : " + department);
            Log.d(TAG, "btn_not_enroll duty : " + duty);
            Log.d(TAG, "btn_not_enroll name : " + name);
            // An existing uid is registered together with the car details from the intent;
            // otherwise the overload without car fields is used. In both branches the listener is
            // attached after the call, and its onRegisterd is what leads to restartApp.
            if(isExistUid) {
                Log.d(TAG, "EnrollCarDialogActivity isExistUid");
                userAccountManager.registerUser(uid, snsName, password, companySeq, ikey, companyName, department, duty, name
                        , carNumber, carModel, carRegister, carCC, autoCarApi);
                userAccountManager.setUserAccountListener(userAccountListener);

            }else{
                Log.d(TAG, "EnrollCarDialogActivity !isExistUid");
                userAccountManager.registerUser(uid, snsName, password, companySeq, ikey, companyName, department, duty, name);
                userAccountManager.setUserAccountListener(userAccountListener);

            }
        }
    }

    /**
     * Only onRegisterd acts; the login, logout, id-check and unregister callbacks are empty, so
     * those events leave this screen as it is.
     */
    UserAccountManager.UserAccountListener userAccountListener = new UserAccountManager.UserAccountListener() {

        @Override
        public void onLogin() {

        }

        @Override
        public void onRegisterd() {
            Log.d(TAG,"onRegisterd()");
            restartApp();
        }

        @Override
        public void onLogout() {

        }

        @Override
        public void onIdCheck(boolean isDuplicate) {

        }

        @Override
        public void onUnRegistered() {

        }
    };

    /**
     * Calls finishApplication from BaseActivity_v2 first, then starts IntroActivity_v2 from this
     * context, so the sign-in flow begins again at the intro screen.
     */
    public void restartApp() {
        Log.d(TAG, "restartApp()");
        finishApplication();
        // 재실행하기 위해...
        Intent intent = new Intent(this, IntroActivity_v2.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The fade pair is applied after super finishes the activity, so it replaces the default
        // exit transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

}
