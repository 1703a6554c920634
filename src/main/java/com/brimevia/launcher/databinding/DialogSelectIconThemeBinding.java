/*
 * Binds the dialog_select_icon_theme layout: a RelativeLayout root with a progress bar, a
 * RecyclerView and a text view. inflate builds the tree and passes it to bind, which looks up the
 * three children in that order. bind returns a binding only when all three are found; otherwise it
 * throws, naming the first missing ID.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class DialogSelectIconThemeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressBar selectIconThemeProgressbar;

    @NonNull
    public final RecyclerView selectIconThemeRecyclerview;

    @NonNull
    public final TextView selectIconThemeTextview;

    private DialogSelectIconThemeBinding(@NonNull RelativeLayout rootView,
            @NonNull ProgressBar selectIconThemeProgressbar,
            @NonNull RecyclerView selectIconThemeRecyclerview,
            @NonNull TextView selectIconThemeTextview) {
        this.rootView = rootView;
        this.selectIconThemeProgressbar = selectIconThemeProgressbar;
        this.selectIconThemeRecyclerview = selectIconThemeRecyclerview;
        this.selectIconThemeTextview = selectIconThemeTextview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSelectIconThemeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSelectIconThemeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches. Attaching, when requested, is done by addView below, which
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_select_icon_theme, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogSelectIconThemeBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to report its resource ID.
        int id;
        // Example: if the progress bar is present but the RecyclerView is not, id is
        // select_icon_theme_recyclerview at the break, and the text view is never looked up.
        missingId: {
            id = R.id.select_icon_theme_progressbar;
            ProgressBar selectIconThemeProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (selectIconThemeProgressbar == null) {
                break missingId;
            }

            id = R.id.select_icon_theme_recyclerview;
            RecyclerView selectIconThemeRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (selectIconThemeRecyclerview == null) {
                break missingId;
            }

            id = R.id.select_icon_theme_textview;
            TextView selectIconThemeTextview = ViewBindings.findChildViewById(rootView, id);
            if (selectIconThemeTextview == null) {
                break missingId;
            }

            // Reached only when all three views were found. The unchecked cast needs the layout
            // root to be a RelativeLayout.
            return new DialogSelectIconThemeBinding((RelativeLayout) rootView,
                    selectIconThemeProgressbar, selectIconThemeRecyclerview, selectIconThemeTextview);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
