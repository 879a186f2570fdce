/*
 * Handles account work against the server for one Activity: sign-up checks, uid duplicate checks,
 * registration, password and stored-identity login, logout and unregistration. Public entry
 * methods check input, build a SetUserParam from a User, an optional Staff and the device, and
 * send it through VolleyJsonHelper. Replies arrive in listener fields: successful ones are written
 * to RegisterPreference_v2 and CarManager, and then the caller's UserAccountListener is told.
 * Every request casts the stored Activity to FragmentActivity. The listener may be set at any time
 * before a reply arrives, and each callback is skipped while it is null.
 */
package com.dalvera.voj.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.dalvera.voj.R;
import com.dalvera.voj.define.UrlDefine;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiConnectedCarPreference;
import com.dalvera.voj.param.SetUserParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.result.BaseResult;
import com.dalvera.voj.result.SetUserResult;
import com.dalvera.voj.type.Device;
import com.dalvera.voj.type.Staff;
import com.dalvera.voj.type.User;
import com.dalvera.voj.util.JAlertConfirm;
import com.dalvera.voj.util.JAlertDialog;
import com.dalvera.voj.util.JHash;
import com.dalvera.voj.util.JUtil;
import com.dalvera.volley.VolleyJsonHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state beyond the Activity and the optional listener, so one instance can serve many
 * requests; the reply listeners are fields built once per instance and shared by all calls of the
 * same kind.
 */
public class UserAccountManager {

    public static String TAG = "vojDebug";

    /**
     * Optional; every callback site checks it for null, so a missing listener only loses the
     * notification while preferences are still written.
     */
    private UserAccountListener userAccountListener;
    /**
     * Must be a FragmentActivity at run time, because each request casts it, and a plain Activity
     * would throw ClassCastException on the first request.
     */
    private Activity activity;

    public UserAccountManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Callbacks fire only on the success paths handled below; server messages and network errors
     * never reach this interface.
     */
    public interface UserAccountListener {

        /**
         * True means the server answered result code 1 (the uid is taken), false means code 0.
         */
        void onIdCheck(boolean isDuplicate);

        void onRegisterd();

        void onUnRegistered();

        void onLogin();

        void onLogout();

    }

    public void setUserAccountListener(UserAccountListener userAccountListener) {
        this.userAccountListener = userAccountListener;
    }

    /**
     * Checks run in order and only the first failure is shown, so "abc de" (six characters with a
     * space) gets the space message, not the length one. Only when every check passes does it
     * register as an "email" account with empty company and personal fields.
     */
    public void registerUser(String uid, String password, String passwordConfirm, long company_seq, String issueKey) {

        // The pattern is compiled on every call; a password is refused when this surrogate-range
        // class finds any match.
        Pattern emojis = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]");
        Matcher emojiMatcher = emojis.matcher(password);

