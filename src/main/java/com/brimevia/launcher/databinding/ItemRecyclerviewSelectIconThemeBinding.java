/*
 * Binds the item_recyclerview_select_icon_theme layout, whose root is itself the TextView. No
 * child lookup is needed, so bind only casts the view it is given.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brimevia.launcher.R;

public final class ItemRecyclerviewSelectIconThemeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the same TextView object as rootView.
   */
  @NonNull
  public final TextView iconThemeZipFile;

  private ItemRecyclerviewSelectIconThemeBinding(@NonNull TextView rootView,
      @NonNull TextView iconThemeZipFile) {
    this.rootView = rootView;
    this.iconThemeZipFile = iconThemeZipFile;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewSelectIconThemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewSelectIconThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for layout params but not yet attached; the flag below decides
    // that.
    View root = inflater.inflate(R.layout.item_recyclerview_select_icon_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewSelectIconThemeBinding bind(@NonNull View rootView) {
    // Casting null would succeed and leave both fields null, so this check is what keeps them
    // non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the root is not a TextView.
    TextView iconThemeZipFile = (TextView) rootView;
    return new ItemRecyclerviewSelectIconThemeBinding((TextView) rootView, iconThemeZipFile);
  }
}
