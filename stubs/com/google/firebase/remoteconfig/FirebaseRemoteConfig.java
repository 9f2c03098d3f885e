/** Stand-in for Firebase Remote Config's FirebaseRemoteConfig (the Firebase host is not rebuilt): keeps fetched and active values; the console's part is publish()/publishError(). */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final List<ConfigUpdateListener> listeners = new ArrayList<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    /** The one instance, created on first call. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Keeps the settings. */
    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Kept but never read, so the minimum fetch interval has no effect.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Keeps the listener; it is told of each publish/publishError. */
    public synchronized void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        // Returns nothing, so a listener can never be removed; Firebase returns a
        // ConfigUpdateListenerRegistration for that.
        listeners.add(listener);
    }

    /** Makes the fetched values the active ones; the result is true if anything changed. */
    public synchronized Task<Boolean> activate() {
        boolean changed = false;
        if (fetched != null) {
            changed = !fetched.equals(active);
            active = fetched;
            fetched = null;
        }
        return Tasks.forResult(changed);
    }

    /** The active value for key, or "" when absent. */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    /** Console: stores values as fetched and tells listeners which keys differ from the active ones. */
    public void publish(Map<String, String> values) {
        Set<String> changed = new HashSet<>();
        List<ConfigUpdateListener> targets;
        synchronized (this) {
            fetched = new HashMap<>(values);
            Set<String> keys = new HashSet<>(fetched.keySet());
            keys.addAll(active.keySet());
            for (String key : keys) {
                if (!Objects.equals(fetched.get(key), active.get(key))) {
                    changed.add(key);
                }
            }
            targets = new ArrayList<>(listeners);
        }
        if (changed.isEmpty()) {
            return;
        }
        ConfigUpdate update = new ConfigUpdate(changed);
        for (ConfigUpdateListener listener : targets) {
            listener.onUpdate(update);
        }
    }

    /** Console: hands the error to each listener. */
    public void publishError(FirebaseRemoteConfigException error) {
        List<ConfigUpdateListener> targets;
        synchronized (this) {
            targets = new ArrayList<>(listeners);
        }
        for (ConfigUpdateListener listener : targets) {
            listener.onError(error);
        }
    }
}
