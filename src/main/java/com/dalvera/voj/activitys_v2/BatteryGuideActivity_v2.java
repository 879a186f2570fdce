package com.dalvera.voj.activitys_v2;

import android.os.Bundle;

import com.dalvera.voj.R;

/**
 * 앱을 배터리 절전(최적화)에서 빼는 방법 안내. BatterySaveDialogFragment 의 "설정 방법 보기" 로 열린다.
 */
public class BatteryGuideActivity_v2 extends BaseActivity_v2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_battery_guide);
        super.setDefaultActionBar("배터리 절전 예외 설정 방법");
    }
}
