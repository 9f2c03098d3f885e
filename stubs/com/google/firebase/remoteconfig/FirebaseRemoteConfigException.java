/** Stand-in for Firebase Remote Config's FirebaseRemoteConfigException: the error handed to update listeners. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {

    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}
