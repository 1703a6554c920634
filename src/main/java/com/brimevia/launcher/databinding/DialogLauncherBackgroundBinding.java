/*
 * Binds the dialog_launcher_background layout: a LinearLayout root plus two RecyclerViews, one for
 * background colours and one for background images. inflate creates the view tree and hands it to
 * bind. bind finds the colour list first and then the image list, and throws with the resource
 * name of whichever it fails to find first.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class DialogLauncherBackgroundBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView launcherBackgroundColorRecyclerview;

    @NonNull
    public final RecyclerView launcherBackgroundImageRecyclerview;

    private DialogLauncherBackgroundBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView launcherBackgroundColorRecyclerview,
            @NonNull RecyclerView launcherBackgroundImageRecyclerview) {
        this.rootView = rootView;
        this.launcherBackgroundColorRecyclerview = launcherBackgroundColorRecyclerview;
        this.launcherBackgroundImageRecyclerview = launcherBackgroundImageRecyclerview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogLauncherBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogLauncherBackgroundBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches. The parent, when given, supplies layout parameters, and it
        // receives the view through addView only when attachToParent is true, which needs the
        // parent to be non-null.
        View root = inflater.inflate(R.layout.dialog_launcher_background, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogLauncherBackgroundBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to report its resource ID.
        int id;
        // If both lists are missing, only the colour list's ID is reported, because its check runs
        // first.
        missingId: {
            id = R.id.launcher_background_color_recyclerview;
            RecyclerView launcherBackgroundColorRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (launcherBackgroundColorRecyclerview == null) {
                break missingId;
            }

            id = R.id.launcher_background_image_recyclerview;
            RecyclerView launcherBackgroundImageRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (launcherBackgroundImageRecyclerview == null) {
                break missingId;
            }

            // The root is cast without a check, so a root that is not a LinearLayout throws
            // ClassCastException here, even after both lookups succeed.
            return new DialogLauncherBackgroundBinding((LinearLayout) rootView,
                    launcherBackgroundColorRecyclerview, launcherBackgroundImageRecyclerview);
        }
        // id still holds the value set just before the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
