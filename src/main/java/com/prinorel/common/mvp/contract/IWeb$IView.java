/*
 * The web screen's view: errors, granted permissions and a token that was sent.
 */
package com.prinorel.common.mvp.contract;

import com.prinorel.common.base.IBase$IView;

public interface IWeb$IView extends IBase$IView {

    void showError(String msg, String errorCode);

    void checkPermissionsSuccessful(String... permissions);

    void showAddToken();
}
