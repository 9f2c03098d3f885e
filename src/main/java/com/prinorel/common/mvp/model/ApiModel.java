/*
 * One model serves the start, web and main contracts. Each call forwards to the Retrofit service,
 * runs the request on RxJava's io scheduler and delivers the answer on the Android main thread, so
 * subscribers can touch views directly.
 */
package com.prinorel.common.mvp.model;

import android.content.Context;

import com.prinorel.common.constant.WebBean;
import com.prinorel.common.http.Api;
import com.prinorel.common.http.ApiService;
import com.prinorel.common.mvp.contract.IMain$IModel;
import com.prinorel.common.mvp.contract.IStart$IModel;
import com.prinorel.common.mvp.contract.IWeb$IModel;
import com.prinorel.official.vnjun88.R;

import java.util.HashMap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The app's API: requests go out on an io thread and their answers come back on the main thread.
 */
public class ApiModel implements IStart$IModel, IWeb$IModel, IMain$IModel {

    private final ApiService api;

    public ApiModel(Context context) {
        // The base URL comes from a string resource, so the build's resources choose the server.
        api = Api.with(context.getString(R.string.api_base_url)).getApi();
    }

    @Override
    public Flowable<Response<WebBean>> appDetail(HashMap<String, String> map) {
        // subscribeOn sets where the request runs; observeOn then moves both results and errors to
        // the main thread.
        return api.appDetail(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<Response<String>> addToken(String token, String alias) {
        return api.addToken(token, alias).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
