/*
 * Small static helpers for activities: converting dp to pixels, hiding the soft keyboard,
 * collecting the app version and push token into a Device, matching an email format, reading the
 * version code, and naming the weekday of a date string. The only state is the constant weekday
 * table.
 */
package com.dalvera.voj.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalvera.voj.service.MyFirebaseMessagingService;
import com.dalvera.voj.type.Device;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class JUtil {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one. Calendar numbers Sunday as 1, so index 0 is
     * Sunday and index 6 is Saturday.
     */
    private static final String[] DAYS = {"일", "월", "화", "수", "목", "금", "토"};

    public static int getDpiToPixel(Context context, int dp) {
        // applyDimension returns a float that the cast truncates toward zero. For example, 3dp at
        // density 1.75 gives 5.25, which becomes 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // 소프트 키보드 감추기
    public static void hideKeypad(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used so the call still targets
        // this activity's window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // 앱 버전과 푸시 토큰
    public static Device getDevice(Activity activity) {
        Device device = new Device();
        try {
            device.setVersionName(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure versionName stays null, but the token below is still filled in.
            e.printStackTrace();
        }
        device.setTokenId(MyFirebaseMessagingService.getTokenId(activity));
        return device;
    }

    public static boolean isEmailType(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup returns 0, which callers cannot tell apart from a real version code
            // of 0.
            return 0;
        }
    }

    // 날짜 문자열의 요일 ("월", "화" ...)
    public static String getDateDay(String date, String pattern) throws Exception {
        Calendar calendar = Calendar.getInstance();
        // SimpleDateFormat uses the default locale and time zone, and a string that doesn't match
        // the pattern makes parse throw, which the method passes up.
        calendar.setTime(new SimpleDateFormat(pattern).parse(date));
        // For a Wednesday, DAY_OF_WEEK is 4, so the index is 3.
        return DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
