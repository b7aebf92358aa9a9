/*
 * Wraps the fragment_light_control_empty layout, whose root is its only bound view. inflate
 * inflates it detached, attaches it to the parent only on request, and passes it to bind, which
 * checks only the root.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.mimerex.index.R;

/**
 * The right pane shown while no fixture or group is selected; it binds no child view.
 */
public final class FragmentLightControlEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentLightControlEmptyBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLightControlEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLightControlEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; parent, when given, only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.fragment_light_control_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first required view that is missing. */
  @NonNull
  public static FragmentLightControlEmptyBinding bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView; no child view is looked
    // up.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of another type throws ClassCastException here.
    return new FragmentLightControlEmptyBinding((ConstraintLayout) rootView);
  }
}
