/*
 * Declares a Retrofit endpoint that posts an app package name and a licence as form fields and
 * receives a generic BaseMsg reply.
 */
package com.norterio.nyplayer.api;

import com.norterio.nyplayer.base.BaseMsg;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    @FormUrlEncoded
    @POST("/Third/Tools/checkAppSdkLicence")
    Call<BaseMsg<Object>> authWithLicence(@Field("app_package_name") String package_name, @Field("licence") String test);
}
