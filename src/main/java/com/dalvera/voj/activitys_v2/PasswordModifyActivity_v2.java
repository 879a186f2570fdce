/*
 * Lets the user change the password of the user held in RegisterPreference_v2. The action bar's
 * save button calls save(), which checks the current, new and confirmation fields and hashes each
 * one. If the new value matches its confirmation, save() sends the uid with the old and new hashes
 * to UrlDefine.CHANGE_PASSWORD. The reply goes to changePwdHelperListener, which on success shows
 * a message and closes the screen.
 */
package com.dalvera.voj.activitys_v2;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.api.CustomActionbar;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.param.SetPasswordParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.BaseResult;
import com.dalvera.voj.type.User;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.util.JHash;
import com.dalvera.volley.VolleyJsonHelper;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class PasswordModifyActivity_v2 extends BaseActivity_v2 {

    private CustomActionbar customActionbar;
    private EditText et_now_password;
    private EditText et_new_password;
    private EditText et_new_password_confirm;

    /**
     * Receives the reply to the request made at the end of save(). The request's param object is
     * passed back with each callback.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<SetPasswordParam, BaseResult> changePwdHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetPasswordParam, BaseResult>() {
        @Override
        public void onSuccess(SetPasswordParam setPasswordParam, BaseResult result) {
            // Shows the confirmation message, then finishes this activity.
            JAlertDialog.showMessage(activity, activity.getString(R.string.message_change_password));

            finish();
        }

        @Override
        public void onError(SetPasswordParam setPasswordParam, VolleyError e) {

        }

        @Override
        public void onMessage(SetPasswordParam setPasswordParam, BaseResult result) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_password_modify);

        // Save-button clicks on the custom action bar are the only route into save().
        customActionbar = new CustomActionbar(activity);
        customActionbar.setTitle("비밀번호");
        customActionbar.setSaveButtonColor("#FFFFFF");
        customActionbar.setOnSaveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // These lookups need the layout from setContentView above, and save() reads all three
        // fields. A save before this point would find null fields.
        et_now_password = findViewById(R.id.et_now_password);
        et_new_password = findViewById(R.id.et_new_password);
        et_new_password_confirm = findViewById(R.id.et_new_password_confirm);
    }

    /**
     * Fields are checked in order: current, new, then confirmation. The first one under 6
     * characters, or an empty current or new password, shows a dialog and stops. An empty
     * confirmation stays an empty string and fails the match below. Only the new and confirmation
     * values are trimmed; spaces typed around the current password count.
     */
    private void save() {

        String nowPassword    = et_now_password.getText().toString();
        String newPassword        = et_new_password.getText().toString().trim();
        String newPasswordConfirm = et_new_password_confirm.getText().toString().trim();

        if (TextUtils.isEmpty(nowPassword) == false) {
            // 현재 비밀번호
            if (nowPassword.length() < 6) {
                JAlertDialog.showMessage(activity, getString(R.string.please_check_password));
                return;
            } else {
                try {
                    // The typed text is hashed by JHash, then Base64-encoded. Base64.DEFAULT ends
                    // its output with a newline, and trim() removes it so the value sent to the
                    // server has no line break.
                    nowPassword = Base64.encodeToString(JHash.getHashPassword(nowPassword), Base64.DEFAULT).trim();
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            JAlertDialog.showMessage(activity, getString(R.string.please_check_password));
            return;
        }

        if (TextUtils.isEmpty(newPassword) == false) {
            //새비밀번호 체크
            if (newPassword.length() < 6) {
                JAlertDialog.showMessage(activity, "비밀번호는 6자리 이상 입력해주세요.");
                return;
            } else {
                try {
                    // Encoded exactly as the current password, so the server gets both values in
                    // the same form.
                    newPassword = Base64.encodeToString(JHash.getHashPassword(newPassword), Base64.DEFAULT).trim();
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            JAlertDialog.showMessage(activity, "비밀번호는 6자리 이상 입력해주세요.");
            return;
        }

        if (TextUtils.isEmpty(newPasswordConfirm) == false) {
            //새비밀번호 확인 체크
            if (newPasswordConfirm.length() < 6) {
                JAlertDialog.showMessage(activity, "비밀번호는 6자리 이상 입력해주세요.");
                return;
            } else {
                try {
                    // Uses the same hash and encoding as the new password, so the equality test
                    // below compares like with like.
                    newPasswordConfirm = Base64.encodeToString(JHash.getHashPassword(newPasswordConfirm), Base64.DEFAULT).trim();
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Both sides are compared after hashing. Identical typed values give identical hashes.
        if(newPassword.equals(newPasswordConfirm) == false) {
            JAlertDialog.showMessage(activity, activity.getString(R.string.please_check_password_not_equeal));
            return;
        }

        // The stored user supplies the uid that identifies whose password changes.
        User user = RegisterPreference_v2.getUser(activity);

        Log.d(TAG, "PasswordModifyActivity_v2 uid : " + user.getUid());

        // Only the uid and the two encoded hashes go into the request. The confirmation value is
        // used only by the local match check.
        SetPasswordParam param = new SetPasswordParam();
        param.setUid(user.getUid());
        param.setOldPassword(nowPassword);
        param.setNewPassword(newPassword);

        // Posts param to the change-password URL and parses the reply as BaseResult. The cast
        // requires the runtime activity object to be a FragmentActivity.
        new VolleyJsonHelper<>((FragmentActivity) activity).request(UrlDefine.CHANGE_PASSWORD, param, BaseResult.class, changePwdHelperListener, true, true, true);

    }
}
