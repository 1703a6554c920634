/*
 * Event carrying only a message code, such as WALLPAPER_UPDATED, with no further payload.
 */
package com.brimevia.launcher.events;

public class WallpaperEvent {
    public static final String WALLPAPER_UPDATED = "wallpaper_updated";

    private String mMessage;

    public WallpaperEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
