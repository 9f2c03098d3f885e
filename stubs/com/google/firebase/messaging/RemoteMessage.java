/** Stand-in for FCM's RemoteMessage: a message carrying an optional notification title and body. */
package com.google.firebase.messaging;

public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(String title, String body) {
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    /** The notification part, or null when there is neither title nor body. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification's title and body. */
    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
