/*
 * Binds the item_recyclerview_search_woeid layout, a FrameLayout root holding one TextView,
 * item_woeid_city. inflate produces the view and passes it to bind, which resolves that TextView
 * or throws.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class ItemRecyclerviewSearchWoeidBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemWoeidCity;

  /**
   * Reachable only through bind, so itemWoeidCity is always a child found under rootView.
   */
  private ItemRecyclerviewSearchWoeidBinding(@NonNull FrameLayout rootView,
      @NonNull TextView itemWoeidCity) {
    this.rootView = rootView;
    this.itemWoeidCity = itemWoeidCity;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewSearchWoeidBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewSearchWoeidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; whether the view is added depends on
    // attachToParent.
    View root = inflater.inflate(R.layout.item_recyclerview_search_woeid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewSearchWoeidBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves the block with id still set to R.id.item_woeid_city, which names the
    // view in the exception.
    missingId: {
      id = R.id.item_woeid_city;
      TextView itemWoeidCity = ViewBindings.findChildViewById(rootView, id);
      if (itemWoeidCity == null) {
        break missingId;
      }

      // Requires the layout root to be a FrameLayout.
      return new ItemRecyclerviewSearchWoeidBinding((FrameLayout) rootView, itemWoeidCity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
