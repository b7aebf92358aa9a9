/*
 * Turns the activity_transmitter layout into typed fields. inflate inflates the layout detached,
 * attaches it only when asked, and passes the root to bind, which looks up navi and then rv. If
 * either is absent, its resource name goes into a NullPointerException. The root must be a
 * ConstraintLayout.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.NaviView;
import com.mimerex.index.R;

/**
 * Holds the views of activity_transmitter (TransmitterAty). Every public field is non-null once bind returns.
 */
public final class ActivityTransmitterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final RecyclerView rv;

  private ActivityTransmitterBinding(@NonNull ConstraintLayout rootView, @NonNull NaviView navi, @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.navi = navi;
    this.rv = rv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransmitterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransmitterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches through the inflater; parent only provides layout parameters. The next line
    // adds the root when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_transmitter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransmitterBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, e.g. when navi is found but rv is not, it holds R.id.rv at
    // the throw.
    int id;
    missingId: {
      id = R.id.navi;
      NaviView navi = ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // The cast happens only after both children are found.
      return new ActivityTransmitterBinding((ConstraintLayout) rootView, navi, rv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
