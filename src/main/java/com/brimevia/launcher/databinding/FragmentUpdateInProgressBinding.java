/*
 * Inflates or binds R.layout.fragment_update_in_progress and exposes its three text views, a
 * finish label and two part labels, alongside the RelativeLayout root. inflate hands the new tree
 * to bind, which looks up each child by id and either returns a complete instance or throws naming
 * the first missing id.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brimevia.launcher.R;

public final class FragmentUpdateInProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView updateProgressFinish;

  @NonNull
  public final TextView updateProgressPart1;

  @NonNull
  public final TextView updateProgressPart2;

  private FragmentUpdateInProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView updateProgressFinish, @NonNull TextView updateProgressPart1,
      @NonNull TextView updateProgressPart2) {
    this.rootView = rootView;
    this.updateProgressFinish = updateProgressFinish;
    this.updateProgressPart1 = updateProgressPart1;
    this.updateProgressPart2 = updateProgressPart2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateInProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateInProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the add waits for attachToParent, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_update_in_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateInProgressBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // Checks run finish, part 1, part 2; with both part views absent the message names only
    // update_progress_part_1, since the first null breaks out with id still set to it.
    missingId: {
      id = R.id.update_progress_finish;
      TextView updateProgressFinish = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressFinish == null) {
        break missingId;
      }

      id = R.id.update_progress_part_1;
      TextView updateProgressPart1 = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressPart1 == null) {
        break missingId;
      }

      id = R.id.update_progress_part_2;
      TextView updateProgressPart2 = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressPart2 == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a RelativeLayout throws ClassCastException
      // only after all three children were found.
      return new FragmentUpdateInProgressBinding((RelativeLayout) rootView, updateProgressFinish,
          updateProgressPart1, updateProgressPart2);
    }
    // getResourceName yields the "package:id/entry" form, which is appended to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
