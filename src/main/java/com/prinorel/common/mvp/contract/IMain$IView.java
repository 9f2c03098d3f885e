/*
 * Marker view interface that extends IBase$IView without adding methods.
 */
package com.prinorel.common.mvp.contract;

import com.prinorel.common.base.IBase$IView;

public interface IMain$IView extends IBase$IView {
}
