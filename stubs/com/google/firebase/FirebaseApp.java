/** Stand-in for Firebase's FirebaseApp (the Firebase host is not rebuilt): records the default app once the app sets it up. */
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static final List<FirebaseApp> apps = new ArrayList<>();

    private FirebaseApp() {
    }

    /** Creates and keeps the default app; returns the existing one if already set up. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null, unlike Firebase without options in resources.
        if (apps.isEmpty()) {
            apps.add(new FirebaseApp());
        }
        return apps.get(0);
    }

    /** The apps initialised so far (empty before initializeApp). */
    public static synchronized List<FirebaseApp> getApps(Context context) {
        return new ArrayList<>(apps);
    }
}
