/*
 * Runs the launch sequence: it schedules the power-saving notice, then starts
 * PermissionActivity_v2 for a result. That result picks the path. A refusal closes the screen, no
 * stored user leads to LoginActivity_v2, and a stored user is logged in through
 * UserAccountManager, whose onLogin opens the main screen and any pending push link.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvera.voj.R;
import com.dalvera.voj.api.AvoidSmartManager;
import com.dalvera.voj.manager.UserAccountManager;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.Push;

/**
 * 앱 시작 화면: 권한 확인 후 저장된 사용자는 자동 로그인해 메인으로, 없으면 로그인 화면으로.
 */
public class IntroActivity_v2 extends BaseActivity_v2 {

    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_intro);
        // 삼성 스마트 매니저가 있으면 10시간 뒤 안내
        AvoidSmartManager.start(activity);
        AvoidSmartManager.activePackage(activity);

        // Everything after this waits for the permission screen's result; nothing else is opened
        // from onCreate.
        startActivityForResult(new Intent(activity, PermissionActivity_v2.class), REQUEST_PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // Any result other than RESULT_OK, including the user backing out of the permission
        // screen, ends the launch.
        if (resultCode != RESULT_OK) {
            finish();
        } else if (RegisterPreference_v2.getUser(activity) == null) {
            startActivity(new Intent(activity, LoginActivity_v2.class));
            finish();
        } else {
            UserAccountManager userAccountManager = new UserAccountManager(activity);
            userAccountManager.setUserAccountListener(userAccountListener);
            userAccountManager.login();
        }
    }

    private UserAccountManager.UserAccountListener userAccountListener = new UserAccountManager.UserAccountListener() {
        @Override
        public void onLogin() {
            startActivity(new Intent(activity, MainActivity_v2.class));

            // 알림에서 넘어온 push 의 링크 열기
            Push push = RegisterPreference_v2.getPush(activity);
            if (push != null) {
                // The stored push is cleared before its link opens, so the same link is not opened
                // again on the next launch.
                RegisterPreference_v2.putPush(activity, null);
                if (!TextUtils.isEmpty(push.getLinkUrl())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(push.getLinkUrl())));
                }
            }
            // The main screen is started before the link viewer, so the viewer, when started, sits
            // above it.
            finish();
        }

        @Override
        public void onIdCheck(boolean isDuplicate) {
        }

        @Override
        public void onRegisterd() {
        }

        @Override
        public void onUnRegistered() {
        }

        @Override
        public void onLogout() {
        }
    };
}
