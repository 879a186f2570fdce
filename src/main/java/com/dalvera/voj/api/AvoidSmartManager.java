package com.dalvera.voj.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dalvera.voj.activitys_v2.AvoidSmartManagerActivity_v2;

public class AvoidSmartManager {
	private static final String CLASS_NAME = AvoidSmartManager.class.getName();
	private static final String KEY_ACTIVATE_PACKAGE_TIME = "activate_package_time";
	private static final String SMART_MANAGER_PACKAGE_NAME = "com.samsung.android.sm";
	//   삼성기기 일때 체크 정책 삼성 스마트 매니저 설치 되어있는지?
	// --> yes : 10시간 후 사용자 피해 방지기능 안내 메세지 출력
	// --> no : 아오 씨발 끄지마 라는 piss off 슈밤 메세지 없음

	public static void start(Context context) {
		boolean isExist;
		try {
			context.getPackageManager().getPackageInfo(SMART_MANAGER_PACKAGE_NAME, PackageManager.GET_META_DATA);
			isExist = true;
		}catch(PackageManager.NameNotFoundException e) { // 설치가 되어 있지 않을 경우
			isExist = false;
			e.printStackTrace();
		} 
		// Without the package nothing is stored, so activePackage stays idle unless a time was
		// stored earlier.
		if(isExist) {
			//기존값이 없을 경우에만 활성화
			if(0 == getActivatePackageTime(context)) {
				// Ten hours ahead: 60*60*10*1000 = 36,000,000 ms after now.
				long recommandActivatePackageTime = System.currentTimeMillis() + (60*60*10*1000);
				//필요하다면 값 확인하고
				if(0 == getActivatePackageTime(context)) {  // true : 첫테스트이거나 이전 값이 없을경우
					putActivatePackageTime(context,recommandActivatePackageTime); // 10시간 후로 설정
				}
			}
		}
	}
	/**
	 * Fires once per stored time. The time is reset to 0 before the screen starts, so later calls
	 * do nothing until start stores a new time.
	 */
	public static void activePackage(Context context) {
		long activatePackageTime = getActivatePackageTime(context);
		if(activatePackageTime > 0
				&& activatePackageTime <=  System.currentTimeMillis()){
			resetActivatePackageTime(context);
			Intent intent = new Intent(context,AvoidSmartManagerActivity_v2.class);
			// Needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	private static boolean putActivatePackageTime(Context context, long value) {
		SharedPreferences preferences = context.getSharedPreferences(CLASS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(KEY_ACTIVATE_PACKAGE_TIME, value);

		// commit writes synchronously and reports whether the write succeeded.
		return editor.commit();
	}
	private static boolean resetActivatePackageTime(Context context){
		return putActivatePackageTime(context,0);
	}
	private static long getActivatePackageTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(CLASS_NAME,
				Context.MODE_PRIVATE);
		return preferences.getLong(KEY_ACTIVATE_PACKAGE_TIME, 0);
	}


}
