/*
 * Entry screen that offers email sign-up, email login and Kakao login, and carries an invitation
 * key and company name from a link into whichever path is taken. onCreate reads ikey, companyName
 * and summary from the intent's data URI. It points the two underlined text links at
 * JoinEmailActivity_v2 and LoginEmailActivity_v2, and registers a SessionCallback with the Kakao
 * session. When that session opens, requestAccount fetches the Kakao profile, and
 * startActivityRegisterUser forwards its id and images to RegisterUserActivity_v2.
 * onActivityResult hands results to the session first, and onDestroy removes the callback added in
 * onCreate.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvera.voj.R;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

public class LoginActivity_v2 extends BaseActivity_v2 {

    private Button buttonKakao;
    private LoginButton buttonKakaoLogin;

    /**
     * Both are set together, only in the profile request's onSuccess, and checked together before
     * registration starts.
     */
    private MeV2Response meV2Response;
    private SessionCallback sessionCallback;

    private boolean isKakaoProfileReceived = false;

    /**
     * Empty-string defaults are kept unless the link supplies non-empty values, so every screen
     * started from here gets non-null ikey and companyName extras.
     */
    private String ikey = "";
    private String companyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_login);
        GoogleAnalyticsManager_v2.sendScreen(getApplicationContext(), R.string.title_activity_login);

        // 공유받은 회사코드를 가져온다.
        Uri uri = getIntent().getData();
        // The data URI is null on a normal launch. Each query parameter is applied only when
        // non-empty, so a missing or blank value keeps the default, and the summary text is shown
        // only when the link carries one.
        if (uri != null) {
            String ikey_ = uri.getQueryParameter("ikey");
            String summary = uri.getQueryParameter("summary");
            String companyName_ = uri.getQueryParameter("companyName");
            if (!TextUtils.isEmpty(ikey_)) {
                ikey = ikey_;
            }
            if (!TextUtils.isEmpty(companyName_)) {
                companyName = companyName_;
            }
            if(!TextUtils.isEmpty(summary)) {
                TextView textView = findViewById(R.id.inviteSummary);
                textView.setText(summary);
            }
        }
        Log.d(TAG, "LoginActivity_v2 ikey : " + ikey);

        TextView textViewJoin = findViewById(R.id.textViewJoin);
        TextView textViewLogin = findViewById(R.id.textViewLogin);
        // OR-ing UNDERLINE_TEXT_FLAG into the existing flags adds the underline without clearing
        // other paint flags.
        textViewJoin.setPaintFlags(textViewJoin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewLogin.setPaintFlags(textViewJoin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        textViewJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity_v2.this, JoinEmailActivity_v2.class);
                intent.putExtra("ikey", ikey);
                intent.putExtra("companyName", companyName);
                startActivity(intent);
            }
        });
        textViewLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity_v2.this, LoginEmailActivity_v2.class);
                intent.putExtra("ikey", ikey);
                intent.putExtra("companyName", companyName);
                startActivity(intent);
            }
        });

        buttonKakaoLogin = findViewById(R.id.buttonKakaoLogin);
        buttonKakao = findViewById(R.id.buttonKakao);
        buttonKakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible button forwards its click to the Kakao SDK LoginButton, so the SDK's
                // own login flow starts.
                buttonKakaoLogin.performClick();
            }
        });

        sessionCallback = new SessionCallback();
        // Added to the shared current session; when the session opens, onSessionOpened calls
        // requestAccount.
        Session.getCurrentSession().addCallback(sessionCallback);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When handleActivityResult returns true the session has consumed the result, and the
        // superclass handling is skipped.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Session.getCurrentSession().removeCallback(sessionCallback);
    }

    public void requestAccount() {
        final UserManagement userManagement = UserManagement.getInstance();
        // The profile request is asynchronous. Failure and a closed session both show the error
        // message as a toast and start nothing, while success stores the response and moves on to
        // registration.
        userManagement.me(new MeV2ResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Toast.makeText(LoginActivity_v2.this, errorResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Toast.makeText(LoginActivity_v2.this, errorResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MeV2Response response) {
                LoginActivity_v2.this.meV2Response = response;
                isKakaoProfileReceived = true;
                startActivityRegisterUser();
            }
        });
    }

    private void startActivityRegisterUser() {
        Log.e(TAG, "startActivityRegisterUser");
        // The id is turned into a string by concatenating it with "". The thumbnail path travels
        // in the intent, while the full profile image path is saved to RegisterPreference_v2 after
        // the activity is started.
        if (isKakaoProfileReceived && meV2Response != null) {
            Intent intent = new Intent(LoginActivity_v2.this, RegisterUserActivity_v2.class);
            intent.putExtra("sns_user_key", "" + meV2Response.getId());
            intent.putExtra("sns_name", "kakao");
            intent.putExtra("kakao_img", meV2Response.getThumbnailImagePath());
            intent.putExtra("ikey", ikey);
            intent.putExtra("companyName", companyName);
            startActivity(intent);
            RegisterPreference_v2.putKakaoImage(activity, meV2Response.getProfileImagePath());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home/up item closes this screen instead of navigating up.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private class SessionCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {
            requestAccount();
        }

        /**
         * A failed session open is ignored: no message is shown and the user stays on this screen.
         */
        @Override
        public void onSessionOpenFailed(KakaoException exception) {
        }
    }
}
