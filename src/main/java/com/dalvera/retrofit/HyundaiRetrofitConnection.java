package com.dalvera.retrofit;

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
            .build()
            .create(HyundaiRetrofitService.class);
}
