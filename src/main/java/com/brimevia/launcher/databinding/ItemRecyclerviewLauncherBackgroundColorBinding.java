/*
 * Holds the two image views of the item_recyclerview_launcher_background_color layout together
 * with its RelativeLayout root. inflate creates the tree, optionally adds it to a parent, then
 * delegates to bind. bind is the single place where the child lookups and the missing-view check
 * happen.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class ItemRecyclerviewLauncherBackgroundColorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemLauncherBackgroundColor;

  @NonNull
  public final ImageView itemLauncherBackgroundColorSelected;

  private ItemRecyclerviewLauncherBackgroundColorBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView itemLauncherBackgroundColor,
      @NonNull ImageView itemLauncherBackgroundColorSelected) {
    this.rootView = rootView;
    this.itemLauncherBackgroundColor = itemLauncherBackgroundColor;
    this.itemLauncherBackgroundColorSelected = itemLauncherBackgroundColorSelected;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewLauncherBackgroundColorBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is inflated without container layout params and
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewLauncherBackgroundColorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recyclerview_launcher_background_color, parent, false);
    if (attachToParent) {
      // Only reached when attachToParent is true, and the caller must then pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewLauncherBackgroundColorBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets either failed lookup jump straight to the shared error path below,
    // with id still holding the ID that was not found.
    missingId: {
      id = R.id.item_launcher_background_color;
      ImageView itemLauncherBackgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (itemLauncherBackgroundColor == null) {
        break missingId;
      }

      id = R.id.item_launcher_background_color_selected;
      ImageView itemLauncherBackgroundColorSelected = ViewBindings.findChildViewById(rootView, id);
      if (itemLauncherBackgroundColorSelected == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast requires the layout root to be a
      // RelativeLayout.
      return new ItemRecyclerviewLauncherBackgroundColorBinding((RelativeLayout) rootView,
          itemLauncherBackgroundColor, itemLauncherBackgroundColorSelected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
