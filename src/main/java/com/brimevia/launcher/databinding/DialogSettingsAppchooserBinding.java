/*
 * Binds the dialog_settings_appchooser layout, whose root view is the RecyclerView itself. inflate
 * builds the layout and passes it to bind. bind rejects null and casts the root, storing the same
 * object as both the root and settingsAppchooserRecyclerview, so no child lookup can fail.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brimevia.launcher.R;

public final class DialogSettingsAppchooserBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView settingsAppchooserRecyclerview;

    private DialogSettingsAppchooserBinding(@NonNull RecyclerView rootView,
            @NonNull RecyclerView settingsAppchooserRecyclerview) {
        this.rootView = rootView;
        this.settingsAppchooserRecyclerview = settingsAppchooserRecyclerview;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSettingsAppchooserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSettingsAppchooserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_settings_appchooser, parent, false);
        // Inflation never attaches. A true attachToParent adds the view to the parent afterwards,
        // and that parent must be non-null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSettingsAppchooserBinding bind(@NonNull View rootView) {
        // Null is rejected up front, with the parameter name as the message, because the cast
        // below would let null through without throwing.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any other type throws ClassCastException here.
        RecyclerView settingsAppchooserRecyclerview = (RecyclerView) rootView;

        return new DialogSettingsAppchooserBinding((RecyclerView) rootView, settingsAppchooserRecyclerview);
    }
}
