/*
 * Shows whether the app is linked to the connected-car service, judged by whether the stored
 * access token is empty, and lets the user link or unlink it. The token is read once in onCreate
 * and sets both the button label and what a tap on tv_connected does. An empty token starts the
 * linking activity; otherwise a confirmation dialog leads to rejectAgreement. That method revokes
 * the link with the stored token and clears the preference on success or on a 401 reply.
 */
package com.dalvera.voj.activitys_v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvera.retrofit.HyundaiRetrofitConnection;
import com.dalvera.voj.R;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiConnectedCarPreference;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetConnectedActivity_v2 extends BaseActivity_v2 implements View.OnClickListener {

    /**
     * Read only in onCreate, so label and click branch reflect the state when the screen was
     * created.
     */
    private String access_token = "";
    private LinearLayout layout_connected_hyundai;
    private TextView tv_connected;
    private TextView tv_in_use;
    private HyundaiRetrofitConnection retrofitConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_v2_set_connected);

        super.setDefaultActionBar(getString(R.string.title_activity_set_apikey));
        retrofitConnection = new HyundaiRetrofitConnection();

        layout_connected_hyundai = findViewById(R.id.layout_connected_hyundai);
        // All three views use this class as listener, but onClick acts only on tv_connected; taps
        // on the other two do nothing.
        layout_connected_hyundai.setOnClickListener(this);
        tv_connected = findViewById(R.id.tv_connected);
        tv_connected.setOnClickListener(this);
        tv_in_use = findViewById(R.id.tv_in_use);
        tv_in_use.setOnClickListener(this);

        access_token = HyundaiConnectedCarPreference.getHyundaiConnectedToken(activity).getAccess_token();

        // Empty or null token means not linked: offer linking and hide the in-use marker;
        // otherwise offer unlinking.
        if (TextUtils.isEmpty(access_token)) {
            tv_connected.setText("연동하기");
            tv_in_use.setVisibility(View.INVISIBLE);
        } else {
            tv_connected.setText("해지하기");
            tv_in_use.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Chooses linking or unlinking by the token captured in onCreate, not by the current
        // preference.
        if (v == tv_connected) {
            if (TextUtils.isEmpty(access_token)) {
                Intent intent = new Intent(SetConnectedActivity_v2.this, HyundaiConnectedCarActivity_v2.class);
                startActivity(intent);

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("현대 커텍티드카 연동을 해지 하시겠습니까?");
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        rejectAgreement();
                    }
                });
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                // Button colours are set in the show listener because the dialog's buttons exist
                // only once it is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#14A2F6"));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#d0021b"));
                    }
                });

                dialog.show();
            }
        }
    }

    private void rejectAgreement() {
        // Re-reads the token from preferences and sends it as a Bearer authorization header with a
        // JSON content type.
        Call<ResponseBody> rejectAgreement = retrofitConnection.server.rejectAgreement("Bearer " + HyundaiConnectedCarPreference.getHyundaiConnectedToken(activity).getAccess_token(), "application/json");
        rejectAgreement.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, "response rejectAgreement() onResponse()");
                Log.d(TAG, "response rejectAgreement() onResponse() : " + response.toString());
                // Retrofit calls onResponse for any HTTP status. An error status keeps the link
                // and the screen, except a refused token (401), which can no longer be used nor
                // revoke the link; the app has no way to renew it, so it is cleared as on success.
                if (!response.isSuccessful() && response.code() != 401) {
                    Toast.makeText(activity, "연동 해지에 실패했습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cleared before finish, so any screen that next reads the preference sees no
                // token.
                HyundaiConnectedCarPreference.clear(activity);

                Toast.makeText(activity, "정상적으로 연동 해지되었습니다.", Toast.LENGTH_SHORT).show();
                finish();
                // Runs after finish is requested and only logs the body.
                if (response.body() != null) {
                    Log.d(TAG, "rejectAgreement() response.body() : " + response.body().toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only logs: the link, the token and this screen stay as they
                // were, with no message to the user.
                Log.d(TAG, "response rejectAgreement() onFailure() : " + t.toString());
            }
        });
    }
}
