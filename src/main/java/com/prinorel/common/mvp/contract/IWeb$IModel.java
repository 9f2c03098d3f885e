/*
 * Model side of the web screen: it sends a push token together with an alias.
 */
package com.prinorel.common.mvp.contract;

import com.prinorel.common.base.IBase$IModel;
import com.prinorel.common.mvp.model.Response;

import io.reactivex.rxjava3.core.Flowable;

public interface IWeb$IModel extends IBase$IModel {

    Flowable<Response<String>> addToken(String token, String alias);
}
