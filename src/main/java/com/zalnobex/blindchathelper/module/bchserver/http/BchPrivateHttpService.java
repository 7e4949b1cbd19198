/*
 * Retrofit declaration of the private endpoints. Each one is a POST that takes a JSON RequestBody
 * and the caller's token in the TtTravel-Token header, and returns an Observable of
 * HttpResponseBody. The three read endpoints give the payload a type. relateBlind and
 * relateLanguage use the raw type because their callers only check the header. Paths are relative
 * to the base URL the service was built with.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpRelationBlindRplyBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpRelationFamilyRplyBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpResponseBody;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpUserInfoRplyBean;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface BchPrivateHttpService {

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("help/family")
    Observable<HttpResponseBody<HttpRelationFamilyRplyBean>> getRelationFamily(@Header("TtTravel-Token")String token, @Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("relation/blind")
    Observable<HttpResponseBody<HttpRelationBlindRplyBean>> getRelationBlind(@Header("TtTravel-Token")String token, @Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("userinfo")
    Observable<HttpResponseBody<HttpUserInfoRplyBean>> getUserInfo(@Header("TtTravel-Token")String token, @Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("relation/familyTblind")
    Observable<HttpResponseBody> relateBlind(@Header("TtTravel-Token")String token, @Body RequestBody body);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("volunteer/language")
    Observable<HttpResponseBody> relateLanguage(@Header("TtTravel-Token")String token, @Body RequestBody body);

}
