/*
 * Push service that stores each new token in preferences, where the token interceptor reads it,
 * and posts the token to TokenLiveData for observers; messages with a notification payload become
 * local notifications.
 */
package com.prinorel.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prinorel.ViewModel.TokenLiveData;
import com.prinorel.common.utils.SpUtil;
import com.prinorel.utils.NotificationUtils;

/**
 * The push service FCM calls: saves and posts new tokens, shows pushed messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        SpUtil.getInstance().setStringValue("GOOGLE_MSG_TOKEN", token);
        // postValue can be called from any thread, unlike setValue.
        TokenLiveData.getInstance().postValue(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages carry no notification, so they show nothing.
        if (notification != null) {
            NotificationUtils.showNotification(this, notification.getTitle(), notification.getBody());
        }
    }
}
