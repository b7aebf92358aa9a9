/*
 * Binds the five required views of this layout into one object. inflate builds the layout and
 * hands its root to bind. bind finds each child by id in a fixed order and builds the binding only
 * when all five are found; otherwise it throws before any binding exists.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mimerex.common.widget.NaviView;
import com.mimerex.index.R;

/**
 * Views of the fixture-preset screen: type tabs, the preset list and the editor pane.
 */
public final class ActivityDevicePresetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final RecyclerView rvTab;

  @NonNull
  public final TextView tvEmpty;

  private ActivityDevicePresetBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout fragment, @NonNull NaviView navi, @NonNull RecyclerView rv, @NonNull RecyclerView rvTab, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.fragment = fragment;
    this.navi = navi;
    this.rv = rv;
    this.rvTab = rvTab;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevicePresetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevicePresetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root itself, not the parent.
    // When attachToParent is true, the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_device_preset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first required view that is missing. */
  @NonNull
  public static ActivityDevicePresetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run fragment, navi, rv, rv_tab, tv_empty. When several are missing, only the first
      // in that order is named, because id still holds it at the break.
      id = R.id.fragment;
      FrameLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.navi;
      NaviView navi = ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }

      id = R.id.rv;
      // findChildViewById searches rootView's descendants and returns null when nothing matches;
      // that null turns into the break rather than a null field.
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.rv_tab;
      RecyclerView rvTab = ViewBindings.findChildViewById(rootView, id);
      if (rvTab == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // A root of any class other than ConstraintLayout fails this cast with ClassCastException,
      // not with a NullPointerException.
      return new ActivityDevicePresetBinding((ConstraintLayout) rootView, fragment, navi, rv, rvTab, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
