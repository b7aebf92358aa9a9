/*
 * Binds R.layout.item_gel, exposing its ConstraintLayout root and six typed children, three of
 * them TextViews and three plain Views. Both inflate overloads inflate the layout and pass the
 * result to bind, while callers holding a tree can call bind directly. bind looks each child up by
 * id in a set order and builds the binding only after all have been found. When one is absent it
 * throws a NullPointerException naming that id and checks nothing further.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.index.R;

public final class ItemGelBinding implements ViewBinding {
  /**
   * Exposed through getRoot; the children below all live inside this view's tree.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvGelDmx;

  @NonNull
  public final TextView tvGelName;

  @NonNull
  public final TextView tvGelNumber;

  @NonNull
  public final View vColor;

  @NonNull
  public final View vColorBg;

  @NonNull
  public final View vSelect;

  /**
   * Private, so instances exist only through bind after every child has passed its null check.
   */
  private ItemGelBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvGelDmx,
      @NonNull TextView tvGelName, @NonNull TextView tvGelNumber, @NonNull View vColor,
      @NonNull View vColorBg, @NonNull View vSelect) {
    this.rootView = rootView;
    this.tvGelDmx = tvGelDmx;
    this.tvGelName = tvGelName;
    this.tvGelNumber = tvGelNumber;
    this.vColor = vColor;
    this.vColorBg = vColorBg;
    this.vSelect = vSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGelBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached with its XML layout_ attributes unused.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false even with a parent, so inflate returns the item root that bind expects;
    // the parent, if any, only supplies layout parameters.
    View root = inflater.inflate(R.layout.item_gel, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws here, before any binding is created.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // On a break, id holds the failed lookup: if tv_gel_dmx and tv_gel_name are found but
    // tv_gel_number is not, the message names tv_gel_number.
    missingId: {
      id = R.id.tv_gel_dmx;
      TextView tvGelDmx = ViewBindings.findChildViewById(rootView, id);
      if (tvGelDmx == null) {
        break missingId;
      }

      id = R.id.tv_gel_name;
      TextView tvGelName = ViewBindings.findChildViewById(rootView, id);
      if (tvGelName == null) {
        break missingId;
      }

      id = R.id.tv_gel_number;
      TextView tvGelNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvGelNumber == null) {
        break missingId;
      }

      id = R.id.v_color;
      View vColor = ViewBindings.findChildViewById(rootView, id);
      if (vColor == null) {
        break missingId;
      }

      id = R.id.v_color_bg;
      View vColorBg = ViewBindings.findChildViewById(rootView, id);
      if (vColorBg == null) {
        break missingId;
      }

      id = R.id.v_select;
      View vSelect = ViewBindings.findChildViewById(rootView, id);
      if (vSelect == null) {
        break missingId;
      }

      // Runs only when all six lookups succeeded; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ItemGelBinding((ConstraintLayout) rootView, tvGelDmx, tvGelName, tvGelNumber,
          vColor, vColorBg, vSelect);
    }
    // The message uses the resource name text of id; an id unknown to these resources throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
