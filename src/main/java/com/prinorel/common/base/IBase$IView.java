/*
 * What every screen view offers a presenter: a loading switch and a context.
 */
package com.prinorel.common.base;

import android.content.Context;

public interface IBase$IView {

    void showLoading(boolean isShow);

    Context getContext();
}
