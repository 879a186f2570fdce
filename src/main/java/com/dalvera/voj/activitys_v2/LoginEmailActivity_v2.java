/*
 * Email login screen. It reads companyName, companySeq and ikey from the launching intent, offers
 * a mask toggle for the password, opens a lost-password page in a browser, and asks
 * UserAccountManager to log in when the save button is tapped. The result comes back through
 * userAccountListener.onLogin, whose route depends on ikey. An empty ikey means a plain login that
 * continues at IntroActivity_v2; a non-empty one means an invitation that continues into
 * RegisterUserActivity_v2. The listener is registered in onCreate, before any login can be
 * requested.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvera.voj.R;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.manager.UserAccountManager;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.service.MyFirebaseMessagingService;
import com.dalvera.voj.util.JAlertConfirm;

public class LoginEmailActivity_v2 extends BaseActivity_v2 implements View.OnClickListener {

    private UserAccountManager userAccountManager;
    private String companyName = "";
    private long companySeq = 0;
    private String ikey = "";

    private EditText editTextEmail;
    private EditText editTextPassword;
    /**
     * One on/off pair for the single password field; a tap hides the tapped icon and shows its
     * partner.
     */
    private ImageView iv_password_on;
    private ImageView iv_password_off;
    private TextView tv_search_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_login_email);
        GoogleAnalyticsManager_v2.sendScreen(getApplicationContext(), R.string.title_activity_login_email);
        super.setDefaultActionBar(getString(R.string.title_activity_login_email));

        Intent intent = getIntent();
        // companyName may become null when the extra is absent and is forwarded as it is; ikey is
        // normalised to "" so an empty value is what gets forwarded.
        companyName = intent.getStringExtra("companyName");
        companySeq = intent.getLongExtra("companySeq", 0);
        ikey = intent.getStringExtra("ikey");
        if (ikey == null) {
            ikey = "";
        }

        userAccountManager = new UserAccountManager(this);
        userAccountManager.setUserAccountListener(userAccountListener);

        iv_password_on = findViewById(R.id.iv_password_on);
        iv_password_on.setOnClickListener(this);
        iv_password_off = findViewById(R.id.iv_password_off);
        iv_password_off.setOnClickListener(this);

        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        tv_search_password = findViewById(R.id.tv_search_password);
        tv_search_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The page address is the UrlDefine host plus a fixed path. ACTION_VIEW lets any
                // app that handles web links open it, and startActivity throws
                // ActivityNotFoundException if none exists.
                intent.setData(Uri.parse(UrlDefine.host("https://app.example") + "/password/password_lost.html"));
                startActivity(intent);
            }
        });

        Button buttonSave = findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same push-token gate as sign-up: an empty token shows a dialog whose yes closes
                // this screen. Otherwise both fields go to login exactly as typed, even when
                // empty.
                String deviceID = MyFirebaseMessagingService.getTokenId(activity);
                if (TextUtils.isEmpty(deviceID)) {//GCM registration failed.
                    new JAlertConfirm(activity, getString(R.string.gcm_registration_failed), false) {
                        @Override
                        public void onYes() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                } else {
                    userAccountManager.login(editTextEmail.getText().toString(), editTextPassword.getText().toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v == iv_password_on) {
            // Masking and unmasking both reset the cursor to the end of the text with
            // setSelection.
            editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editTextPassword.setSelection(editTextPassword.getText().length());
            iv_password_off.setVisibility(View.VISIBLE);
            iv_password_on.setVisibility(View.GONE);
        } else if (v == iv_password_off) {
            editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editTextPassword.setSelection(editTextPassword.getText().length());
            iv_password_off.setVisibility(View.GONE);
            iv_password_on.setVisibility(View.VISIBLE);
        }

    }

    UserAccountManager.UserAccountListener userAccountListener = new UserAccountManager.UserAccountListener() {
        @Override
        public void onRegisterd() {

        }

        @Override
        public void onUnRegistered() {

        }

        @Override
        public void onIdCheck(boolean isDuplication) {

        }

        // This is the only callback that acts here. With no invitation key, the intro intent is
        // built first and started after finishApplication returns.
        @Override
        public void onLogin() {
            if (TextUtils.isEmpty(ikey)) {
                Intent intent = new Intent(activity, IntroActivity_v2.class);
                finishApplication();
                startActivity(intent);
            } else {
                Intent intent = new Intent(activity, RegisterUserActivity_v2.class);
                // The uid comes from RegisterPreference_v2, not from the email field. The typed
                // password goes on, since registration sends it again.
                intent.putExtra("uid", RegisterPreference_v2.getUid(activity));
                intent.putExtra("password", editTextPassword.getText().toString());
                intent.putExtra("sns_name", "email");
                // Only reached with a non-empty ikey; companyName may still be null.
                intent.putExtra("ikey", ikey);
                intent.putExtra("companyName", companyName);
                startActivity(intent);
            }
        }

        @Override
        public void onLogout() {

        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home/up item closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
