/*
 * Hosts one app widget, given by id and provider info in the arguments, centered at a fixed size
 * inside a translucent dialog. onCreate creates a LauncherAppWidgetHost, which listens for widget
 * updates only between onStart and onStop. onCreateDialog builds the host view when both arguments
 * are usable and clears mDismiss. Otherwise onResume shows an error toast and closes the dialog.
 */
package com.brimevia.launcher.ui;

import android.app.Dialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brimevia.launcher.R;
import com.brimevia.launcher.ui.widgets.LauncherAppWidgetHost;
import com.brimevia.launcher.utils.Utils;

public class WidgetDialog extends DialogFragment {

    private final static String TAG = "WidgetDialog";
    private static final String ARG_WIDGET_ID = "widget_id";
    private static final String ARG_WIDGET_INFO = "widget_info";

    private LauncherAppWidgetHost mAppWidgetHost;

    /**
     * Starts true and is cleared only when a widget view is actually built, so a missing id or
     * provider info ends in dismissal.
     */
    private boolean mDismiss = true;


    public static WidgetDialog newInstance(int widgetId, AppWidgetProviderInfo widgetInfo) {
        Bundle args = new Bundle();
        args.putInt(ARG_WIDGET_ID, widgetId);
        args.putParcelable(ARG_WIDGET_INFO, widgetInfo);
        WidgetDialog fragment = new WidgetDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppWidgetHost = new LauncherAppWidgetHost(getActivity(), 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        mAppWidgetHost.startListening();
    }

    @Override
    public void onStop() {
        // Listening stops before super.onStop, mirroring onStart, where it begins after
        // super.onStart.
        mAppWidgetHost.stopListening();
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.dialog_widget, null);


        // -1 marks an absent id, because getInt returns this default when the key is missing.
        int appWidgetId = getArguments().getInt(ARG_WIDGET_ID, -1);
        AppWidgetProviderInfo appWidgetInfo = getArguments().getParcelable(ARG_WIDGET_INFO);
        if (appWidgetId != -1 && appWidgetInfo != null) {
            mDismiss = false;

            AppWidgetHostView appWidgetHostView = mAppWidgetHost.createView(getActivity(),
                    appWidgetId, appWidgetInfo);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Fixed 960 by 600 dp, converted to pixels, replaces the WRAP_CONTENT values the
            // params were created with.
            final int width = Utils.dpToPx(getActivity(), 960);
            final int height = Utils.dpToPx(getActivity(), 600);

            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            appWidgetHostView.setLayoutParams(layoutParams);

            // Binds the host view to the widget id and provider after its layout params are set,
            // before it joins the container.
            appWidgetHostView.setAppWidget(appWidgetId, appWidgetInfo);

            RelativeLayout widgetView = v.findViewById(R.id.widget_container);
            widgetView.addView(appWidgetHostView);

            Log.i(TAG, "Widget added, size: " + width + "x" + height);
        }

        // Uses the translucent dialog style rather than the theme that Utils picks for other
        // dialogs.
        return new AlertDialog.Builder(getActivity(), R.style.DialogAlert_Translucent)
                .setView(v)
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateDialog, so mDismiss already shows whether a widget view was
        // added.
        if (mDismiss) {
            Toast.makeText(getActivity(), R.string.widget_error, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }


}
