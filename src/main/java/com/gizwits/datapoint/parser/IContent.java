/*
 * Declares the platform's datapoint endpoints for Retrofit, each path in two forms: one turned
 * into a Datapoint by the converter the Retrofit instance is built with, the other left as the raw
 * ResponseBody. The plain and app paths take their query as a map, and the app path adds an
 * X-Application-Id header. The inner path takes product_key alone and adds an Authorization
 * header.
 */
package com.gizwits.datapoint.parser;

import com.gizwits.datapoint.Datapoint;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The platform's datapoint service, as HttpParser calls it.
 */
public interface IContent {

    @GET("datapoint")
    Call<Datapoint> getDatapoint(@QueryMap Map<String, String> query);

    @GET("datapoint")
    Call<ResponseBody> getContent(@QueryMap Map<String, String> query);

    @GET("app/datapoint")
    Call<Datapoint> getDatapoint(@QueryMap Map<String, String> query, @Header("X-Application-Id") String appid);

    @GET("app/datapoint")
    Call<ResponseBody> getContent(@QueryMap Map<String, String> query, @Header("X-Application-Id") String appid);

    @GET("inner/datapoint")
    Call<Datapoint> getDatapoint(@Query("product_key") String productKey, @Header("Authorization") String authId);

    @GET("inner/datapoint")
    Call<ResponseBody> getContent(@Query("product_key") String productKey, @Header("Authorization") String authId);
}
