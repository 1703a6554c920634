/*
 * Mutable holder pairing an app widget id with its AppWidgetProviderInfo; until the setters are
 * called the id is 0 and the info is null.
 */
package com.brimevia.launcher.model;

import android.appwidget.AppWidgetProviderInfo;

public class AppWidget {
    private int mWidgetId;
    private AppWidgetProviderInfo mWidgetInfo;

    public int getWidgetId() {
        return mWidgetId;
    }

    public void setWidgetId(int widgetId) {
        mWidgetId = widgetId;
    }

    public AppWidgetProviderInfo getWidgetInfo() {
        return mWidgetInfo;
    }

    public void setWidgetInfo(AppWidgetProviderInfo widgetInfo) {
        mWidgetInfo = widgetInfo;
    }
}
