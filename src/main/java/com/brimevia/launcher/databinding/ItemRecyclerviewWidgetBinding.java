/*
 * Wraps the item_recyclerview_widget layout, a FrameLayout root with one ImageView, widget_icon.
 * inflate creates and optionally attaches the view, then bind finds the icon and builds the
 * binding, throwing if the icon is absent.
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

public final class ItemRecyclerviewWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView widgetIcon;

  private ItemRecyclerviewWidgetBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView widgetIcon) {
    this.rootView = rootView;
    this.widgetIcon = widgetIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller places the view later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for its layout params only.
    View root = inflater.inflate(R.layout.item_recyclerview_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewWidgetBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, a break here always means widget_icon was not found, and id holds its
    // ID.
    missingId: {
      id = R.id.widget_icon;
      ImageView widgetIcon = ViewBindings.findChildViewById(rootView, id);
      if (widgetIcon == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a FrameLayout.
      return new ItemRecyclerviewWidgetBinding((FrameLayout) rootView, widgetIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
