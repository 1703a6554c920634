/*
 * Binds the dialog_notification layout: a LinearLayout root holding four text views for app name,
 * content text, content title and time. inflate creates the view tree, then bind looks up the four
 * children in that order. bind either builds the binding or throws with the resource name of the
 * first missing view.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class DialogNotificationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView dialogNotificationAppName;

    @NonNull
    public final TextView dialogNotificationContentText;

    @NonNull
    public final TextView dialogNotificationContentTitle;

    @NonNull
    public final TextView dialogNotificationTime;

    private DialogNotificationBinding(@NonNull LinearLayout rootView,
            @NonNull TextView dialogNotificationAppName,
            @NonNull TextView dialogNotificationContentText,
            @NonNull TextView dialogNotificationContentTitle,
            @NonNull TextView dialogNotificationTime) {
        this.rootView = rootView;
        this.dialogNotificationAppName = dialogNotificationAppName;
        this.dialogNotificationContentText = dialogNotificationContentText;
        this.dialogNotificationContentTitle = dialogNotificationContentTitle;
        this.dialogNotificationTime = dialogNotificationTime;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogNotificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, supplies layout parameters during inflation. It receives the
        // view only through addView when attachToParent is true, and then it must be non-null.
        View root = inflater.inflate(R.layout.dialog_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogNotificationBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to report its resource ID.
        int id;
        // The lookup order is app name, content text, content title, then time. When several views
        // are missing, the earliest in that order is the one named.
        missingId: {
            id = R.id.dialog_notification_app_name;
            TextView dialogNotificationAppName = ViewBindings.findChildViewById(rootView, id);
            if (dialogNotificationAppName == null) {
                break missingId;
            }

            id = R.id.dialog_notification_content_text;
            TextView dialogNotificationContentText = ViewBindings.findChildViewById(rootView, id);
            if (dialogNotificationContentText == null) {
                break missingId;
            }

            id = R.id.dialog_notification_content_title;
            TextView dialogNotificationContentTitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogNotificationContentTitle == null) {
                break missingId;
            }

            id = R.id.dialog_notification_time;
            TextView dialogNotificationTime = ViewBindings.findChildViewById(rootView, id);
            if (dialogNotificationTime == null) {
                break missingId;
            }

            // The root is cast without a check, so a layout whose root is not a LinearLayout fails
            // here with ClassCastException even after all four lookups succeed.
            return new DialogNotificationBinding((LinearLayout) rootView, dialogNotificationAppName,
                    dialogNotificationContentText, dialogNotificationContentTitle, dialogNotificationTime);
        }
        // Resolves the id left by the failed step into its resource name. For example, when only
        // the time view is missing, the message ends in id/dialog_notification_time.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
