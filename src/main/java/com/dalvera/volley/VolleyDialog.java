/*
 * Keeps one progress dialog in a static field shared by all callers. showProgressDialog builds and
 * shows it unless the activity is finishing or a dialog is already showing. dismissProgressDialog
 * closes it if showing and always clears the field.
 */
package com.dalvera.volley;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

/**
 * 요청이나 페이지 로딩 중에 보이는 프로그레스 다이얼로그. 한 번에 하나만 보인다.
 */
public class VolleyDialog {

    private static Dialog progressDialog;

    public static void showProgressDialog(FragmentActivity activity, DialogInterface.OnCancelListener onCancelListener) {
        // A second call while one is showing is ignored, so its cancel listener is never attached.
        if (activity.isFinishing() || (progressDialog != null && progressDialog.isShowing())) {
            return;
        }
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background and the absence of a title leave only the spinner
        // visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(new ProgressBar(activity));
        progressDialog.setOnCancelListener(onCancelListener);
        progressDialog.show();
    }

    // 보이는 다이얼로그가 없어도 호출된다.
    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared in every case, so the next show builds a fresh dialog tied to the activity
        // passed then.
        progressDialog = null;
    }
}
