/** Stand-in for Tencent X5's GeolocationPermissionsCallback (not served on Maven Central): answers a page's geolocation prompt. */
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {

    void invoke(String origin, boolean allow, boolean retain);
}
