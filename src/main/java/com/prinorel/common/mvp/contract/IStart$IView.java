/*
 * The start screen's view: it shows the app detail, or an error message with its code.
 */
package com.prinorel.common.mvp.contract;

import com.prinorel.common.base.IBase$IView;
import com.prinorel.common.constant.WebBean;

public interface IStart$IView extends IBase$IView {

    void showAppDetail(WebBean bean);

    void showError(String msg, String code);
}
