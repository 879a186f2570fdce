/*
 * Collects an email, a password and its confirmation for sign-up, brightens the action bar's next
 * button once the form looks complete, and on next asks UserAccountManager whether the id is
 * taken. onCreate must run first: it reads the invitation extras from the launching intent, wires
 * one text watcher to all three fields, wires the eye icons, and registers userAccountListener.
 * Control then goes save() to uidDuplicationCheck to the onIdCheck callback. When the id is free,
 * that callback opens RegisterUserActivity_v2 with the typed credentials, sns_name "email", ikey
 * and companyName.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvera.voj.R;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.manager.UserAccountManager;
import com.dalvera.voj.service.MyFirebaseMessagingService;
import com.dalvera.voj.util.JAlertConfirm;

public class JoinEmailActivity_v2 extends BaseActivity_v2 implements View.OnClickListener {

    private CustomActionbar customActionbar;

    /**
     * Invitation context copied from the launching intent in onCreate and forwarded unchanged to
     * registration.
     */
    private String companyName = "";
    private long companySeq = 0;
    private String ikey = "";

    private EditText editTextEmail;
    private EditText editTextPassword;
    private EditText editTextPasswordConfirm;

    /**
     * Eye icons come in on/off pairs, one pair per password field; onClick hides the tapped icon
     * of a pair and shows its partner, so each tap flips the mask of one field.
     */
    private ImageView iv_password_on;
    private ImageView iv_password_on2;
    private ImageView iv_password_off;
    private ImageView iv_password_off2;

    private UserAccountManager userAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_join_email);
        GoogleAnalyticsManager_v2.sendScreen(getApplicationContext(), R.string.title_activity_join_email);

        customActionbar = new CustomActionbar(this.activity);
        customActionbar.setTitle(getString(R.string.title_activity_join_email));
        // The next button only calls save(); checkForm changes its colour but not its behaviour,
        // so save runs on every tap, whatever the field lengths.
        customActionbar.setOnNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, so companyName can become null
        // here and is passed on as it is; only ikey gets the null guard below.
        companyName = intent.getStringExtra("companyName");
        companySeq = intent.getLongExtra("companySeq", 0);
        ikey = intent.getStringExtra("ikey");
        if (ikey == null) {
            ikey = "";
        }
        // The listener has to be in place before save() can run, because the duplicate-check
        // result arrives only through onIdCheck.
        userAccountManager = new UserAccountManager(this);
        userAccountManager.setUserAccountListener(userAccountListener);


        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        editTextPasswordConfirm = findViewById(R.id.editTextPasswordConfirm);

        // All three fields share one watcher, so any edit re-checks the whole form.
        editTextEmail.addTextChangedListener(textWatcher);
        editTextPassword.addTextChangedListener(textWatcher);
        editTextPasswordConfirm.addTextChangedListener(textWatcher);

        iv_password_on = findViewById(R.id.iv_password_on);
        iv_password_on.setOnClickListener(this);
        iv_password_on2 = findViewById(R.id.iv_password_on2);
        iv_password_on2.setOnClickListener(this);
        iv_password_off = findViewById(R.id.iv_password_off);
        iv_password_off.setOnClickListener(this);
        iv_password_off2 = findViewById(R.id.iv_password_off2);
        iv_password_off2.setOnClickListener(this);

    }

    /**
     * Checks for a push token before contacting the server. If the token is empty, a confirm
     * dialog is shown whose yes closes this screen and whose cancel leaves it open. Otherwise the
     * raw texts of the three fields go to uidDuplicationCheck without local validation.
     */
    private void save() {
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
            userAccountManager.uidDuplicationCheck(
                    editTextEmail.getText().toString(),
                    editTextPassword.getText().toString(),
                    editTextPasswordConfirm.getText().toString());
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs after every keystroke in any field; the before and after hooks are left empty.
            checkForm();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Email must be non-empty and each password field must hold at least 6 characters. For
     * example, "a@b" with "12345" and "123456" fails because 5 is not > 5, so the button becomes
     * #88FFFFFF, white at partial alpha. Full #FFFFFFFF needs both passwords at 6 or more. Whether
     * the two passwords match is not compared here.
     */
    private void checkForm() {
        if (editTextEmail.getText().length() > 0
                && editTextPassword.getText().length() > 5
                && editTextPasswordConfirm.getText().length() > 5) {
            customActionbar.setNextButtonColor("#FFFFFFFF");
        } else {
            customActionbar.setNextButtonColor("#88FFFFFF");
        }
    }

    @Override
    public void onClick(View v) {
        // PasswordTransformationMethod masks the text and HideReturnsTransformationMethod shows it
        // plainly. After either change, setSelection puts the cursor back at the end of the text.
        if (v == iv_password_on) {
            editTextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editTextPassword.setSelection(editTextPassword.getText().length());
            iv_password_off.setVisibility(View.VISIBLE);
            iv_password_on.setVisibility(View.GONE);
        } else if (v == iv_password_off) {
            editTextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editTextPassword.setSelection(editTextPassword.getText().length());
            iv_password_off.setVisibility(View.GONE);
            iv_password_on.setVisibility(View.VISIBLE);
        } else if (v == iv_password_on2) {
            editTextPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editTextPasswordConfirm.setSelection(editTextPasswordConfirm.getText().length());
            iv_password_off2.setVisibility(View.VISIBLE);
            iv_password_on2.setVisibility(View.GONE);
        } else if (v == iv_password_off2) {
            editTextPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editTextPasswordConfirm.setSelection(editTextPasswordConfirm.getText().length());
            iv_password_off2.setVisibility(View.GONE);
            iv_password_on2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Of the callbacks, only onIdCheck acts on this screen; the others are left empty.
     */
    UserAccountManager.UserAccountListener userAccountListener = new UserAccountManager.UserAccountListener() {
        @Override
        public void onRegisterd() {

        }

        @Override
        public void onUnRegistered() {

        }

        @Override
        public void onIdCheck(boolean isDuplication) {
            // A taken id shows a short toast and keeps the user here to edit the email.
            if (isDuplication) {
                Toast.makeText(activity, "이미 사용중인 아이디입니다.", Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(ikey)) {
                    // The typed email becomes uid and the plain password is forwarded for
                    // registration; ikey may be an empty string here. This screen is not finished,
                    // so back returns to it.
                    Intent intent = new Intent(JoinEmailActivity_v2.this, RegisterUserActivity_v2.class);
                    intent.putExtra("uid", editTextEmail.getText().toString());
                    intent.putExtra("password", editTextPassword.getText().toString());
                    intent.putExtra("sns_name", "email");
                    intent.putExtra("ikey", ikey);
                    intent.putExtra("companyName", companyName);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(JoinEmailActivity_v2.this, RegisterUserActivity_v2.class);
                    intent.putExtra("uid", editTextEmail.getText().toString());
                    intent.putExtra("password", editTextPassword.getText().toString());
                    intent.putExtra("sns_name", "email");
                    intent.putExtra("ikey", ikey);
                    intent.putExtra("companyName", companyName);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }
    };

}
