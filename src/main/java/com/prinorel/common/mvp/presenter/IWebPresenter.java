/*
 * Presenter that sends a token and an alias through its model and tells the view when that
 * succeeds.
 */
package com.prinorel.common.mvp.presenter;

import android.util.Log;

import com.prinorel.common.base.BasePresenter;
import com.prinorel.common.http.ResourceSubscribe;
import com.prinorel.common.mvp.contract.IWeb$IModel;
import com.prinorel.common.mvp.contract.IWeb$IView;

public class IWebPresenter extends BasePresenter<IWeb$IView, IWeb$IModel> {
    public IWebPresenter(IWeb$IView view, IWeb$IModel model) {
        super(view, model);
    }

    /**
     * Logs the token, then subscribes to the model's addToken result. The returned string is
     * ignored and showAddToken is called. Error codes lead to no view call from this class.
     */
    public void addToken(String token, String alias) {
        Log.i("addTokens", token);
        addSubscribe(getModel().addToken(token, alias).subscribeWith(new ResourceSubscribe<String>(getView()) {
            @Override
            public void onSuccess(String s) {
                IWebPresenter.this.getView().showAddToken();
            }

            @Override
            public void disposeErrorCode(String errMsg, String errCode) {

            }
        }));
    }

}
