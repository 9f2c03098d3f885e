/*
 * Builds one shared OkHttpClient in a static initializer, with a token interceptor, body-level
 * logging, no proxy and an 8-second connect timeout, and uses it for Retrofit services. with()
 * caches one ApiProvider per base URL string and hands it this client. getAPI builds a fresh
 * Retrofit and service on every call. The logging interceptor is public so that ApiProvider's
 * default client can reuse it.
 */
package com.prinorel.common.http;

import android.content.Context;
import android.util.Log;

import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Api {

    //创建 OKHttpClient 对象
    private static OkHttpClient okHttpClient;

    /**
     * The timeout is in seconds and applies only to connecting, not to reads or writes.
     */
    private static final long TIMEOUT = 8;

    /**
     * Keys are compared as exact strings, so URLs that differ only by a trailing slash get
     * separate providers.
     */
    private static Map<String, ApiProvider> sProviderMap = new ConcurrentHashMap<>();

    public static HttpLoggingInterceptor sloggingInterceptor = new HttpLoggingInterceptor(Api::log);

    static {

        // The BODY level logs the headers and bodies of every request and response under the
        // HttpLoggingInterceptor tag.
        sloggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        //初始化 Client 对象
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new TokenInterceptor()) //插入 Token
                .addInterceptor(sloggingInterceptor) //打印 Http请求日志
                .proxy(Proxy.NO_PROXY)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS) //超时时间
        ;
        okHttpClient = builder.build();
    }

    public static void log(String msg) {
        logInfo(msg);
    }

    /**
     * create retrofit
     *
     * @param cls 接口类型
     */
    private static <T> T createApi(Class<T> cls, String baseUrl) {
        // Retrofit rejects a base URL whose path does not end in "/", so callers must pass one
        // that does.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(cls);
    }

    /**
     * Unlike with(), each call builds a new Retrofit instance and service on the shared client.
     */
    public static ApiService getAPI(Context context, String url) {
        return createApi(ApiService.class, url);
    }

    private static void logInfo(String msg) {
        Log.i("HttpLoggingInterceptor", msg);
    }

    public static ApiProvider with(String baseUrl) {
        // Double-checked lookup. The first read takes no lock, and the second read under the lock
        // stops two threads from creating providers for the same URL.
        ApiProvider provider = sProviderMap.get(baseUrl);
        if (provider == null) {
            synchronized (Api.class) {
                provider = sProviderMap.get(baseUrl);
                if (provider == null) {
                    provider = new ApiProvider(baseUrl, okHttpClient);
                    sProviderMap.put(baseUrl, provider);
                }
            }
        }
        return provider;
    }
}
