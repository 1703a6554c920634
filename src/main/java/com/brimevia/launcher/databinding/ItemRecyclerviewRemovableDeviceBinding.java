/*
 * Gives typed access to the icon and label of the item_recyclerview_removable_device layout.
 * Callers either inflate a new item, which routes through bind, or pass an existing view to bind.
 * In both cases bind resolves each child by ID and fails fast if any is absent.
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

public final class ItemRecyclerviewRemovableDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemRemovableDevicesIcon;

  @NonNull
  public final TextView itemRemovableDevicesLabel;

  /**
   * Only bind calls this, after both children have been found, so the fields hold live views from
   * the same tree as rootView.
   */
  private ItemRecyclerviewRemovableDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemRemovableDevicesIcon,
      @NonNull TextView itemRemovableDevicesLabel) {
    this.rootView = rootView;
    this.itemRemovableDevicesIcon = itemRemovableDevicesIcon;
    this.itemRemovableDevicesLabel = itemRemovableDevicesLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewRemovableDeviceBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the new view detached and without layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewRemovableDeviceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_recyclerview_removable_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewRemovableDeviceBinding bind(@NonNull View rootView) {
    int id;
    // If the icon lookup fails, the label lookup is skipped entirely and id stays at
    // R.id.item_removable_devices_icon.
    missingId: {
      id = R.id.item_removable_devices_icon;
      ImageView itemRemovableDevicesIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemRemovableDevicesIcon == null) {
        break missingId;
      }

      id = R.id.item_removable_devices_label;
      TextView itemRemovableDevicesLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemRemovableDevicesLabel == null) {
        break missingId;
      }

      return new ItemRecyclerviewRemovableDeviceBinding((LinearLayout) rootView,
          itemRemovableDevicesIcon, itemRemovableDevicesLabel);
    }
    // Both failed lookups end here, and the message carries the resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
