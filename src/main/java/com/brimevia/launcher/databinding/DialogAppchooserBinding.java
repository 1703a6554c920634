/*
 * Binds the dialog_appchooser layout, whose root is itself the RecyclerView. bind therefore needs
 * no child lookup: it casts the root and stores it in both rootView and appChooserRecyclerview.
 * inflate builds the layout and passes it to bind.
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

public final class DialogAppchooserBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView appChooserRecyclerview;

    private DialogAppchooserBinding(@NonNull RecyclerView rootView,
            @NonNull RecyclerView appChooserRecyclerview) {
        this.rootView = rootView;
        this.appChooserRecyclerview = appChooserRecyclerview;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAppchooserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAppchooserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_appchooser, parent, false);
        // When attachToParent is true, the parent must be non-null. The view is added only after
        // inflation, so the parent still supplies layout parameters during inflation.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogAppchooserBinding bind(@NonNull View rootView) {
        // This check is explicit because no child lookup runs that would otherwise fail on a null
        // root, and casting null does not throw.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the layout root is not a RecyclerView.
        RecyclerView appChooserRecyclerview = (RecyclerView) rootView;

        return new DialogAppchooserBinding((RecyclerView) rootView, appChooserRecyclerview);
    }
}
