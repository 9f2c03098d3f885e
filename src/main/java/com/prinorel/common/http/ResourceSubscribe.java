/*
 * Base RxJava subscriber for Response<T> streams. onStart shows loading when a view is set and the
 * flag allows it. onNext sends code SUCCEED to both onSuccess overloads and any other non-null
 * code to disposeErrorCode. onError maps the throwable to a code and message, hides loading and
 * reports through the same disposeErrorCode. Subclasses supply onSuccess(T) and disposeErrorCode.
 */
package com.prinorel.common.http;

import com.google.gson.JsonParseException;
import com.prinorel.common.base.IBase$IView;
import com.prinorel.common.constant.HttpCode;
import com.prinorel.common.mvp.model.Response;
import com.prinorel.official.vnjun88.R;

import io.reactivex.rxjava3.subscribers.ResourceSubscriber;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public abstract class ResourceSubscribe<T> extends ResourceSubscriber<Response<T>> {

    private IBase$IView view;
    /**
     * The default is true, so the one-argument constructor shows and hides the loading dialog.
     */
    private boolean isOpenLoadDialog = true;

    private final String TAG = "HttpResponseCode";
    private int errorCount = 0;

    public ResourceSubscribe(IBase$IView view) {
        this.view = view;
    }

    public ResourceSubscribe(IBase$IView view, boolean isOpenLoadDialog) {
        this.view = view;
        this.isOpenLoadDialog = isOpenLoadDialog;
    }

    public ResourceSubscribe() {
    }

    public abstract void onSuccess(T data);

    /**
     * Optional hook that does nothing by default. It is called right after onSuccess(T) with the
     * same data plus the message.
     */
    public void onSuccess(T data, String message) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (view != null && isOpenLoadDialog) {
            view.showLoading(true);
        }
    }

    @Override
    public void onNext(Response<T> response) {
        // A response with a null code triggers neither success nor failure.
        if (response.getCode() != null) {
            if (response.getCode().equals(HttpCode.SUCCEED)) {
                onSuccess(response.getData());
                onSuccess(response.getData(), response.getMessage());
            } else {
                onFailure(response.getCode(), response.getMessage());
            }
        }
    }

    @Override
    public final void onError(Throwable e) {
        // Loading is hidden here whatever isOpenLoadDialog is, unlike onComplete.
        if (view != null) {
            view.showLoading(false);
        }
        NetErrorException exception = null;
        // Any RuntimeException but a JSON parse error is reported as RUN_TIME_EXCEPTION before the
        // network error types below are checked.
        if (e instanceof RuntimeException && !(e instanceof JsonParseException)) {
            onFailure(HttpCode.RUN_TIME_EXCEPTION, "error:" + e.getMessage());
            return;
        }

        if (e != null) {
            // An incoming NetErrorException is not passed on. It is replaced by one carrying the
            // localized unknown_error text and code -99.
            if (e instanceof NetErrorException) {
                exception = new NetErrorException(view.getContext().getString(R.string.unknown_error), -99);
            } else if (e instanceof UnknownHostException) {
                // Each exception type gets its own code. For example, a SocketTimeoutException is
                // given 6, and anything unmatched falls to -99.
                exception = new NetErrorException(e, 1);
            } else if (e instanceof JSONException || e instanceof JsonParseException) {
                exception = new NetErrorException(e, 0);
            } else if (e instanceof SocketTimeoutException) {
                exception = new NetErrorException(e, 6);
            } else if (e instanceof ConnectException) {
                exception = new NetErrorException(e, 7);
            } else {
                exception = new NetErrorException(e, -99);
            }
        }
        onFailure(exception.getCode(), exception.getMessage());
    }

    private void onFailure(String code, String msg) {
        // The order changes here: onFailure takes (code, msg), but disposeErrorCode receives (msg,
        // code).
        disposeErrorCode(msg, code);
    }

    /**
     * 错误代码问题
     *
     * @param msg
     * @param code
     */
    public abstract void disposeErrorCode(String msg, String code);

    @Override
    public void onComplete() {
        if (view != null) {
            // Loading is hidden only when the flag is set, matching the condition used in onStart.
            if (isOpenLoadDialog) {
                view.showLoading(false);
            }
        }
    }

}
