/*
 * Gives typed access to the image and label views of the item_recyclerview_highlighted_apps
 * layout. Both inflate overloads build the view tree and pass it to bind, which looks up each
 * child once by ID and keeps it with the root. Callers that already hold an inflated view call
 * bind directly.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class ItemRecyclerviewHighlightedAppsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemHighlightedApp;

  @NonNull
  public final TextView labelHighlightedApp;

  private ItemRecyclerviewHighlightedAppsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView itemHighlightedApp, @NonNull TextView labelHighlightedApp) {
    this.rootView = rootView;
    this.itemHighlightedApp = itemHighlightedApp;
    this.labelHighlightedApp = labelHighlightedApp;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewHighlightedAppsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewHighlightedAppsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching is left to the next step, so bind
    // always receives the item's own root rather than the parent.
    View root = inflater.inflate(R.layout.item_recyclerview_highlighted_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewHighlightedAppsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it names the first missing child; if the
    // image exists but the label does not, id is R.id.label_highlighted_app.
    missingId: {
      id = R.id.item_highlighted_app;
      ImageView itemHighlightedApp = ViewBindings.findChildViewById(rootView, id);
      if (itemHighlightedApp == null) {
        break missingId;
      }

      id = R.id.label_highlighted_app;
      TextView labelHighlightedApp = ViewBindings.findChildViewById(rootView, id);
      if (labelHighlightedApp == null) {
        break missingId;
      }

      return new ItemRecyclerviewHighlightedAppsBinding((RelativeLayout) rootView,
          itemHighlightedApp, labelHighlightedApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
