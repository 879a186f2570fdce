/*
 * Persists connected-car state in one private SharedPreferences file: an authorization code, an
 * access token, a refresh token, the linked car, an odometer reading and a popup flag. Objects are
 * turned into JSON with Gson on write and parsed back on read. When a key is absent or empty, each
 * object getter returns a freshly constructed object instead of null. Every write goes through
 * commit(), which writes synchronously and reports success. clear wipes every key in the file at
 * once.
 */
package com.dalvera.voj.hyundaiconncetedcar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

public class HyundaiConnectedCarPreference {
    /**
     * The preferences file is named after the fully qualified class name, so moving or renaming
     * the class switches to a new, empty file.
     */
    private static final String CLASS_NAME = HyundaiConnectedCarPreference.class.getName();

    // 코드
    private static final String KEY_CODE = "hyundai_connected_code";
    // 토큰
    private static final String KEY_TOKEN = "hyundai_connected_token";
    // 리프레쉬 토큰
    private static final String KEY_REFRESH_TOKEN = "hyundai_connected_refresh_token";
    // 자동차 정보
    private static final String KEY_CAR = "hyundai_connected_car";
    // 오도미터 정보
    private static final String KEY_ODOMETER = "hyundai_connected_odometer";
    // 이동거리 info 팝업
    private static final String KEY_DISTANCE_CONNECT_POPUP = "hyundai_distance_popup";

    // 삭제
    public static boolean clear(Context context) {
        // Removes every key in this file, including the popup flag, which then reads as its
        // default true again.
        Log.d("vojChangmin", "HyundaiConnectedCarPreference clear()");

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.clear();

        // commit blocks the calling thread until the write finishes and returns false if it fails.
        return editor.commit();
    }

    // 저장
    public static boolean putHyundaiConnectedCode(Context context, String code) {
        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CODE, code);

        return editor.commit();
    }

    // 조회
    public static String getHyundaiConnectedCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        // A code that was never stored reads as an empty string, not null.
        return sp.getString(KEY_CODE, "");
    }

    // 저장
    public static boolean putHyundaiConnectedToken(Context context, HyundaiToken token) {

        // Gson serializes the token's fields by name, so renaming a field in HyundaiToken leaves
        // previously stored JSON unable to fill it.
        Gson gson = new Gson();
        String json = gson.toJson(token);

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_TOKEN, json);

        return editor.commit();
    }

    // 조회
    public static HyundaiToken getHyundaiConnectedToken(Context context) {

        Gson gson = new Gson();

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        String json = sp.getString(KEY_TOKEN, null);

        // isEmpty covers both a missing key (null) and an empty string, so callers receive an
        // empty HyundaiToken and must check its fields rather than testing for null.
        if (TextUtils.isEmpty(json)) {
            return new HyundaiToken();
        } else {
            // Malformed stored JSON makes fromJson throw a JsonSyntaxException, which this method
            // does not catch.
            return gson.fromJson(json, HyundaiToken.class);
        }
    }

    // 저장
    public static boolean putHyundaiConnectedRefreshToken(Context context, HyundaiRefreshToken refreshToken) {

        Gson gson = new Gson();
        String json = gson.toJson(refreshToken);

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_REFRESH_TOKEN, json);

        return editor.commit();
    }

    // 조회
    public static HyundaiRefreshToken getHyundaiConnectedRefreshToken(Context context) {

        Gson gson = new Gson();

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        String json = sp.getString(KEY_REFRESH_TOKEN, null);

        // Same fallback as the token getter: callers receive an empty HyundaiRefreshToken when
        // nothing is stored.
        if (TextUtils.isEmpty(json)) {
            return new HyundaiRefreshToken();
        } else {
            return gson.fromJson(json, HyundaiRefreshToken.class);
        }
    }

    // 저장
    public static boolean putHyundaiConnectedCarInfo(Context context, HyundaiCar car) {

        Gson gson = new Gson();
        String json = gson.toJson(car);

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CAR, json);

        return editor.commit();
    }

    // 조회
    public static HyundaiCar getHyundaiConnectedCarInfo(Context context) {

        Gson gson = new Gson();

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        String json = sp.getString(KEY_CAR, null);

        // An empty HyundaiCar here means no car has been saved yet.
        if (TextUtils.isEmpty(json)) {
            return new HyundaiCar();
        } else {
            return gson.fromJson(json, HyundaiCar.class);
        }
    }

    // 저장
    public static boolean putHyundaiConnectedOdometer(Context context, HyundaiOdometer odometer) {

        Gson gson = new Gson();
        String json = gson.toJson(odometer);

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_ODOMETER, json);

        return editor.commit();
    }

    // 조회
    public static HyundaiOdometer getHyundaiConnectedOdometer(Context context) {

        Gson gson = new Gson();

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        String json = sp.getString(KEY_ODOMETER, null);

        // An empty HyundaiOdometer here means no reading has been saved yet.
        if (TextUtils.isEmpty(json)) {
            return new HyundaiOdometer();
        } else {
            return gson.fromJson(json, HyundaiOdometer.class);
        }
    }

    // info 팝업 활성화 여부
    public static boolean putHyundaiDistancePopup(Context context, boolean isPopup) {
        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_DISTANCE_CONNECT_POPUP, isPopup);

        return editor.commit();
    }

    // info 팝업 활성화 여부
    public static boolean isHyundaiDistancePopup(Context context) {

        SharedPreferences sp = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // Reports true until putHyundaiDistancePopup stores false.
        return sp.getBoolean(KEY_DISTANCE_CONNECT_POPUP, true);
    }
}
