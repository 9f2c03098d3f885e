/*
 * Marker model interface that extends IBase$IModel without adding methods.
 */
package com.prinorel.common.mvp.contract;

import com.prinorel.common.base.IBase$IModel;

public interface IMain$IModel extends IBase$IModel {

}
