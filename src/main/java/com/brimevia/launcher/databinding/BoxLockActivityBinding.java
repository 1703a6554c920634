/*
 * Binds the views of the box_lock_activity layout to typed fields. inflate builds the layout, then
 * bind looks up each child by ID. bind either returns a binding holding every view or throws,
 * naming the ID it could not find. The root view fills both the root and the main field, so the
 * layout's root must be a ConstraintLayout.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class BoxLockActivityBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView backgroundImage;
    /**
     * Same object as rootView, because bind casts the root to fill both fields.
     */
    @NonNull
    public final ConstraintLayout main;
    @NonNull
    public final RelativeLayout messageLayout;
    @NonNull
    public final Button requestButton;
    @NonNull
    public final Button requestWifi;
    @NonNull
    public final TextView textMessage;

    private BoxLockActivityBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backgroundImage,
            @NonNull ConstraintLayout main,
            @NonNull RelativeLayout messageLayout,
            @NonNull Button requestButton,
            @NonNull Button requestWifi,
            @NonNull TextView textMessage) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.main = main;
        this.messageLayout = messageLayout;
        this.requestButton = requestButton;
        this.requestWifi = requestWifi;
        this.textMessage = textMessage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BoxLockActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout parameters from the XML have no container
        // to be resolved against.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BoxLockActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches here. The parent, when given, still supplies layout parameters.
        // When attachToParent is true, the view is added afterwards, and this needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.box_lock_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BoxLockActivityBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to report its resource ID.
        int id;
        // The checks run in a fixed order, and id holds the ID being tried at each break. So only
        // the first missing view in that order is reported, even when several are absent.
        missingId: {
            id = R.id.background_image;
            ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
            if (backgroundImage == null) {
                break missingId;
            }

            // No lookup happens here, because main is the root view cast to ConstraintLayout. A
            // root of another type throws ClassCastException rather than the missing-view error.
            ConstraintLayout main = (ConstraintLayout) rootView;

            id = R.id.message_layout;
            RelativeLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
            if (messageLayout == null) {
                break missingId;
            }

            id = R.id.request_button;
            Button requestButton = ViewBindings.findChildViewById(rootView, id);
            if (requestButton == null) {
                break missingId;
            }

            id = R.id.request_wifi;
            Button requestWifi = ViewBindings.findChildViewById(rootView, id);
            if (requestWifi == null) {
                break missingId;
            }

            id = R.id.text_message;
            TextView textMessage = ViewBindings.findChildViewById(rootView, id);
            if (textMessage == null) {
                break missingId;
            }

            // Reached only when all four child lookups succeeded.
            return new BoxLockActivityBinding((ConstraintLayout) rootView, backgroundImage, main,
                    messageLayout, requestButton, requestWifi, textMessage);
        }
        // getResourceName turns the numeric ID into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
