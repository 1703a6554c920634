/*
 * Inflates or binds R.layout.fragment_drawer and exposes its app-name text, inner background,
 * outer background and recycler view as final fields. inflate builds the tree and hands it
 * straight to bind, so both entry points share one validation path. bind looks up each required
 * child by id and fails fast with the resource name of the first one absent. The outer background
 * is not looked up: it is the root view itself.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class FragmentDrawerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView drawerAppNameTextview;

  @NonNull
  public final LinearLayout drawerInnerBackground;

  @NonNull
  public final FrameLayout drawerOuterBackground;

  @NonNull
  public final RecyclerView drawerRecyclerview;

  private FragmentDrawerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView drawerAppNameTextview, @NonNull LinearLayout drawerInnerBackground,
      @NonNull FrameLayout drawerOuterBackground, @NonNull RecyclerView drawerRecyclerview) {
    this.rootView = rootView;
    this.drawerAppNameTextview = drawerAppNameTextview;
    this.drawerInnerBackground = drawerInnerBackground;
    this.drawerOuterBackground = drawerOuterBackground;
    this.drawerRecyclerview = drawerRecyclerview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater only borrows parent for layout params; attaching happens
    // below on request, and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDrawerBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Each break skips the constructor and lands at the throw with id still naming the absent
    // view; the label and the String below share a name without clashing, since Java keeps labels
    // apart from variables.
    missingId: {
      id = R.id.drawer_app_name_textview;
      TextView drawerAppNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (drawerAppNameTextview == null) {
        break missingId;
      }

      id = R.id.drawer_inner_background;
      LinearLayout drawerInnerBackground = ViewBindings.findChildViewById(rootView, id);
      if (drawerInnerBackground == null) {
        break missingId;
      }

      // The outer background is the root itself, so it needs no lookup; a root that is not a
      // FrameLayout fails this cast with ClassCastException before the recycler view is checked.
      FrameLayout drawerOuterBackground = (FrameLayout) rootView;

      id = R.id.drawer_recyclerview;
      RecyclerView drawerRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (drawerRecyclerview == null) {
        break missingId;
      }

      return new FragmentDrawerBinding((FrameLayout) rootView, drawerAppNameTextview,
          drawerInnerBackground, drawerOuterBackground, drawerRecyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
