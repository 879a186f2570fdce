package com.dalvera.voj.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvera.voj.type.Car;
import com.dalvera.voj.type.Push;
import com.dalvera.voj.type.Setting;
import com.dalvera.voj.type.Staff;
import com.dalvera.voj.type.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Every value lives in one private SharedPreferences file. Each put commits synchronously and
 * returns whether the write reached storage. Each get falls back to a per-key default when nothing
 * is stored.
 */
public class RegisterPreference_v2 {

    /**
     * Used as the preferences file name, so renaming or moving this class switches to a new, empty
     * file and earlier values are no longer read.
     */
    private static final String CLASS_NAME = RegisterPreference_v2.class.getName();

    private static final String KEY_GPS_PROVIDER = "gps_provider";
    private static final String KEY_DEFAULT_PURPOSE = "default_purpose";

    // application type 얻기 위한 key
    private static final String KEY_USER = "user";                  // 일반 사용자
    private static final String KEY_STAFF = "staff";                // 직원

    // 차량 정보 키
    private static final String KEY_CARS = "cars";                  // 차량 리스트

    // Push 관련
    private static final String KEY_PUSH_DATA = "push_data";        // push data

    // 차량 선택 정보
    private static final String KEY_CHOICE_CAR = "choice_car";
    private static final String KEY_MARK_CARS = "mark_cars";

    // 설정 정보
    private static final String KEY_SETTINGS = "settings";           // settings

    // 자동 운행 설정 정보
    private static final String PARAM_AUTO_START_MESSAGE = "autoStartMessage";
    private static final String PARAM_AUTO_STOP_MESSAGE = "autoStopMessage";

    // EXCEL 지연 시간
    private static final String KEY_EXCEL_DELAY = "excel_delay";

    // 항목 추가 지연 시간
    private static final String KEY_ADDITIONAL_DELAY = "additional_delay";

    // 카카오 이미지
    private static final String KEY_KAKAO_IMAGE = "kakao_image";

    // 시동 거는 것을 허락
    private static final String KEY_START_PERMISSION = "start_permission";

    /**
     * Wipes every key in the file at once, including user, staff, cars, settings and delays.
     * Afterwards getApplicationType returns 0.
     */
    public static boolean clear(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        // commit blocks the calling thread until written and returns false if the write failed.
        return editor.commit();
    }

