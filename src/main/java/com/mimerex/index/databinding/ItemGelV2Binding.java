/*
 * Binds R.layout.item_gel_v2 to a ConstraintLayout root and four typed children: two TextViews and
 * two Views. inflate builds the tree and hands its root to bind. bind resolves each child in a
 * fixed order and only constructs the binding when all four exist, otherwise throwing a
 * NullPointerException that names the first missing id.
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

public final class ItemGelV2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvGelDmx;

  @NonNull
  public final TextView tvGelName;

  @NonNull
  public final View vColor;

  @NonNull
  public final View vSelect;

  private ItemGelV2Binding(@NonNull ConstraintLayout rootView, @NonNull TextView tvGelDmx,
      @NonNull TextView tvGelName, @NonNull View vColor, @NonNull View vSelect) {
    // Each field is set once and refers to a view inside the tree rooted at rootView.
    this.rootView = rootView;
    this.tvGelDmx = tvGelDmx;
    this.tvGelName = tvGelName;
    this.vColor = vColor;
    this.vSelect = vSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGelV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root; with no parent, its XML layout_ attributes are not turned into
    // layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGelV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the new root, not the parent, is returned and passed to bind.
    View root = inflater.inflate(R.layout.item_gel_v2, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGelV2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out leaves id set to the failed lookup; with v_color missing, the message names
    // v_color and v_select is never checked.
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

      id = R.id.v_color;
      View vColor = ViewBindings.findChildViewById(rootView, id);
      if (vColor == null) {
        break missingId;
      }

      id = R.id.v_select;
      View vSelect = ViewBindings.findChildViewById(rootView, id);
      if (vSelect == null) {
        break missingId;
      }

      // Every child is non-null here; the root cast throws ClassCastException if the top view is
      // not a ConstraintLayout.
      return new ItemGelV2Binding((ConstraintLayout) rootView, tvGelDmx, tvGelName, vColor,
          vSelect);
    }
    // Turns the failing id into its resource name text for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
