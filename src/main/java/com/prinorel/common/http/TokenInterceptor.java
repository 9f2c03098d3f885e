/*
 * OkHttp interceptor that adds a token header, using the value the push service saves under the
 * same preferences key.
 */
package com.prinorel.common.http;

import com.prinorel.common.utils.SpUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * Puts the saved push token on each request.
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = SpUtil.getInstance().getStringValue("GOOGLE_MSG_TOKEN");
        // With no saved token the request goes on unchanged; header replaces any token header that
        // is already set.
        if (token != null) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
