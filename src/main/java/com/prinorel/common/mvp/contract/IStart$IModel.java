/*
 * Model side of the start screen: it asks for the app detail with the given query parameters.
 */
package com.prinorel.common.mvp.contract;

import com.prinorel.common.base.IBase$IModel;
import com.prinorel.common.constant.WebBean;
import com.prinorel.common.mvp.model.Response;

import java.util.HashMap;

import io.reactivex.rxjava3.core.Flowable;

public interface IStart$IModel extends IBase$IModel {

    Flowable<Response<WebBean>> appDetail(HashMap<String, String> map);
}
