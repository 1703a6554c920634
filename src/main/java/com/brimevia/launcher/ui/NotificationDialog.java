/*
 * Shows one status-bar notification in a dialog (the source app's name, its title, text and post
 * time) and reports the user's choice to a target fragment. newInstance stores the
 * StatusBarNotification in the fragment arguments, and onCreateDialog reads it back, picks text
 * colors from the dark-dialog preference and fills the inflated layout. Both buttons pass the same
 * notification to sendResult, which delivers it through the target fragment's onActivityResult:
 * RESULT_OK for View and RESULT_FIRST_USER for Dismiss.
 */
package com.brimevia.launcher.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;

import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationDialog extends DialogFragment {

    /**
     * Key under which sendResult puts the StatusBarNotification into the result intent, so the
     * receiving fragment reads the notification back with this same key.
     */
    public static final String EXTRA_NOTIFICATION = "com.brimevia.launcher.notification";
    private static final String TAG = "NotificationDialog";
    private static final String ARG_NOTIFICATION = "notification";

    /**
     * The notification goes into the arguments bundle because arguments are restored with the
     * fragment, so onCreateDialog can rebuild the dialog after the fragment is recreated.
     */
    public static NotificationDialog newInstance(final StatusBarNotification sbn) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_NOTIFICATION, sbn);
        final NotificationDialog fragment = new NotificationDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the fragment was built through newInstance; otherwise getArguments returns null
        // here.
        final StatusBarNotification notification = getArguments().getParcelable(ARG_NOTIFICATION);
        final Notification note = notification.getNotification();
        // Either extra may be absent; setText then gets null and the TextView shows empty text.
        final Bundle extras = NotificationCompat.getExtras(note);

        // Prepare the view
        final View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notification, null);
        final int colorPrimary;
        final int colorSecondary;
        // set the correct colors
        if (QueryPreferences.isDialogDark(getActivity())) {
            colorPrimary = Utils.getTextColorPrimary(getActivity());
            colorSecondary = Utils.getTextColorSecondary(getActivity());
        } else {
            colorPrimary = Utils.getTextColorPrimaryInverse(getActivity());
            colorSecondary = Utils.getTextColorSecondaryInverse(getActivity());
        }
        // Set the application name
        final TextView appNameTextView = v.findViewById(R.id.dialog_notification_app_name);
        appNameTextView.setText(Utils.getPrettyName(getActivity(), notification.getPackageName()));
        // Set the title TextView color
        final TextView notificationTitleTextView = v.findViewById(R.id.dialog_notification_content_title);
        notificationTitleTextView.setTextColor(colorPrimary);
        // Set the text TextView color
        final TextView notificationTextView = v.findViewById(R.id.dialog_notification_content_text);
        notificationTextView.setTextColor(colorPrimary);
        // Fill the notification content
        notificationTitleTextView.setText(extras.getCharSequence(NotificationCompat.EXTRA_TITLE));
        notificationTextView.setText(extras.getCharSequence(NotificationCompat.EXTRA_TEXT));
        // Set notification date
        final TextView timeTextView = v.findViewById(R.id.dialog_notification_time);
        timeTextView.setText(postTimeToDate(notification.getPostTime()));
        // This replaces the primary color set earlier on the same view, so the body text ends up
        // in the secondary color while the title keeps the primary one.
        notificationTextView.setTextColor(colorSecondary);
        // Create the dialog
        final int themeId = Utils.getDialogTheme(getActivity());
        return new AlertDialog.Builder(getActivity(), themeId)
                .setView(v)
                .setPositiveButton(R.string.dialog_notification_view, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_OK, notification);
                    }
                })
                .setNegativeButton(R.string.dialog_notification_dismiss, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_FIRST_USER, notification); // Use a custom result code to dismiss the notification
                    }
                })
                .create();
    }

    /**
     * postTime is in milliseconds since the epoch and is shown in the default locale; a post at
     * 14:05 local time gives "… 14:05" with the 24-hour setting and "… 02:05 PM" without it.
     */
    private String postTimeToDate(final long postTime) {
        final Date date = new Date(postTime);
        final boolean is24HourFormat = DateFormat.is24HourFormat(getActivity());
        final String format = is24HourFormat ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd hh:mm a";
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(date);
    }

    private void sendResult(int resultCode, StatusBarNotification statusBarNotification) {
        // Without a target fragment the choice is dropped, but the dialog still closes because
        // AlertDialog buttons dismiss it.
        if (getTargetFragment() == null) {
            return;
        }
        final Intent i = new Intent();
        i.putExtra(EXTRA_NOTIFICATION, statusBarNotification);
        // The request code is the one given with setTargetFragment, so the caller can tell this
        // result apart from its other results.
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

}
