/** Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the FCM host is not rebuilt): a singleton holding the auto-init flag. */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /**
     * Starts false; FCM's default is true.
     */
    private volatile boolean autoInitEnabled;

    private FirebaseMessaging() {
    }

    /** The one instance, created on first call. */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
