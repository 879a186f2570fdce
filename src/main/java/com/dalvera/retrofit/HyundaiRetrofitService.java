package com.dalvera.retrofit;

import com.dalvera.voj.hyundaiconncetedcar.HyundaiCarList;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiOdometer;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 현대 커넥티드카 API 중 앱이 부르는 것.
 */
public interface HyundaiRetrofitService {

    // 로그인: 답 {"code": 인증 코드}
    @FormUrlEncoded
    @POST("api/v1/user/oauth2/authorize")
    Call<JsonObject> authorize(@Field("username") String username, @Field("password") String password);

    // 인증 코드로 토큰 받기: 답 {access_token, token_type, refresh_token, expires_in}
    @FormUrlEncoded
    @POST("api/v1/user/oauth2/token")
    Call<ResponseBody> token(@Field("grant_type") String grantType, @Field("code") String code);

    // 차량 목록
    @GET("api/v1/car/profile/carlist")
    Call<HyundaiCarList> carList(@Header("Authorization") String authorization);

    // 누적 주행거리
    @GET("api/v1/car/status/{carId}/odometer")
    Call<HyundaiOdometer> odometer(@Header("Authorization") String authorization, @Path("carId") String carId);

    // 연동(약관 동의) 해지
    @DELETE("api/v1/user/agreement")
    Call<ResponseBody> rejectAgreement(@Header("Authorization") String authorization, @Header("Content-Type") String contentType);
}
