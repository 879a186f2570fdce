package com.dalvera.voj.util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.dalvera.voj.R;

/**
 * 확인 버튼 하나뿐인 알림 다이얼로그. 종료 중인 액티비티에는 띄우지 않는다.
 */
public class JAlertDialog {

    public static void showMessage(Activity activity, String message) {
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
}
