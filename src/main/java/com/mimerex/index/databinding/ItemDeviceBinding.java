/*
 * Wraps the view tree inflated from R.layout.item_device and hands out typed references to
 * thirteen of its child views plus the ConstraintLayout root. Callers either use one of the two
 * inflate overloads, which both end in bind, or call bind on a tree they already have. bind finds
 * every child by id in a fixed order and only then calls the private constructor, so a returned
 * instance has every public field set. If a lookup fails, no instance is made and a
 * NullPointerException naming the first missing id is thrown instead.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.DimView;
import com.mimerex.common.widget.VerticalTextView;
import com.mimerex.index.R;

public final class ItemDeviceBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; the cast in bind means the layout's top view must be
   * a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is final and refers to a view inside the same tree as rootView, so changes
   * made through it affect that tree directly.
   */
  @NonNull
  public final ImageView ivEffect;

  @NonNull
  public final ImageView ivLight;

  @NonNull
  public final ImageView ivOption;

  @NonNull
  public final ImageView ivPower;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final TextView tvCh;

  @NonNull
  public final VerticalTextView tvDim;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final View vColor;

  @NonNull
  public final DimView vDim;

  @NonNull
  public final View vPower;

  @NonNull
  public final View vSelect;

  @NonNull
  public final View vType;

  /**
   * Only reached from bind, which has already checked every argument for null.
   */
  private ItemDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivEffect,
      @NonNull ImageView ivLight, @NonNull ImageView ivOption, @NonNull ImageView ivPower,
      @NonNull ImageView ivType, @NonNull TextView tvCh, @NonNull VerticalTextView tvDim,
      @NonNull TextView tvName, @NonNull View vColor, @NonNull DimView vDim, @NonNull View vPower,
      @NonNull View vSelect, @NonNull View vType) {
    this.rootView = rootView;
    this.ivEffect = ivEffect;
    this.ivLight = ivLight;
    this.ivOption = ivOption;
    this.ivPower = ivPower;
    this.ivType = ivType;
    this.tvCh = tvCh;
    this.tvDim = tvDim;
    this.tvName = tvName;
    this.vColor = vColor;
    this.vDim = vDim;
    this.vPower = vPower;
    this.vSelect = vSelect;
    this.vType = vType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes from the XML are dropped, because no
    // parent exists to build layout parameters from them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when a parent is given, so the parent only supplies
    // layout parameters and the inflated root, not the parent, is what bind receives.
    View root = inflater.inflate(R.layout.item_device, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent; with null this call throws before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block, skipping the constructor and falling through to
    // the error path with id still set. For example, if iv_effect and iv_light are found but
    // iv_option is not, id equals R.id.iv_option at the break, the message names that view, and
    // later ids are never checked.
    missingId: {
      id = R.id.iv_effect;
      // findChildViewById is generic, so the cast to ImageView happens on this assignment; a view
      // with this id but another type throws ClassCastException here rather than giving null.
      ImageView ivEffect = ViewBindings.findChildViewById(rootView, id);
      if (ivEffect == null) {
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

      id = R.id.iv_power;
      ImageView ivPower = ViewBindings.findChildViewById(rootView, id);
      if (ivPower == null) {
        break missingId;
      }

      id = R.id.iv_type;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.tv_ch;
      TextView tvCh = ViewBindings.findChildViewById(rootView, id);
      if (tvCh == null) {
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

      id = R.id.v_power;
      View vPower = ViewBindings.findChildViewById(rootView, id);
      if (vPower == null) {
        break missingId;
      }

      id = R.id.v_select;
      View vSelect = ViewBindings.findChildViewById(rootView, id);
      if (vSelect == null) {
        break missingId;
      }

      id = R.id.v_type;
      View vType = ViewBindings.findChildViewById(rootView, id);
      if (vType == null) {
        break missingId;
      }

      // The root cast runs only after all thirteen children were found, so a wrong root type shows
      // up as ClassCastException, not as a missing-id error.
      return new ItemDeviceBinding((ConstraintLayout) rootView, ivEffect, ivLight, ivOption,
          ivPower, ivType, tvCh, tvDim, tvName, vColor, vDim, vPower, vSelect, vType);
    }
    // getResourceName turns the int id back into its package:type/entry text for the message, and
    // throws Resources.NotFoundException for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
