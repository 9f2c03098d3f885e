/*
 * Handles real-time Firebase Remote Config events for the fragment. When an update names the
 * domain key, it activates the new values and passes the key on to a completion listener. When the
 * update stream fails, it reloads the comma-separated address list last saved under WEB_ADDRESS in
 * shared preferences.
 */
package app.web;

import android.content.SharedPreferences;

import app.bridge.TypedHolder;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

public final class RemoteConfigUpdateListener implements ConfigUpdateListener {

    public final WebFragment fragment;

    public RemoteConfigUpdateListener(WebFragment fragment) {
        this.fragment = fragment;
    }

    // Falls back to the last saved addresses
    @Override // com.google.firebase.remoteconfig.ConfigUpdateListener
    public final void onError(FirebaseRemoteConfigException error) {
        // The preferences are read from a shared holder, which must be filled before any error
        // arrives.
        String string = ((SharedPreferences) TypedHolder.getInstance().value).getString("WEB_ADDRESS", "");
        // With nothing saved there is no fallback, so the current page is left as it is.
        if (string == null || string.equals("")) {
            return;
        }
        String[] split = string.split(",");
        WebFragment webFragment = this.fragment;
        // The split array is stored on the fragment, while the whole unsplit string is passed to
        // loadWebUrl.
        webFragment.urls = split;
        webFragment.loadWebUrl(string);
    }

    @Override // com.google.firebase.remoteconfig.ConfigUpdateListener
    public final void onUpdate(ConfigUpdate configUpdate) {
        // The key is built by removing a prefix from a fixed literal and lowercasing the rest, so
        // it is the same value on every call.
        String str2 = "domainName_" + "prinorel_Jun88".replaceAll("prinorel_", "").toLowerCase();
        // Updates that do not include this key are ignored, so unrelated config changes never
        // trigger activation here.
        if (configUpdate.getUpdatedKeys().contains(str2)) {
            this.fragment.remoteConfig.activate().addOnCompleteListener(new com.google.android.datatransport.runtime.scheduling.jobscheduling.g_2(5, this, str2));
        }
    }
}
