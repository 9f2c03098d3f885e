/*
 * Checks the push path end to end. A new token is saved and posted to TokenLiveData, and the web
 * screen then sends it to the API. A token saved earlier is sent once the app detail arrives.
 * Incoming messages become a notification that opens MainActivity, and messages without a title or
 * body produce no notification.
 */
package com.prinorel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.prinorel.AppHarness;
import com.prinorel.ViewModel.TokenLiveData;
import com.prinorel.activity.MainActivity;
import com.prinorel.activity.WebFragment;
import com.prinorel.common.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import apiserver.ApiServer;

/**
 * Push: the token FCM hands over reaches the API through the web screen, messages become
 * notifications.
 */
public class MyFirebaseMessagingServiceTest extends AppHarness {

    @Test
    public void aNewTokenIsSavedPostedAndSentByTheWebScreen() throws Exception {
        startServer(ApiServer.DATA);
        WebFragment web = webFragment(startMain(null).get());

        // The save is checked before idling, so it happens synchronously in onNewToken, while the
        // LiveData value only appears after the main looper runs.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", SpUtil.getInstance().getStringValue("GOOGLE_MSG_TOKEN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("token-1", TokenLiveData.getInstance().getValue());
        // The web screen's flag turns true once the API has answered; the server's token list then
        // holds exactly this one token.
        idleUntil(() -> web.isAddToken);
        assertEquals(Arrays.asList("token-1"), server.tokens);
    }

    @Test
    public void anAppDetailBeforeThatSendsTheSavedToken() throws Exception {
        startServer(ApiServer.DATA);
        SpUtil.getInstance().setStringValue("GOOGLE_MSG_TOKEN", "saved-token");
        // Starting main with a detail is the trigger: the saved token is sent without any
        // onNewToken call.
        WebFragment web = webFragment(startMain("{\"domainName\":\"https://a.example\"}").get());
        idleUntil(() -> web.isAddToken);
        assertEquals(Arrays.asList("saved-token"), server.tokens);
    }

    @Test
    public void aMessageShowsANotificationOnOkviph5WhoseTapOpensMain() throws Exception {
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("Khuyến mãi", "Nạp lần đầu"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("okviph5", notification.getChannelId());
        assertEquals("Khuyến mãi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nạp lần đầu", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the PendingIntent records the started activity, which is then resolved through
        // the package manager to check it is this app's MainActivity.
        notification.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        ResolveInfo opened = app.getPackageManager().resolveActivity(tapped, 0);
        assertEquals(app.getPackageName(), opened.activityInfo.packageName);
        assertEquals(MainActivity.class.getName(), opened.activityInfo.name);
    }

    @Test
    public void aMessageWithoutTitleOrBodyShowsNone() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // An empty title and a null body are each enough to suppress the notification.
        service.onMessageReceived(new RemoteMessage("", "Nạp lần đầu"));
        service.onMessageReceived(new RemoteMessage("Khuyến mãi", null));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
