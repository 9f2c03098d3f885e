/*
 * Exercises the HTTP layer through the presenters against the local API server, and
 * ResourceSubscribe's mapping of answers and exceptions on its own. The inner View implements both
 * screen contracts and records every callback, so tests assert on its fields after idling.
 * outcome() subscribes on the main thread and idles its looper, turning each success or error into
 * a comparable string.
 */
package com.prinorel.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prinorel.AppHarness;
import com.prinorel.common.constant.WebBean;
import com.prinorel.common.mvp.contract.IStart$IView;
import com.prinorel.common.mvp.contract.IWeb$IView;
import com.prinorel.common.mvp.model.ApiModel;
import com.prinorel.common.mvp.model.Response;
import com.prinorel.common.mvp.presenter.IStartPresenter;
import com.prinorel.common.mvp.presenter.IWebPresenter;
import com.prinorel.official.vnjun88.R;

import org.json.JSONException;
import org.junit.Test;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;

/**
 * The app's API: the presenters' round trips to the API stand-in and ResourceSubscribe's rules.
 */
public class ApiTest extends AppHarness {

    /** A screen that records what the presenters and ResourceSubscribe tell it. */
    private class View implements IStart$IView, IWeb$IView {
        /**
         * Every showLoading call is appended, so a run shows [true, false] when loading is shown
         * and then hidden once.
         */
        final List<Boolean> loading = new ArrayList<>();
        WebBean bean;
        String error;
        boolean tokenAdded;

        public void showLoading(boolean isShow) { loading.add(isShow); }
        public Context getContext() { return app; }
        public void showAppDetail(WebBean bean) { this.bean = bean; }
        /**
         * Only the code is kept, since that is what the tests compare.
         */
        public void showError(String msg, String code) { error = code; }
        public void checkPermissionsSuccessful(String... permissions) { }
        public void showAddToken() { tokenAdded = true; }
    }

    /**
     * A fresh map per call, with the country always VN and only the alias varying.
     */
    private static HashMap<String, String> detailOf(String alias) {
        HashMap<String, String> map = new HashMap<>();
        map.put("alias", alias);
        map.put("country", "VN");
        return map;
    }

    @Test
    public void appDetailReachesTheApiAndComesBack() throws Exception {
        startServer(ApiServer.DATA);
        View view = new View();
        IStartPresenter presenter = new IStartPresenter(view, new ApiModel(app));

        presenter.appDetail(detailOf("com.prinorel.official.vnjun88"));
        idleUntil(() -> view.bean != null);
        // The detail is parsed from the server's data field into WebBean's typed fields.
        assertEquals("https://site-a.example,https://site-b.example", view.bean.getDomainName());
        assertEquals(Long.valueOf(4102444800000L), view.bean.getPushTime());
        assertEquals("1.1.1", view.bean.getVersion());
        assertEquals("/prinorel_Jun88.apk", view.bean.getUrl());
        assertEquals(Arrays.asList(true, false), view.loading);

        // An alias the data file lacks gives the server's 404 shape, which reaches the view as the
        // presenter's own code, GET_DEPLOY_ERROR, not "404".
        presenter.appDetail(detailOf("unknown.app"));
        idleUntil(() -> view.error != null);
        assertEquals("GET_DEPLOY_ERROR", view.error);
        // Index 1 because the first request was the known alias.
        assertTrue(server.requests.get(1).contains("alias=unknown.app"));
    }

    @Test
    public void addTokenReachesTheApiAndMarksItAdded() throws Exception {
        startServer(ApiServer.DATA);
        View view = new View();

        new IWebPresenter(view, new ApiModel(app)).addToken("token-1", "com.prinorel.official.vnjun88");
        idleUntil(() -> view.tokenAdded);
        assertEquals(Arrays.asList("token-1"), server.tokens);
    }

    /** Subscribes to one answer or error, handed on the main thread as the app's are, and gives back "success:data" or "code:message". */
    private static String outcome(Flowable<Response<String>> answer, View view) {
        // Stays null if neither callback ran, so a missing delivery fails the comparison rather
        // than hanging.
        String[] result = new String[1];
        answer.observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ResourceSubscribe<String>(view) {
            @Override
            public void onSuccess(String data) {
                result[0] = "success:" + data;
            }

            @Override
            public void disposeErrorCode(String msg, String code) {
                result[0] = code + ":" + msg;
            }
        });
        // Idling the main looper runs the delivery posted by observeOn before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private static Flowable<Response<String>> answer(String json) {
        // The TypeToken keeps the generic type so Gson parses data as a String inside Response.
        return Flowable.just(new Gson().fromJson(json, new TypeToken<Response<String>>() { }.getType()));
    }

    @Test
    public void resourceSubscribeTurnsAnswersAndErrorsIntoCodes() {
        View view = new View();
        // Code "200" goes to onSuccess with the data; any other code goes to disposeErrorCode with
        // the code and message.
        assertEquals("success:ok", outcome(answer("{\"code\":\"200\",\"message\":\"m\",\"data\":\"ok\"}"), view));
        assertEquals(Arrays.asList(true, false), view.loading);
        assertEquals("404:unknown app", outcome(answer("{\"code\":\"404\",\"message\":\"unknown app\"}"), view));

        view.loading.clear();
        // An exception of no known type gets -1111 with its message prefixed by "error:".
        assertEquals("-1111:error:boom", outcome(Flowable.error(new IllegalStateException("boom")), view));
        assertEquals(Arrays.asList(true, false), view.loading);
        assertEquals("1:host", outcome(Flowable.error(new UnknownHostException("host")), view));
        assertEquals("0:json", outcome(Flowable.error(new JSONException("json")), view));
        // SocketTimeoutException and ConnectException are IOExceptions yet get their own codes, so
        // they are told apart before the general IOException case that gives -99.
        assertEquals("6:timeout", outcome(Flowable.error(new SocketTimeoutException("timeout")), view));
        assertEquals("7:refused", outcome(Flowable.error(new ConnectException("refused")), view));
        assertEquals("-99:io", outcome(Flowable.error(new IOException("io")), view));
        // NetErrorException gives -99 with the app's unknown-error string, ignoring its own
        // message and number.
        assertEquals("-99:" + app.getString(R.string.unknown_error),
                outcome(Flowable.error(new NetErrorException("net", 3)), view));
    }
}
