/** Stand-in for Firebase Remote Config's ConfigUpdateListener: told of each published update or error. */
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListener {

    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}
