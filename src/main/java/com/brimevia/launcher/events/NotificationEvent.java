/*
 * Event carrying a message code, normally one of the four string constants, plus an array of
 * status bar notifications, a single notification or nothing, depending on which constructor built
 * it.
 */
package com.brimevia.launcher.events;

import android.service.notification.StatusBarNotification;

public class NotificationEvent {
    public static final String LIST_NOTIFICATIONS = "list_notifications";
    public static final String LIST_NOTIFICATIONS_CB = "list_notifications_cb";
    public static final String CANCEL_NOTIFICATION = "cancel_notification";
    public static final String CANCEL_ALL_NOTIFICATIONS = "cancel_all_notifications";



    private String mMessage;
    /**
     * At most one of these two fields is set, by the constructor that takes it; the other stays
     * null, as do both for the message-only constructor, so callers should read the getter that
     * matches the message.
     */
    private StatusBarNotification[] mStatusBarNotifications;
    private StatusBarNotification mStatusBarNotification;


    public NotificationEvent(String message, StatusBarNotification[] statusBarNotifications) {
        mMessage = message;
        mStatusBarNotifications = statusBarNotifications;
    }
    public NotificationEvent(String message) {
        mMessage = message;
    }
    public NotificationEvent(String message, StatusBarNotification statusBarNotification) {
        mMessage = message;
        mStatusBarNotification = statusBarNotification;
    }


    public String getMessage() {
        return mMessage;
    }

    public StatusBarNotification[] getStatusBarNotifications() {
        return mStatusBarNotifications;
    }

    public StatusBarNotification getStatusBarNotification() {
        return mStatusBarNotification;
    }
}
