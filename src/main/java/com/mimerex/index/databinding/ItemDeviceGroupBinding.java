/*
 * Binds the tree inflated from R.layout.item_device_group, holding the ConstraintLayout root and
 * twelve typed child views, one of them a RecyclerView. Both inflate overloads inflate the layout
 * and pass the root to bind, which resolves each child by id in declaration order before building
 * the object through the private constructor. A lookup that returns null stops the search at once,
 * and bind throws a NullPointerException that names only that first missing id. A returned binding
 * therefore never holds a null field.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.DimView;
import com.mimerex.common.widget.VerticalTextView;
import com.mimerex.index.R;

public final class ItemDeviceGroupBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the view a caller adds to a parent or hands to a list adapter as
   * the item view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivEffect;

  @NonNull
  public final ImageView ivExpand;

  @NonNull
  public final ImageView ivLight;

  @NonNull
  public final ImageView ivOption;

  @NonNull
  public final ImageView ivShrink;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final VerticalTextView tvDim;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final View vColor;

  @NonNull
  public final DimView vDim;

  @NonNull
  public final View vSelect;

  /**
   * Private so that every instance comes from bind, whose checks guarantee the non-null arguments.
   */
  private ItemDeviceGroupBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivEffect,
      @NonNull ImageView ivExpand, @NonNull ImageView ivLight, @NonNull ImageView ivOption,
      @NonNull ImageView ivShrink, @NonNull RecyclerView rv, @NonNull TextView tvCount,
      @NonNull VerticalTextView tvDim, @NonNull TextView tvName, @NonNull View vColor,
      @NonNull DimView vDim, @NonNull View vSelect) {
    this.rootView = rootView;
    this.ivEffect = ivEffect;
    this.ivExpand = ivExpand;
    this.ivLight = ivLight;
    this.ivOption = ivOption;
    this.ivShrink = ivShrink;
    this.rv = rv;
    this.tvCount = tvCount;
    this.tvDim = tvDim;
    this.tvName = tvName;
    this.vColor = vColor;
    this.vDim = vDim;
    this.vSelect = vSelect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root is returned detached and carries no
    // parent-built layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here: passing true would make inflate return the parent instead of
    // the new root, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.item_device_group, parent, false);
    if (attachToParent) {
      // Only taken when attachToParent is true, and then parent must not be null or this throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceGroupBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this label leaves id holding the lookup that failed. With iv_expand missing,
    // the break happens right after the second lookup, the message names iv_expand, and any later
    // gaps such as tv_count go unreported.
    missingId: {
      id = R.id.iv_effect;
      ImageView ivEffect = ViewBindings.findChildViewById(rootView, id);
      if (ivEffect == null) {
        break missingId;
      }

      id = R.id.iv_expand;
      ImageView ivExpand = ViewBindings.findChildViewById(rootView, id);
      if (ivExpand == null) {
        break missingId;
      }

      id = R.id.iv_light;
      ImageView ivLight = ViewBindings.findChildViewById(rootView, id);
      if (ivLight == null) {
        break missingId;
      }

      id = R.id.iv_option;
      ImageView ivOption = ViewBindings.findChildViewById(rootView, id);
      if (ivOption == null) {
        break missingId;
      }

      id = R.id.iv_shrink;
      ImageView ivShrink = ViewBindings.findChildViewById(rootView, id);
      if (ivShrink == null) {
        break missingId;
      }

      id = R.id.rv;
      // The generic lookup is cast to RecyclerView on assignment, so a view with this id of
      // another class throws ClassCastException instead of reaching the null check.
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_dim;
      VerticalTextView tvDim = ViewBindings.findChildViewById(rootView, id);
      if (tvDim == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.v_color;
      View vColor = ViewBindings.findChildViewById(rootView, id);
      if (vColor == null) {
        break missingId;
      }

      id = R.id.v_dim;
      DimView vDim = ViewBindings.findChildViewById(rootView, id);
      if (vDim == null) {
        break missingId;
      }

      id = R.id.v_select;
      View vSelect = ViewBindings.findChildViewById(rootView, id);
      if (vSelect == null) {
        break missingId;
      }

      // All twelve children are known to be non-null here; the root cast still fails with
      // ClassCastException if the top view is not a ConstraintLayout.
      return new ItemDeviceGroupBinding((ConstraintLayout) rootView, ivEffect, ivExpand, ivLight,
          ivOption, ivShrink, rv, tvCount, tvDim, tvName, vColor, vDim, vSelect);
    }
    // The name comes from the current resources; an id they cannot resolve throws
    // Resources.NotFoundException in place of the intended message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
