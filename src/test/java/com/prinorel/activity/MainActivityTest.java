/*
 * Robolectric tests of the main screen. The web fragment must be added once into its container and
 * survive recreation, the top view's height must follow orientation, and the notification
 * permission decides whether Firebase is set up or the settings popup appears.
 */
package com.prinorel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prinorel.AppHarness;
import com.prinorel.official.vnjun88.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The main screen: web fragment, status bar view, notification permission.
 */
public class MainActivityTest extends AppHarness {

    /**
     * Counts by type rather than by tag, so a second WebFragment under another tag would be
     * caught.
     */
    private static int webFragments(MainActivity main) {
        int count = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            count += fragment instanceof WebFragment ? 1 : 0;
        }
        return count;
    }

    @Test
    public void addsTheWebFragmentOnceAndReusesItAfterRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        WebFragment fragment = webFragment(main);
        assertNotNull(fragment);
        assertEquals(1, webFragments(main));
        // The fragment's view must sit inside fragmentContainer.
        assertEquals(R.id.fragmentContainer, ((View) fragment.getView().getParent()).getId());

        controller.recreate();
        // The same object, not just the same type, after the activity is rebuilt.
        assertSame(fragment, webFragment(controller.get()));
        assertEquals(1, webFragments(controller.get()));
    }

    private static int viewTopHeight() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh layout pass followed by 100 ms of idle time lets posted layout work set
        // viewTop's height.
        main.binding.rootView.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.binding.viewTop.getLayoutParams().height;
    }

    @Test
    public void viewTopTakesY88InPortraitAndY1InLandscape() {
        assertEquals((int) app.getResources().getDimension(R.dimen.y88), viewTopHeight());
        // Qualifiers apply to activities built afterwards, which is why viewTopHeight builds a new
        // one.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals((int) app.getResources().getDimension(R.dimen.y1), viewTopHeight());
    }

    @Test
    public void grantedNotificationsSetUpFirebase() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(MainActivity.class).setup();
        // resetSingletons emptied the app list, so exactly one FirebaseApp comes from this setup.
        assertEquals(1, FirebaseApp.getApps(app).size());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    @Test
    public void deniedNotificationsShowThePopupWhoseButtonOpensTheSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing was granted before setup, so the screen asks and Robolectric records the
        // request.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // The result is handed in directly, as the system would after a denial.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial means no FirebaseApp is created.
        assertTrue(FirebaseApp.getApps(app).isEmpty());
        View button = main.findViewById(R.id.tvConfirm);
        assertTrue(button.isShown());

        // The popup's button runs its action, which opens the settings, and then dismisses the
        // popup.
        button.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The popup is dismissed, so its button is gone from the view tree.
        assertNull(main.findViewById(R.id.tvConfirm));
        // Auto init stays off when the permission was denied.
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }
}
