/*
 * Binds the item_recyclerview_launcher_background_image layout, exposing its two ImageView
 * children and its RelativeLayout root as final fields. Control flows from inflate to bind, and
 * bind either returns a fully populated instance or throws, so a partly filled binding never
 * exists.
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

public final class ItemRecyclerviewLauncherBackgroundImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemLauncherBackgroundImageColor;

  @NonNull
  public final ImageView itemLauncherBackgroundImageIcon;

  /**
   * Private so that instances only come from bind, which guarantees every field is non-null.
   */
  private ItemRecyclerviewLauncherBackgroundImageBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView itemLauncherBackgroundImageColor,
      @NonNull ImageView itemLauncherBackgroundImageIcon) {
    this.rootView = rootView;
    this.itemLauncherBackgroundImageColor = itemLauncherBackgroundImageColor;
    this.itemLauncherBackgroundImageIcon = itemLauncherBackgroundImageIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewLauncherBackgroundImageBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewLauncherBackgroundImageBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recyclerview_launcher_background_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewLauncherBackgroundImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in a fixed order, the color view first and then the icon, so when both are
      // missing the exception reports the color view.
      id = R.id.item_launcher_background_image_color;
      ImageView itemLauncherBackgroundImageColor = ViewBindings.findChildViewById(rootView, id);
      if (itemLauncherBackgroundImageColor == null) {
        break missingId;
      }

      id = R.id.item_launcher_background_image_icon;
      ImageView itemLauncherBackgroundImageIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemLauncherBackgroundImageIcon == null) {
        break missingId;
      }

      return new ItemRecyclerviewLauncherBackgroundImageBinding((RelativeLayout) rootView,
          itemLauncherBackgroundImageColor, itemLauncherBackgroundImageIcon);
    }
    // getResourceName converts the integer held in id into a name of the form package:id/entry;
    // when only the icon view is absent, the message ends with
    // item_launcher_background_image_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
