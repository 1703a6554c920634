/*
 * Inflates or binds R.layout.item_recyclerview_favourite_apps, a LinearLayout root with one
 * required ImageView. The two inflate overloads differ only in parent handling, and both pass the
 * new tree to bind, which resolves the image by id or throws naming it.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class ItemRecyclerviewFavouriteAppsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemFavouriteApp;

  private ItemRecyclerviewFavouriteAppsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemFavouriteApp) {
    this.rootView = rootView;
    this.itemFavouriteApp = itemFavouriteApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewFavouriteAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewFavouriteAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params; it is added to only when attachToParent is true,
    // which then needs it non-null.
    View root = inflater.inflate(R.layout.item_recyclerview_favourite_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewFavouriteAppsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // findChildViewById searches below the root's children and does not match the root itself,
      // so the image must be a descendant, not the root.
      id = R.id.item_favourite_app;
      ImageView itemFavouriteApp = ViewBindings.findChildViewById(rootView, id);
      if (itemFavouriteApp == null) {
        break missingId;
      }

      return new ItemRecyclerviewFavouriteAppsBinding((LinearLayout) rootView, itemFavouriteApp);
    }
    // The message ends in the "package:id/item_favourite_app" form returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
