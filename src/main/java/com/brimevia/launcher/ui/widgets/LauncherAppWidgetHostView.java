/*
 * Hosts an app widget and, in both constructors, hands the application context to the superclass
 * rather than the context the view was created with.
 */
package com.brimevia.launcher.ui.widgets;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

public class LauncherAppWidgetHostView extends AppWidgetHostView {

    public LauncherAppWidgetHostView(Context context) {
        super(context.getApplicationContext());
    }

    public LauncherAppWidgetHostView(Context context, int animationIn, int animationOut) {
        super(context.getApplicationContext(), animationIn, animationOut);
    }
}
