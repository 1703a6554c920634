/*
 * Inflates or binds R.layout.dialog_widget and holds typed references to its views; the layout
 * root is the only bound view, so rootView and widgetContainer are the same RelativeLayout.
 */
package com.brimevia.launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brimevia.launcher.R;

public final class DialogWidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout widgetContainer;

  private DialogWidgetBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout widgetContainer) {
    this.rootView = rootView;
    this.widgetContainer = widgetContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater only uses parent to build layout params; the add happens
    // below on request, and attachToParent true with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.dialog_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWidgetBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup happens here: a root that is not a RelativeLayout fails this cast with
    // ClassCastException.
    RelativeLayout widgetContainer = (RelativeLayout) rootView;

    return new DialogWidgetBinding((RelativeLayout) rootView, widgetContainer);
  }
}
