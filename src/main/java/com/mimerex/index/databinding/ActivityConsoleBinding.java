/*
 * Binds the console layout's views to typed fields so callers can reach them without doing their
 * own lookups. Either inflate overload builds the view tree and passes its root to bind. bind
 * looks up seven required descendants in a fixed order and creates the binding only when every one
 * is found. The first missing view stops the lookups and raises a NullPointerException that names
 * that view's resource, so a binding is never built with a null field.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.NaviView;
import com.mimerex.common.widget.VerticalRecyclerView;
import com.mimerex.index.R;

public final class ActivityConsoleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDevice;

  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final VerticalRecyclerView rv;

  @NonNull
  public final TextView tvNaviTitle;

  @NonNull
  public final View verticalDivider;

  private ActivityConsoleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDevice, @NonNull FrameLayout fragment,
      @NonNull Guideline guideline, @NonNull NaviView navi, @NonNull VerticalRecyclerView rv,
      @NonNull TextView tvNaviTitle, @NonNull View verticalDivider) {
    this.rootView = rootView;
    this.clDevice = clDevice;
    this.fragment = fragment;
    this.guideline = guideline;
    this.navi = navi;
    this.rv = rv;
    this.tvNaviTitle = tvNaviTitle;
    this.verticalDivider = verticalDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params and the
    // returned view is the layout root, not the parent. Attaching, if asked for, is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_console, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConsoleBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the resource of the lookup in progress, so after a break it names the view
    // that was missing. For example, if cl_device is found but fragment is not, the block exits
    // with id equal to R.id.fragment and the later lookups never run.
    missingId: {
      id = R.id.cl_device;
      ConstraintLayout clDevice = ViewBindings.findChildViewById(rootView, id);
      if (clDevice == null) {
        break missingId;
      }

      id = R.id.fragment;
      FrameLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.navi;
      NaviView navi = ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }

      id = R.id.rv;
      VerticalRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_navi_title;
      TextView tvNaviTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviTitle == null) {
        break missingId;
      }

      id = R.id.verticalDivider;
      View verticalDivider = ViewBindings.findChildViewById(rootView, id);
      if (verticalDivider == null) {
        break missingId;
      }

      // This cast throws ClassCastException unless the root given to bind is a ConstraintLayout.
      return new ActivityConsoleBinding((ConstraintLayout) rootView, clDevice, fragment, guideline,
          navi, rv, tvNaviTitle, verticalDivider);
    }
    // Reached only through a break. getResourceName turns the failing id into its full
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
