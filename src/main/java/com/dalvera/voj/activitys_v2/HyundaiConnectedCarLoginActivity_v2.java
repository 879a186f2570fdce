/*
 * Links the user's connected-car account. The login button starts a worker thread that runs
 * link(), which chains blocking Retrofit calls: authorize, token exchange, car list, then the
 * first car's odometer. link() returns an error text or null. Results are stored only after every
 * call has returned, so a failure partway through leaves the saved link as it was. The UI thread
 * then re-enables the button and either shows the error or opens the connection settings screen
 * and closes this one.
 */
package com.dalvera.voj.activitys_v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvera.retrofit.HyundaiRetrofitConnection;
import com.dalvera.voj.R;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiCar;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiConnectedCarPreference;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiOdometer;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiRefreshToken;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiToken;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Response;

/**
 * 현대 커넥티드카 로그인. 로그인 → 인증 코드 → 토큰 → 첫 차량 → 누적 주행거리 순으로 받아, 모두 받았을 때만
 * HyundaiConnectedCarPreference 에 저장하고 연동 설정 화면을 새로 연다.
 */
public class HyundaiConnectedCarLoginActivity_v2 extends BaseActivity_v2 implements View.OnClickListener {

    private EditText et_hyundai_id;
    private EditText et_hyundai_password;
    private Button btn_hyundai_login;
    /**
     * One connection per screen; because execute() is used below, each call blocks the worker
     * thread and the main-thread callback executor is not involved.
     */
    private HyundaiRetrofitConnection retrofitConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_hyundai_connected_car_login);
        super.setDefaultActionBar("현대 커넥티드카 로그인");
        retrofitConnection = new HyundaiRetrofitConnection();

        et_hyundai_id = findViewById(R.id.et_hyundai_id);
        et_hyundai_password = findViewById(R.id.et_hyundai_password);
        btn_hyundai_login = findViewById(R.id.btn_hyundai_login);
        btn_hyundai_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_hyundai_login) {
            // Disabled until the worker reports back, so repeated taps cannot start a second login
            // chain at the same time.
            btn_hyundai_login.setEnabled(false);
            final String id = et_hyundai_id.getText().toString();
            final String password = et_hyundai_password.getText().toString();
            // execute() blocks, and Android does not allow network calls on the main thread, so
            // the chain runs on a plain thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String message = link(id, password);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btn_hyundai_login.setEnabled(true);
                            if (message != null) {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(activity, "현대 커넥티드카가 연동되었습니다.", Toast.LENGTH_SHORT).show();
                            // 연동 설정 화면은 토큰을 onCreate 에서만 읽으므로 새로 연다 (위의 화면들은 닫힌다).
                            startActivity(new Intent(activity, SetConnectedActivity_v2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    });
                }
            }).start();
        }
    }

    // 성공하면 null, 아니면 사용자에게 보일 문구
    private String link(String id, String password) {
        try {
            Response<JsonObject> login = retrofitConnection.server.authorize(id, password).execute();
            if (!login.isSuccessful()) {
                return "아이디 또는 비밀번호를 확인해 주세요.";
            }
            String code = login.body().get("code").getAsString();
            // The token body is read once as a raw string so the same JSON can be parsed twice
            // below, into the access token and the refresh token.
            String json = retrofitConnection.server.token("authorization_code", code).execute().body().string();
            Gson gson = new Gson();
            HyundaiToken token = gson.fromJson(json, HyundaiToken.class);
            // Every later call carries this header; e.g. an access_token of abc gives Bearer abc.
            String authorization = "Bearer " + token.getAccess_token();
            List<HyundaiCar> cars = retrofitConnection.server.carList(authorization).execute().body().getCars();
            if (cars == null || cars.isEmpty()) {
                return "연동할 차량이 없습니다.";
            }
            // Only the first car in the list is linked, and only its odometer is fetched.
            HyundaiOdometer odometer = retrofitConnection.server.odometer(authorization, cars.get(0).getCarId()).execute().body();

            // Code, token, refresh token, car and odometer are written together here, so later
            // readers see a matching set.
            HyundaiConnectedCarPreference.putHyundaiConnectedCode(activity, code);
            HyundaiConnectedCarPreference.putHyundaiConnectedToken(activity, token);
            HyundaiConnectedCarPreference.putHyundaiConnectedRefreshToken(activity, gson.fromJson(json, HyundaiRefreshToken.class));
            HyundaiConnectedCarPreference.putHyundaiConnectedCarInfo(activity, cars.get(0));
            HyundaiConnectedCarPreference.putHyundaiConnectedOdometer(activity, odometer);
            return null;
        } catch (Exception e) {
            // 연결 실패, 또는 답에 본문이 없을 때
            Log.d(TAG, "link() : " + e);
            return "현대 커넥티드카에 연결하지 못했습니다.";
        }
    }
}
