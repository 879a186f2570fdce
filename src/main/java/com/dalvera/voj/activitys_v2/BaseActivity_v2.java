package com.dalvera.voj.activitys_v2;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: activity and TAG are set before the subclass's onCreate body runs, and every
 * open screen is kept so that finishApplication() can close them all (logout, unregister, restart).
 */
public class BaseActivity_v2 extends AppCompatActivity {

    // 열려 있는 모든 화면
    private static final List<Activity> activities = new ArrayList<>();

    protected String TAG = "vojChangmin";
    protected Activity activity;
    protected boolean isPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        TAG = getClass().getSimpleName();
        activities.add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }

    // 제목과 뒤로 가기 버튼이 있는 기본 액션바
    protected void setDefaultActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // 액션바의 뒤로 가기 버튼은 화면을 닫는다
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 앱의 모든 화면 종료
    protected void finishApplication() {
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
    }

    protected boolean checkStoragePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // 요청 코드 34: 결과의 [0] 읽기, [1] 쓰기
    protected void requestStoragePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 34);
    }
}
