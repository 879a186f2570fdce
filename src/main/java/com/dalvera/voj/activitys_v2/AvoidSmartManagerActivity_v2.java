package com.dalvera.voj.activitys_v2;

import android.os.Bundle;
import android.view.View;

import com.dalvera.voj.R;

/**
 * 삼성 스마트 매니저가 있는 기기에서 AvoidSmartManager 가 10시간 뒤 한 번 여는 안내: 앱을 절전 예외로 두도록 알린다.
 */
public class AvoidSmartManagerActivity_v2 extends BaseActivity_v2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_avoid_smart_manager);

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
