package com.dalvera.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.dalvera.voj.define.UrlDefine;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 현대 커넥티드카 API 연결. 주소는 UrlDefine.host 를 거치므로 설정 voj.server 로 대체 서버를 가리킬 수 있다.
 */
public class HyundaiRetrofitConnection {

    public HyundaiRetrofitService server = new Retrofit.Builder()
            .baseUrl(UrlDefine.host("https://connected-car-api.example") + "/")
            .addConverterFactory(GsonConverterFactory.create())
            // 답은 메인 스레드로 (Android 에서 Retrofit 이 하는 대로, 그 플랫폼을 알아보지 못하는 곳에서도)
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build()
            .create(HyundaiRetrofitService.class);
}
