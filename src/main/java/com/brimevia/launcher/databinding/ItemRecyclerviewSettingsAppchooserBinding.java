/*
 * Exposes the icon and name views of the item_recyclerview_settings_appchooser layout, whose root
 * is a LinearLayout. inflate creates the tree and hands it to bind, which finds the two children
 * by ID. bind either returns a complete binding or throws NullPointerException naming the missing
 * view.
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

public final class ItemRecyclerviewSettingsAppchooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView activityIcon;

  @NonNull
  public final TextView activityName;

  private ItemRecyclerviewSettingsAppchooserBinding(@NonNull LinearLayout rootView,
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
  public static ItemRecyclerviewSettingsAppchooserBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent: the view is created detached and without layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewSettingsAppchooserBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recyclerview_settings_appchooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewSettingsAppchooserBinding bind(@NonNull View rootView) {
    int id;
    // activity_icon is looked up before activity_name, so when both are missing the exception
    // names activity_icon.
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

      // Reached only when both children are found; the root must be a LinearLayout for the cast.
      return new ItemRecyclerviewSettingsAppchooserBinding((LinearLayout) rootView, activityIcon,
          activityName);
    }
    // Converts the integer in id back to its resource name for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
