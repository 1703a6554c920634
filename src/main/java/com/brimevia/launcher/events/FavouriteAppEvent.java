/*
 * Holds a message code and a package name; PackageRemovedReceiver posts it on the EventBus with
 * PACKAGE_REMOVED when a favourite app's package is removed.
 */
package com.brimevia.launcher.events;

public class FavouriteAppEvent {
    public static final String PACKAGE_REMOVED = "package_removed";

    private String mMessage;
    private String mPackageName;

    public FavouriteAppEvent(String message, String packageName) {
        mMessage = message;
        mPackageName = packageName;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
