/*
 * Wraps the item_recyclerview_notification layout, whose LinearLayout root must contain one
 * ImageView with ID item_notification_icon. inflate builds the tree and calls bind, which checks
 * for that child and either returns the binding or throws.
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

public final class ItemRecyclerviewNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemNotificationIcon;

  private ItemRecyclerviewNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemNotificationIcon) {
    this.rootView = rootView;
    this.itemNotificationIcon = itemNotificationIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching lets its layout params apply while leaving the addView
    // decision to the flag below.
    View root = inflater.inflate(R.layout.item_recyclerview_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewNotificationBinding bind(@NonNull View rootView) {
    int id;
    // With a single required child the labeled block has one exit: a failed lookup breaks out, and
    // id still holds R.id.item_notification_icon.
    missingId: {
      id = R.id.item_notification_icon;
      ImageView itemNotificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemNotificationIcon == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so any other root type fails with ClassCastException.
      return new ItemRecyclerviewNotificationBinding((LinearLayout) rootView, itemNotificationIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
