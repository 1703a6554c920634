package com.brimevia.launcher.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.brimevia.launcher.events.NotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves the launcher's notification row: answers list and cancel requests posted on the event
 * bus, and posts the active notifications whenever one is posted or removed.
 */
public class NotificationService extends NotificationListenerService {
    private static final String TAG = "NotificationService";

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // A list request made before the connection got no answer.
        postActiveNotifications();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        postActiveNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        postActiveNotifications();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationEvent event) {

        switch (event.getMessage()) {
            case NotificationEvent.LIST_NOTIFICATIONS:
                postActiveNotifications();
                break;
            case NotificationEvent.CANCEL_NOTIFICATION:
                cancelNotification(event.getStatusBarNotification().getKey());
                break;
            case NotificationEvent.CANCEL_ALL_NOTIFICATIONS:
                cancelAllNotifications();
                break;
        }
    }

    private void postActiveNotifications() {
        StatusBarNotification[] statusBarNotifications = getActiveNotifications();
        // null while the listener is not connected to the system
        if (statusBarNotifications == null) {
            Log.i(TAG, "Notification listener not connected, no notifications to list");
            return;
        }

        EventBus.getDefault().post(new NotificationEvent(NotificationEvent.LIST_NOTIFICATIONS_CB,
                statusBarNotifications));
    }
}
