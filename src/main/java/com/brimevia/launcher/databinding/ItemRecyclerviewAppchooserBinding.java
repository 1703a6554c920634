/*
 * Inflates or binds R.layout.item_recyclerview_appchooser, a LinearLayout row holding an icon
 * ImageView and a name TextView. Both inflate overloads end in bind, which finds the two children
 * by id and returns them with the root, or throws naming the first missing id.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class ItemRecyclerviewAppchooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView activityIcon;

  @NonNull
  public final TextView activityName;

  private ItemRecyclerviewAppchooserBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView activityIcon, @NonNull TextView activityName) {
    this.rootView = rootView;
    this.activityIcon = activityIcon;
    this.activityName = activityName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewAppchooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewAppchooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given, the inflater uses it for layout params but does not attach; the
    // one-argument overload passes a null parent, so the row then gets no parent-derived layout
    // params.
    View root = inflater.inflate(R.layout.item_recyclerview_appchooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewAppchooserBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // activity_icon is checked before activity_name, so a row lacking both reports only
    // activity_icon.
    missingId: {
      id = R.id.activity_icon;
      ImageView activityIcon = ViewBindings.findChildViewById(rootView, id);
      if (activityIcon == null) {
        break missingId;
      }

      id = R.id.activity_name;
      TextView activityName = ViewBindings.findChildViewById(rootView, id);
      if (activityName == null) {
        break missingId;
      }

      // The LinearLayout cast comes after both lookups, so a root of another type fails with
      // ClassCastException, not the missing-view message.
      return new ItemRecyclerviewAppchooserBinding((LinearLayout) rootView, activityIcon,
          activityName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
