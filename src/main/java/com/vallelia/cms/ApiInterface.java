/*
 * Declares a Retrofit endpoint that posts the app name and platform as form fields, with an
 * Authorization header, to GetAppVersion and returns a Call<String>.
 */
package com.vallelia.cms;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Contains all Web Service Url Endpoints
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("GetAppVersion")
    Call<String> getVersion(@Header("Authorization")  String authToken,
                            @Field("appName") String appName,
                            @Field("platform") String platform);
}