        if (!JUtil.isEmailType(uid)) {
            JAlertDialog.showMessage(activity, activity.getString(R.string.please_check_email));
        } else if (password.contains(" ")) {
            JAlertDialog.showMessage(activity, "비밀번호에 공백이 들어갈 수 없습니다.");
        } else if (password.length() < 6) {
            JAlertDialog.showMessage(activity, "비밀번호를 6자리 이상입력해주세요.");
        } else if (emojiMatcher.find()) {
            JAlertDialog.showMessage(activity, "비밀번호에 이모티콘은 들어갈 수 없습니다.");
        } else if (!password.equals(passwordConfirm)) {
            JAlertDialog.showMessage(activity, "비밀번호가 일치하지 않습니다.");
        } else {
            // Goes to the nine-argument overload. The six-character check above means the password
            // is always hashed there.
            registerUser(uid, "email", password, company_seq, issueKey, "", "", "", "");
        }

    }

    /**
     * Uses the same validation chain as registerUser, so a uid is only checked once the whole form
     * would pass.
     */
    public void uidDuplicationCheck(String uid, String password, String passwordConfirm) {

        Pattern emojis = Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]");
        Matcher emojiMatcher = emojis.matcher(password);

        if (!JUtil.isEmailType(uid)) {
            JAlertDialog.showMessage(activity, activity.getString(R.string.please_check_email));
        } else if (password.contains(" ")) {
            JAlertDialog.showMessage(activity, "비밀번호에 공백이 들어갈 수 없습니다.");
        } else if (password.length() < 6) {
            JAlertDialog.showMessage(activity, "비밀번호를 6자리 이상입력해주세요.");
        } else if (emojiMatcher.find()) {
            JAlertDialog.showMessage(activity, "비밀번호에 이모티콘은 들어갈 수 없습니다.");
        } else if (!password.equals(passwordConfirm)) {
            JAlertDialog.showMessage(activity, "비밀번호가 일치하지 않습니다.");
        } else {
            checkId(uid);
        }
    }

    /**
     * Sends only the uid, and the answer is handled by uidDuplicationCheckHelperListener.
     */
    private void checkId(String uid) {
        SetUserParam setUserParam = new SetUserParam();
        setUserParam.setUid(uid);

        VolleyJsonHelper<SetUserParam, SetUserResult> helper = new VolleyJsonHelper<>((FragmentActivity) activity);
        helper.request(UrlDefine.ID_CHECK, setUserParam, SetUserResult.class, uidDuplicationCheckHelperListener, true, true, true);
    }

    /**
     * Result codes other than 0 and 1, a null result, server messages and errors all end without
     * calling onIdCheck, so the caller hears nothing in those cases.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, BaseResult> uidDuplicationCheckHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, BaseResult>() {
        @Override
        public void onSuccess(SetUserParam setUserParam, BaseResult baseResult) {
            if (baseResult != null) {
                if (baseResult.getResultCode() == 0) {
                    if(userAccountListener != null) {
                        userAccountListener.onIdCheck(false);
                    }
                } else if (baseResult.getResultCode() == 1) {
                    if(userAccountListener != null) {
                        userAccountListener.onIdCheck(true);
                    }
                }
            }
        }

        @Override
        public void onMessage(SetUserParam setUserParam, BaseResult baseResult) {

        }

        @Override
        public void onError(SetUserParam setUserParam, VolleyError volleyError) {

        }
    };

    /**
     * Hashes the password, then puts company details on a Staff or on the User, and sends the
     * request; the reply goes to registerHelperListener.
     */
    public void registerUser(String uid, String snsName, String password, long company_seq, String issueKey, String company_name, String department, String duty, String name) {

        Log.d(TAG, "ikey : " + issueKey);

        String securePassword = "";
        // A password shorter than six characters is sent as an empty string rather than hashed.
        if (password.length() >= 6) {
            try {
                byte[] pbKey = JHash.getHashPassword(password);
                securePassword = Base64.encodeToString(pbKey, Base64.DEFAULT).trim();
            } catch (Exception e) {
                e.printStackTrace();
                securePassword = password;
            }
        }

        User user = new User();
        user.setUid(uid);
        user.setPassword(securePassword);
        user.setSnsName(snsName);

        SetUserParam setUserParam = new SetUserParam();

        // The Staff branch is chosen by a positive company_seq or a non-empty issueKey. For
        // example, seq 0 with key "" fills the User's own company_name, department, duty and name,
        // and company_name is then not sent at all in the Staff branch.
        if (company_seq > 0 || (TextUtils.isEmpty(issueKey) == false)) {
            Staff staff = new Staff();
            staff.setCompanySeq(company_seq);
            staff.setDepartment(department);
            staff.setDuty(duty);
            staff.setName(name);

            setUserParam.setStaff(staff);

        } else {
            user.setCompanyName(company_name);
            user.setDepartment(department);
            user.setDuty(duty);
            user.setName(name);
        }

        setUserParam.setUser(user);
        setUserParam.setDevice(JUtil.getDevice(activity));
        setUserParam.setIkey(issueKey);

        VolleyJsonHelper<SetUserParam, SetUserResult> helper = new VolleyJsonHelper<>((FragmentActivity) activity);
        // Unlike the fourteen-argument overload, this passes false, false, true as the helper's
        // flags.
        helper.request(UrlDefine.REGIST_USER, setUserParam, SetUserResult.class, registerHelperListener, false, false, true);

    }

    /**
     * Same as the nine-argument overload, but it also puts the car fields on the User and uses
     * true for all three helper flags.
     */
    public void registerUser(String uid, String snsName, String password, long company_seq, String issueKey, String company_name, String department, String duty, String name, String car_number, String car_model, String car_register, String car_cc, String autoCarApi) {

        String securePassword = "";
        if (password.length() >= 6) {
            try {
                byte[] pbKey = JHash.getHashPassword(password);
                securePassword = Base64.encodeToString(pbKey, Base64.DEFAULT).trim();
            } catch (Exception e) {
                e.printStackTrace();
                securePassword = password;
            }
        }

        User user = new User();
        user.setUid(uid);
        user.setPassword(securePassword);
        user.setSnsName(snsName);

        SetUserParam setUserParam = new SetUserParam();

        if (company_seq > 0 || (TextUtils.isEmpty(issueKey) == false)) {
            Staff staff = new Staff();
            staff.setCompanySeq(company_seq);
            staff.setDepartment(department);
            staff.setDuty(duty);
            staff.setName(name);

            setUserParam.setStaff(staff);

        } else {
            user.setCompanyName(company_name);
            user.setDepartment(department);
            user.setDuty(duty);
            user.setName(name);
        }

        // Car fields go on the User in both branches, even when a Staff is sent.
        user.setCarNumber(car_number);
        user.setCarModel(car_model);
        user.setAutoCarApi(autoCarApi);
        user.setCarRegister(car_register);
        user.setCarCC(car_cc);

        Log.d(TAG, "registerUser uid : " + uid);
        Log.d(TAG, "registerUser snsName : " + snsName);
        Log.d(TAG, "registerUser companyName : " + company_name);
        Log.d(TAG, "registerUser department : " + department);
        Log.d(TAG, "registerUser duty : " + duty);
        Log.d(TAG, "registerUser name : " + name);
        Log.d(TAG, "registerUser carNumber : " + car_number);
        Log.d(TAG, "registerUser carModel : " + car_model);
        Log.d(TAG, "registerUser autoCarApi : " + autoCarApi);

        setUserParam.setUser(user);
        setUserParam.setDevice(JUtil.getDevice(activity));
        setUserParam.setIkey(issueKey);

        VolleyJsonHelper<SetUserParam, SetUserResult> helper = new VolleyJsonHelper<>((FragmentActivity) activity);
        helper.request(UrlDefine.REGIST_USER, setUserParam, SetUserResult.class, registerHelperListener, true, true, true);
    }

    /**
     * Both registerUser overloads share this listener, so both get the same storage and callback.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult> registerHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult>() {
        @Override
        public void onSuccess(SetUserParam setUserParam, SetUserResult setUserResult) {

            Log.d(TAG, "registerHelperListener onSuccess");

            // Log.d rejects a null message, and car data may be absent
            Log.d(TAG, String.valueOf(setUserResult.getUser().getCarModel()));
            Log.d(TAG, String.valueOf(setUserResult.getUser().getCarNumber()));

            // The user, staff, settings and cars are stored before onRegisterd fires, so the
            // listener can read them from preferences.
            RegisterPreference_v2.putUser(activity, setUserResult.getUser());
            RegisterPreference_v2.putStaff(activity, setUserResult.getStaff());
            RegisterPreference_v2.putSettings(activity, setUserResult.getSettings());

            CarManager.setCars(activity, setUserResult.getCars());

            if(userAccountListener != null) {
                userAccountListener.onRegisterd();
            }
        }

        // Server messages and errors are only logged here; the caller's listener is not told.
        @Override
        public void onMessage(SetUserParam setUserParam, SetUserResult setUserResult) {
            Log.d(TAG, "registerHelperListener onMessage");
        }

        @Override
        public void onError(SetUserParam setUserParam, VolleyError volleyError) {
            Log.d(TAG, "registerHelperListener error");
        }
    };

    /**
     * Checks the email form and a length of at least six, then sends the Base64 of the JHash
     * digest, trimmed of the newline that Base64.DEFAULT adds.
     */
    public void login(String uid, String password) {

        Log.d(TAG, "login");

        // 입력값 검증
        if (!JUtil.isEmailType(uid)) {
            JAlertDialog.showMessage(activity, activity.getString(R.string.please_check_email));
            return;
        }

        // The length is checked on the raw password, before hashing, because the encoded hash's
        // length does not depend on the input.
        if (password.length() < 6) {
            JAlertDialog.showMessage(activity, activity.getString(R.string.please_check_password));
            return;
        } else {

            byte[] pbKey;
            String securePassword = password;

            try {
                pbKey = JHash.getHashPassword(password);
                securePassword = Base64.encodeToString(pbKey, Base64.DEFAULT).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
            password = securePassword;
        }

        // No Staff is sent here, unlike the no-argument login.
        SetUserParam setUserParam = new SetUserParam();

        User user = new User();
        user.setUid(uid);
        user.setPassword(password);

        Device device = JUtil.getDevice(activity);

        setUserParam.setUser(user);
        setUserParam.setDevice(device);

        VolleyJsonHelper<SetUserParam, SetUserResult> helper = new VolleyJsonHelper<>((FragmentActivity) activity);
        helper.request(UrlDefine.LOGIN, setUserParam, SetUserResult.class, loginHelperListener, true, true, true);

    }

    /**
     * Logs in again from stored data alone: the saved uid, the device and the saved Staff, with no
     * password. A failure goes through introHelperListener, which can close the Activity.
     */
    public void login() {

        SetUserParam setUserParam = new SetUserParam();

        User user = new User();
        user.setUid(RegisterPreference_v2.getUid(activity));

        Device device = JUtil.getDevice(activity);
        Staff staff = RegisterPreference_v2.getStaff(activity);

        setUserParam.setUser(user);
        setUserParam.setDevice(device);
        setUserParam.setStaff(staff);

        VolleyJsonHelper<SetUserParam, SetUserResult> helper = new VolleyJsonHelper<>((FragmentActivity) activity);
        // All three helper flags are false for this path, while password login uses true for each.
        helper.request(UrlDefine.LOGIN, setUserParam, SetUserResult.class, introHelperListener, false, false, false);

    }

    /**
     * Used only by the interactive login(uid, password).
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult> loginHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult>() {
        @Override
        public void onSuccess(SetUserParam setUserParam, SetUserResult setUserResult) {

            loginComplete(setUserResult);

        }

        // A server message clears stored registration data, so the stored-identity login finds no
        // uid after this.
        @Override
        public void onMessage(SetUserParam setUserParam, SetUserResult setUserResult) {
            RegisterPreference_v2.clear(activity);
        }

        // A network error leaves the stored data in place and only shows a toast.
        @Override
        public void onError(SetUserParam setUserParam, VolleyError volleyError) {
            Toast.makeText(activity, activity.getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Used only by the stored-identity login(). Both failure paths clear nothing on error but end
     * the Activity once the user confirms.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult> introHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, SetUserResult>() {
        @Override
        public void onSuccess(SetUserParam setUserParam, SetUserResult setUserResult) {

            loginComplete(setUserResult);

        }

        // Stored data is cleared first, so the dialog's outcome does not matter for the next
        // start; confirming finishes the Activity.
        @Override
        public void onMessage(SetUserParam setUserParam, SetUserResult setUserResult) {

            RegisterPreference_v2.clear(activity);

            // The false argument differs from the two-argument JAlertConfirm form used in
            // loginComplete. With onCancel empty, cancelling leaves the Activity open.
            new JAlertConfirm(activity, setUserResult.getResultMessage(), false) {
                @Override
                public void onYes() {
                    activity.finish();
                }

                @Override
                public void onCancel() {

                }

            };
        }

        @Override
        public void onError(SetUserParam setUserParam, VolleyError volleyError) {

            String message = activity.getString(R.string.login_failed);

            new JAlertConfirm(activity, message, false) {
                @Override
                public void onYes() {
                    activity.finish();
                }

                @Override
                public void onCancel() {

                }

            };
        }
    };

    /**
     * Shared by both login paths. It stores the reply, then compares the installed version code
     * with the two update versions in the settings to decide whether onLogin fires.
     */
    private void loginComplete(SetUserResult setUserResult) {

        RegisterPreference_v2.putUser(activity, setUserResult.getUser());
        RegisterPreference_v2.putStaff(activity, setUserResult.getStaff());
        RegisterPreference_v2.putSettings(activity, setUserResult.getSettings());

        CarManager.setCars(activity, setUserResult.getCars());

        List settings = setUserResult.getSettings();
        // The URL is read before the dialog is built, so the anonymous classes below can capture
        // it as final.
        final String updateUrl = SettingManager.getUpdateUrl(settings);
        int version = JUtil.getVersionCode(activity);
        // A forced update: with installed version 10 and update version 12, cancelling finishes
        // the Activity and onLogin never fires. If the URL is empty, Yes does nothing more.
        if (version < SettingManager.getUpdateVersion(settings)) {
            new JAlertConfirm(activity, SettingManager.getUpdateMessage(settings)) {
                @Override
                public void onYes() {
                    openMarket(updateUrl);
                }

                @Override
                public void onCancel() {
                    activity.finish();
                }
            };
        } else if (version < SettingManager.getLooseUpdateVersion(settings)) {
            // An optional update: with update version 9 and loose version 11, version 10 lands
            // here and cancelling continues to onLogin. With both at or below 10, the else branch
            // logs in at once.
            new JAlertConfirm(activity, SettingManager.getUpdateMessage(settings)) {
                @Override
                public void onYes() {
                    openMarket(updateUrl);
                }

                @Override
                public void onCancel() {
                    if(userAccountListener != null) {
                        userAccountListener.onLogin();
                    }
                }
            };
        } else {
            if(userAccountListener != null) {
                userAccountListener.onLogin();
            }
        }

    }

    /**
     * Works on the device only, with no server call: it clears registration data and the
     * connected-car preference store, then calls onLogout.
     */
    public void logout() {
        RegisterPreference_v2.clear(activity);
        HyundaiConnectedCarPreference.clear(activity);

        if(userAccountListener != null) {
            userAccountListener.onLogout();
        }
    }

    /**
     * Reads the uid from preferences, so it must run before logout or any clear, or an empty uid
     * is sent.
     */
    public void unRegister() {

        User user = new User();
        user.setUid(RegisterPreference_v2.getUid(activity));

        SetUserParam setUserParam = new SetUserParam();
        setUserParam.setUser(user);
        setUserParam.setDevice(JUtil.getDevice(activity));

        VolleyJsonHelper<SetUserParam, BaseResult> helper = new VolleyJsonHelper<>((FragmentActivity) activity);
        helper.request(UrlDefine.UN_REGISTER_USER, setUserParam, BaseResult.class, unRegisterHelperListener, true, true, true);

    }

    /**
     * Local data is cleared only after the server confirms; server messages and errors leave
     * everything stored and tell no one.
     */
    private VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, BaseResult> unRegisterHelperListener = new VolleyJsonHelper.VolleyJsonHelperListener<SetUserParam, BaseResult>() {
        @Override
        public void onSuccess(SetUserParam setUserParam, BaseResult baseResult) {

            RegisterPreference_v2.clear(activity);
            HyundaiConnectedCarPreference.clear(activity);

            if(userAccountListener != null) {
                userAccountListener.onUnRegistered();
            }

        }

        @Override
        public void onMessage(SetUserParam setUserParam, BaseResult baseResult) {

        }

        @Override
        public void onError(SetUserParam setUserParam, VolleyError volleyError) {

        }
    };

    /**
     * Null or empty URLs are ignored. Otherwise it starts an ACTION_VIEW intent for the URL, with
     * FLAG_ACTIVITY_NEW_TASK set, and then finishes the current Activity.
     */
    private void openMarket(String updateUrl) {
        if (TextUtils.isEmpty(updateUrl) == false) {
            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
            marketLaunch.setData(Uri.parse(updateUrl));
            marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(marketLaunch);
            activity.finish();
        }
    }

}
