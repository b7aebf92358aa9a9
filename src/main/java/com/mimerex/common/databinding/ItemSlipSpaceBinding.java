/*
 * Binds the item_slip_space layout, whose LinearLayout root holds one required child, line.
 * inflate builds the layout and passes its root to bind, which fails fast if line is absent.
 * menuRoot and rootView are the same LinearLayout.
 */
package com.mimerex.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.R;

/**
 * ItemSlipSpaceBinding.java
 *
 * Binding class for the {@code R.layout.item_slip_space} layout.
 */
public final class ItemSlipSpaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout menuRoot;

  private ItemSlipSpaceBinding(@NonNull LinearLayout rootView, @NonNull View line,
      @NonNull LinearLayout menuRoot) {
    this.rootView = rootView;
    this.line = line;
    this.menuRoot = menuRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSlipSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSlipSpaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_slip_space, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSlipSpaceBinding bind(@NonNull View rootView) {
    // With only one required view, a direct check replaces the labeled block used by the
    // multi-view bindings. A missing line throws a NullPointerException naming its resource.
    View line = ViewBindings.findChildViewById(rootView, R.id.line);
    if (line == null) {
      String missingId = rootView.getResources().getResourceName(R.id.line);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws ClassCastException when the root is not a LinearLayout, and this happens
    // after line has already been found.
    LinearLayout menuRoot = (LinearLayout) rootView;

    return new ItemSlipSpaceBinding((LinearLayout) rootView, line, menuRoot);
  }
}
