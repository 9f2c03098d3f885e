/*
 * Presenter that pairs an IMain$IView with an IMain$IModel; it only hands both to BasePresenter
 * and adds no behavior of its own.
 */
package com.prinorel.common.mvp.presenter;

import com.prinorel.common.base.BasePresenter;
import com.prinorel.common.mvp.contract.IMain$IModel;
import com.prinorel.common.mvp.contract.IMain$IView;

public class IMainPresenter extends BasePresenter<IMain$IView, IMain$IModel> {

    public IMainPresenter(IMain$IView view, IMain$IModel model) {
        super(view, model);
    }
}
