/*
 * Wraps one Retrofit instance for a base URL, using RxJava3 call adapters and Gson conversion. It
 * uses the client it is given or, when that is null, builds its own with the same two interceptors
 * and a 15-second connect timeout. getApi creates the ApiService on first use and returns that
 * same instance afterwards.
 */
package com.prinorel.common.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiProvider {

    /**
     * This timeout is used only by the default client, not by a client passed in.
     */
    private static final long TIMEOUT = 15;

    private final Retrofit mRetrofit;

    private ApiService mApiService;

    private OkHttpClient createDefaultClient(){
        //初始化 Client 对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder .addInterceptor(new TokenInterceptor()) //插入 Token
                .addInterceptor(Api.sloggingInterceptor) //打印 Http请求日志
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS); //超时时间
        return builder.build();
    }

    /**
     * A null client sends construction down the default-client path.
     */
    public ApiProvider(String baseUrl) {
        this(baseUrl, null);
    }

    public ApiProvider(String baseUrl, OkHttpClient client) {
        if(client == null){
            client = createDefaultClient();
        }
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public ApiService getApi() {
        // Double-checked creation. The lock is the class object, so it is shared by every provider
        // instance.
        if (mApiService == null) {
            synchronized (ApiProvider.class) {
                if (mApiService == null) {
                    mApiService = mRetrofit.create(ApiService.class);
                }
            }
        }
        return mApiService;
    }

}