    /**
     * gps provider 유무 저장
     *
     * @param context
     * @param isGps
     * @return
     */
    public static boolean putGpsProvider(Context context, boolean isGps) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putBoolean(KEY_GPS_PROVIDER, isGps);
        return editor.commit();
    }

    /**
     * gps provider 유무 가져오기
     *
     * @param context
     * @return
     */
    public static boolean isGpsProvider(Context context) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        return preference.getBoolean(KEY_GPS_PROVIDER, false);
    }

    /**
     * 디폴트 운행 목적 저장
     * @param context
     * @param purpose
     * @return
     */
    public static boolean putDefaultPurpose(Context context, String purpose) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(KEY_DEFAULT_PURPOSE, purpose);
        return editor.commit();
    }

    /**
     * 디폴트 운행 목적 불러오기
     * @param context
     * @return
     */
    public static String getDefaultPurpose(Context context) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // Returns "" rather than null when unset. Storing null with putString removes the key, so
        // it also reads back as "".
        return preference.getString(KEY_DEFAULT_PURPOSE, "");
    }

    /**
     * user 저장
     *
     * @param context
     * @param user
     * @return
     */
    public static boolean putUser(Context context, User user) {

        Gson gson = new Gson();
        // A null user serialises to the text "null", which getUser reads back as null.
        String tmp = gson.toJson(user);

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(KEY_USER, tmp);
        return editor.commit();
    }

    /**
     * user 불러오기
     *
     * @param context
     * @return
     */
    public static User getUser(Context context) {

        Gson gson = new Gson();

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        String tmp = preference.getString(KEY_USER, null);

        // A missing key or empty text gives null. Text that is not valid User JSON makes Gson
        // throw instead.
        if (TextUtils.isEmpty(tmp)) {
            return null;
        }

        return gson.fromJson(tmp, User.class);
    }

    /**
     * staff 저장
     *
     * @param context
     * @param staff
     * @return
     */
    public static boolean putStaff(Context context, Staff staff) {

        Gson gson = new Gson();
        String tmp = gson.toJson(staff);

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(KEY_STAFF, tmp);
        return editor.commit();
    }

    /**
     * staff 불러오기
     *
     * @param context
     * @return
     */
    public static Staff getStaff(Context context) {

        Gson gson = new Gson();

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        String tmp = preference.getString(KEY_STAFF, null);

        if (TextUtils.isEmpty(tmp)) {
            return null;
        }

        return gson.fromJson(tmp, Staff.class);
    }

    /**
     * 차량 리스트 저장
     *
     * @param context
     * @param cars
     * @return
     */
    public static boolean putCars(Context context, List<Car> cars) {

        Gson gson = new Gson();
        String tmp = gson.toJson(cars);

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(KEY_CARS, tmp);
        return editor.commit();
    }

    /**
     * 차량 리스트 불러오기
     *
     * @param context
     * @return
     */
    public static List<Car> getCars(Context context) {

        Gson gson = new Gson();

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        String tmp = preference.getString(KEY_CARS, null);

        if (TextUtils.isEmpty(tmp)) {
            return null;
        }

        // The TypeToken keeps the element type; without it Gson would fill the list with maps, not
        // Car objects. Unlike getSettings, an unset key gives null here, not an empty list.
        return gson.fromJson(tmp, new TypeToken<ArrayList<Car>>() {
        }.getType());
    }

    /**
     * push 저장
     *
     * @param context
     * @param push
     * @return
     */
    public static boolean putPush(Context context, Push push) {

        Gson gson = new Gson();
        String tmp = gson.toJson(push);

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(KEY_PUSH_DATA, tmp);
        return editor.commit();
    }

    /**
     * push 불러오기
     *
     * @param context
     * @return
     */
    public static Push getPush(Context context) {

        Gson gson = new Gson();

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        String tmp = preference.getString(KEY_PUSH_DATA, null);

        if (TextUtils.isEmpty(tmp)) {
            return null;
        }

        return gson.fromJson(tmp, Push.class);
    }

    /**
     * 선택 차량 색인 저장
     * @param context
     * @param seq
     * @return
     */
    public static boolean putChoiceCar(Context context, long seq) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putLong(KEY_CHOICE_CAR, seq);
        return editor.commit();
    }

    /**
     * 선택 차량 색인 불러오기
     * @param context
     * @return
     */
    public static long getChoiceCar(Context context) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // 0 stands for "nothing chosen", so a stored seq of 0 cannot be told apart from no choice.
        return preference.getLong(KEY_CHOICE_CAR, 0);
    }

    /**
     * 선택 차량 색인(다중선택항목 저장)
     * @param context
     * @param seqList
     * @return
     */
    public static boolean putMarkCars(Context context, List<Long> seqList) {

        Gson gson = new Gson();
        String tmp = gson.toJson(seqList);

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(KEY_MARK_CARS, tmp);
        return editor.commit();
    }

    /**
     * 선택 차량 색인(다중선택항목 불러오기)
     * @param context
     * @return
     */
    public static List<Long> getMarkCars(Context context) {

        Gson gson = new Gson();

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        String tmp = preference.getString(KEY_MARK_CARS, null);

        if (TextUtils.isEmpty(tmp)) {
            return null;
        }

        // Without the Long TypeToken, Gson would turn the numbers into Double and unboxing as Long
        // would fail.
        return gson.fromJson(tmp, new TypeToken<ArrayList<Long>>() {
        }.getType());
    }

    /**
     * 설정값 저장
     * @param context
     * @param settings
     * @return
     */
    public static boolean putSettings(Context context, List<Setting> settings) {

        Gson gson = new Gson();
        String tmp = gson.toJson(settings);

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(KEY_SETTINGS, tmp);
        return editor.commit();
    }

    /**
     * 설정값 불러오기
     * @param context
     * @return
     */
    public static List<Setting> getSettings(Context context) {

        Gson gson = new Gson();

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        String tmp = preference.getString(KEY_SETTINGS, null);

        if (TextUtils.isEmpty(tmp)) {
            // Returns an empty list instead of null so the message lookups below can loop without
            // a null check.
            return new ArrayList<>();
        }

        return gson.fromJson(tmp, new TypeToken<ArrayList<Setting>>() {
        }.getType());
    }

    /**
     * 자동 차량 시작 메시지 가져오기
     * @param context
     * @return
     */
    public static String getAutoStartMessage(Context context) {
        // Linear scan by name. The first matching entry wins, and null means either no such entry
        // or an entry whose value is null.
        for (Setting setting : getSettings(context)) {
            if (PARAM_AUTO_START_MESSAGE.equals(setting.getName())) {
                return setting.getValue();
            }
        }
        return null;
    }

    /**
     * 자동 차량 종료 메시지 가져오기
     * @param context
     * @return
     */
    public static String getAutoStopMessage(Context context) {
        // Same lookup as the start message, keyed by the stop message name.
        for (Setting setting : getSettings(context)) {
            if (PARAM_AUTO_STOP_MESSAGE.equals(setting.getName())) {
                return setting.getValue();
            }
        }
        return null;
    }

    /**
     * 어플리케이션 타입 불러오기
     * 0: 없음, 1: 일반 사용자, 2: 직원
     *
     * @param context
     * @return
     */
    public static int getApplicationType(Context context) {

        // Staff is only checked once a user exists, so a stored staff without a user still gives
        // 0. Example: user and staff gives 2, user only gives 1.
        User user = getUser(context);

        if (user != null) {
            Staff staff = getStaff(context);
            if (staff != null) {
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * uid 가져오기
     *
     * @param context
     * @return
     */
    public static String getUid(Context context) {
        // null both when no user is stored and when the stored user has no uid.
        User user = getUser(context);
        if (user != null) {
            return user.getUid();
        }
        return null;
    }

    /**
     * nickname 가져오기
     *
     * @param context
     * @return
     */
    public static String getNickname(Context context) {
        User user = getUser(context);
        if (user != null) {
            return user.getNickname();
        }

        return null;
    }

    /**
     * admin 여부 가져오기
     *
     * @param context
     * @return
     */
    public static boolean isAdmin(Context context) {
        User user = getUser(context);
        if (user != null) {
            // Exact, case-sensitive match; "admin" or "ADMIN" gives false.
            if ("Admin".equals(user.getAuth())) {
                return true;
            }
        }
        return false;
    }

    /**
     * EXCEL 지연 시간 저장
     * @param context
     * @param delay
     * @return
     */
    public static boolean putExcelDelay(Context context, long delay) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putLong(KEY_EXCEL_DELAY, delay);
        return editor.commit();
    }

    /**
     * EXCEL 지연 시간 불러오기
     * 저장된 값이 없으면 -1
     * @param context
     * @return
     */
    public static long getExcelDelay(Context context) {
        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // -1 marks "never saved", so a saved delay of 0 stays distinguishable from no setting.
        return preference.getLong(KEY_EXCEL_DELAY, -1);
    }

    /**
     * 항목 추가 지연 시간 저장
     * @param context
     * @param delay
     * @return
     */
    public static boolean putAdditionalDelay(Context context, long delay) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putLong(KEY_ADDITIONAL_DELAY, delay);
        return editor.commit();
    }

    /**
     * 항목 추가 지연 시간 불러오기
     *
     * @param context
     * @return
     */
    public static long getAdditionalDelay(Context context) {
        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // Same -1 sentinel as the Excel delay when nothing was saved.
        return preference.getLong(KEY_ADDITIONAL_DELAY, -1);
    }

    /**
     * 카카오 이미지 저장
     * @param context
     * @param kakaoImage
     * @return
     */
    public static boolean putKakaoImage(Context context, String kakaoImage) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putString(KEY_KAKAO_IMAGE, kakaoImage);
        return editor.commit();
    }

    /**
     * 카카오 이미지 불러오기
     * @param context
     * @return
     */
    public static String getKakaoImage(Context context) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // Returns "" rather than null when no image was saved.
        return preference.getString(KEY_KAKAO_IMAGE, "");
    }

    /**
     * 시동 거는 것을 허락
     * @param context
     * @param permission
     * @return
     */
    public static boolean putStartPermission(Context context, boolean permission) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putBoolean(KEY_START_PERMISSION, permission);
        return editor.commit();
    }

    /**
     * 시동 거는 것을 허락 불러오기
     * 기본 false
     * @param context
     * @return
     */
    public static boolean isStartPermission(Context context) {

        SharedPreferences preference = context.getSharedPreferences(CLASS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so starting is not allowed until true is stored.
        return preference.getBoolean(KEY_START_PERMISSION, false);
    }
}
