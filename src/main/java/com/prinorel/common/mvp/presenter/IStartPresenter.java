/*
 * Presenter that asks its model for app details with a parameter map and reports the outcome to
 * its view.
 */
package com.prinorel.common.mvp.presenter;

import com.prinorel.common.base.BasePresenter;
import com.prinorel.common.constant.HttpCode;
import com.prinorel.common.constant.WebBean;
import com.prinorel.common.http.ResourceSubscribe;
import com.prinorel.common.mvp.contract.IStart$IModel;
import com.prinorel.common.mvp.contract.IStart$IView;

import java.util.HashMap;

public class IStartPresenter extends BasePresenter<IStart$IView, IStart$IModel> {


    public IStartPresenter(IStart$IView view, IStart$IModel model) {
        super(view, model);
    }

    /**
     * Subscribes to the model's appDetail result and registers the subscription through
     * addSubscribe. A WebBean goes to showAppDetail. Any error code is dropped, and the view gets
     * showError with an empty message and HttpCode.GET_DEPLOY_ERROR.
     */
    public void appDetail(HashMap<String, String> map) {

        addSubscribe(getModel().appDetail(map).subscribeWith(new ResourceSubscribe<WebBean>(getView()) {
            @Override
            public void onSuccess(WebBean bean) {
                IStartPresenter.this.getView().showAppDetail(bean);
            }

            @Override
            public void disposeErrorCode(String errMsg, String errCode) {
                IStartPresenter.this.getView().showError("", HttpCode.GET_DEPLOY_ERROR);
            }
        }));
    }


}
