/*
 * Marker for models: declares nothing, and the contract models extend it.
 */
package com.prinorel.common.base;

public interface IBase$IModel {
}
