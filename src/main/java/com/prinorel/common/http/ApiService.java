/*
 * Retrofit description of the two API calls; each answer arrives as a Flowable of the Response
 * wrapper around its data.
 */
package com.prinorel.common.http;

import com.prinorel.common.constant.WebBean;
import com.prinorel.common.mvp.model.Response;

import java.util.Map;

import io.reactivex.rxjava3.core.Flowable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("app/detail")
    Flowable<Response<WebBean>> appDetail(@QueryMap Map<String, String> map);

    /**
     * These are form fields, so the token and the alias go in the request body.
     */
    @FormUrlEncoded
    @POST("app/token")
    Flowable<Response<String>> addToken(@Field("token") String token, @Field("alias") String alias);
}
