package com.dalvera.retrofit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Header;

/**
 * 현대 커넥티드카 API 중 앱이 부르는 것.
 */
public interface HyundaiRetrofitService {

    // 연동(약관 동의) 해지
    @DELETE("api/v1/user/agreement")
    Call<ResponseBody> rejectAgreement(@Header("Authorization") String authorization, @Header("Content-Type") String contentType);
}
