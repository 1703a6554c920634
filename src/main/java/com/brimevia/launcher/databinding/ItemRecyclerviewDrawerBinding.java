/*
 * Inflates or binds R.layout.item_recyclerview_drawer, whose FrameLayout root wraps a single
 * required ImageView. bind finds that ImageView by id and throws a NullPointerException carrying
 * the id's resource name when it is absent.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class ItemRecyclerviewDrawerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView itemAppIcon;

  private ItemRecyclerviewDrawerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView itemAppIcon) {
    this.rootView = rootView;
    this.itemAppIcon = itemAppIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false; the view is added only when attachToParent is true, and that path with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_recyclerview_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewDrawerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // With one lookup, the labelled block has a single exit path: id is always R.id.item_app_icon
    // when the throw below runs.
    missingId: {
      id = R.id.item_app_icon;
      ImageView itemAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemAppIcon == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException even though the
      // icon was found.
      return new ItemRecyclerviewDrawerBinding((FrameLayout) rootView, itemAppIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
