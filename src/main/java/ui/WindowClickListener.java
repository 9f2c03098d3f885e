/*
 * Click handler that opens the system notification settings page for the activity's own package.
 */
package ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.prinorel.activity.MainActivity;

/**
 * Opens this app's notification settings.
 */
public final class WindowClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public WindowClickListener(MainActivity activity, int code) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra picks which app's settings page opens.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
