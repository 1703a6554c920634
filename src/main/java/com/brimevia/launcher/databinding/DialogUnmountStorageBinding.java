/*
 * Binds the dialog_unmount_storage layout: a LinearLayout root containing a text view and a
 * RecyclerView for removable devices. inflate creates the tree and calls bind, which finds the
 * text view and then the list. bind returns the binding when both exist, and otherwise throws with
 * the resource name of the first one missing.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class DialogUnmountStorageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView noRemovableDevicesTextview;

    @NonNull
    public final RecyclerView removableDevicesRecyclerview;

    private DialogUnmountStorageBinding(@NonNull LinearLayout rootView,
            @NonNull TextView noRemovableDevicesTextview,
            @NonNull RecyclerView removableDevicesRecyclerview) {
        this.rootView = rootView;
        this.noRemovableDevicesTextview = noRemovableDevicesTextview;
        this.removableDevicesRecyclerview = removableDevicesRecyclerview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogUnmountStorageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogUnmountStorageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout parameters during inflation. It gets the view through
        // addView when attachToParent is true, and that case requires it to be non-null.
        View root = inflater.inflate(R.layout.dialog_unmount_storage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogUnmountStorageBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to report its resource ID.
        int id;
        // If the text view is missing, the list is never looked up, so the error names
        // no_removable_devices_textview even when both views are absent.
        missingId: {
            id = R.id.no_removable_devices_textview;
            TextView noRemovableDevicesTextview = ViewBindings.findChildViewById(rootView, id);
            if (noRemovableDevicesTextview == null) {
                break missingId;
            }

            id = R.id.removable_devices_recyclerview;
            RecyclerView removableDevicesRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (removableDevicesRecyclerview == null) {
                break missingId;
            }

            // The cast is unchecked, so the layout root must be a LinearLayout or this throws
            // ClassCastException.
            return new DialogUnmountStorageBinding((LinearLayout) rootView, noRemovableDevicesTextview,
                    removableDevicesRecyclerview);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
