/*
 * Binds the views of the item_console layout to typed fields, one object per inflated item.
 * Inflating through either inflate overload, or passing an existing root to bind, ends in bind.
 * bind looks up all 17 children by id in a fixed order and throws on the first one missing. Only a
 * complete set reaches the private constructor, which stores the root and children in final fields
 * that getRoot and the public fields expose.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.control.SingleSeekBarView;
import com.mimerex.index.R;

public final class ItemConsoleBinding implements ViewBinding {
  /**
   * Root of the item, cast to ConstraintLayout in bind and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field is a descendant located by id in bind. Because construction happens only
   * after all lookups succeed, none of them is null.
   */
  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivFade;

  @NonNull
  public final ImageView ivGroup;

  @NonNull
  public final ImageView ivSub;

  @NonNull
  public final SingleSeekBarView seek;

  @NonNull
  public final LinearLayout seekLL;

  @NonNull
  public final TextView tvCh;

  @NonNull
  public final TextView tvFade;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvValue;

  @NonNull
  public final TextView tvValueE;

  @NonNull
  public final TextView tvValueS;

  @NonNull
  public final View vLine;

  @NonNull
  public final View vLineFade;

  @NonNull
  public final View vLineHorizon;

  @NonNull
  public final View vSelect;

  @NonNull
  public final View vValue;

  /**
   * Reachable only from bind. The parameter order matches that single call, so a view added to the
   * item must be added to the field list, this signature and the call in step.
   */
  private ItemConsoleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAdd,
      @NonNull ImageView ivFade, @NonNull ImageView ivGroup, @NonNull ImageView ivSub,
      @NonNull SingleSeekBarView seek, @NonNull LinearLayout seekLL, @NonNull TextView tvCh,
      @NonNull TextView tvFade, @NonNull TextView tvName, @NonNull TextView tvValue,
      @NonNull TextView tvValueE, @NonNull TextView tvValueS, @NonNull View vLine,
      @NonNull View vLineFade, @NonNull View vLineHorizon, @NonNull View vSelect,
      @NonNull View vValue) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.ivFade = ivFade;
    this.ivGroup = ivGroup;
    this.ivSub = ivSub;
    this.seek = seek;
    this.seekLL = seekLL;
    this.tvCh = tvCh;
    this.tvFade = tvFade;
    this.tvName = tvName;
    this.tvValue = tvValue;
    this.tvValueE = tvValueE;
    this.tvValueS = tvValueS;
    this.vLine = vLine;
    this.vLineFade = vLineFade;
    this.vLineHorizon = vLineHorizon;
    this.vSelect = vSelect;
    this.vValue = vValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact ConstraintLayout passed to bind, narrowed from View by a covariant
    // override.
    return rootView;
  }

  @NonNull
  public static ItemConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new root detached and without layout params from a parent. The caller must attach
    // it, as a list adapter does when returning an item view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params are applied, with attach set to false. When
    // attaching is asked for, it happens by the separate addView below, because inflate with true
    // would return the parent instead of the item root.
    View root = inflater.inflate(R.layout.item_console, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConsoleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each search so that a break leaves it naming the first absent view. If
    // iv_add and iv_fade exist but iv_group does not, the block exits with id equal to
    // R.id.iv_group, and the remaining lookups are skipped.
    missingId: {
      id = R.id.iv_add;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.iv_fade;
      ImageView ivFade = ViewBindings.findChildViewById(rootView, id);
      if (ivFade == null) {
        break missingId;
      }

      id = R.id.iv_group;
      ImageView ivGroup = ViewBindings.findChildViewById(rootView, id);
      if (ivGroup == null) {
        break missingId;
      }

      id = R.id.iv_sub;
      ImageView ivSub = ViewBindings.findChildViewById(rootView, id);
      if (ivSub == null) {
        break missingId;
      }

      id = R.id.seek;
      // The found view is cast to the declared local type. A view with this id but a different
      // class fails with ClassCastException here instead of being treated as missing.
      SingleSeekBarView seek = ViewBindings.findChildViewById(rootView, id);
      if (seek == null) {
        break missingId;
      }

      id = R.id.seekLL;
      LinearLayout seekLL = ViewBindings.findChildViewById(rootView, id);
      if (seekLL == null) {
        break missingId;
      }

      id = R.id.tv_ch;
      TextView tvCh = ViewBindings.findChildViewById(rootView, id);
      if (tvCh == null) {
        break missingId;
      }

      id = R.id.tv_fade;
      TextView tvFade = ViewBindings.findChildViewById(rootView, id);
      if (tvFade == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_value;
      TextView tvValue = ViewBindings.findChildViewById(rootView, id);
      if (tvValue == null) {
        break missingId;
      }

      id = R.id.tv_value_e;
      TextView tvValueE = ViewBindings.findChildViewById(rootView, id);
      if (tvValueE == null) {
        break missingId;
      }

      id = R.id.tv_value_s;
      TextView tvValueS = ViewBindings.findChildViewById(rootView, id);
      if (tvValueS == null) {
        break missingId;
      }

      id = R.id.v_line;
      View vLine = ViewBindings.findChildViewById(rootView, id);
      if (vLine == null) {
        break missingId;
      }

      id = R.id.v_line_fade;
      View vLineFade = ViewBindings.findChildViewById(rootView, id);
      if (vLineFade == null) {
        break missingId;
      }

      id = R.id.v_line_horizon;
      View vLineHorizon = ViewBindings.findChildViewById(rootView, id);
      if (vLineHorizon == null) {
        break missingId;
      }

      id = R.id.v_select;
      View vSelect = ViewBindings.findChildViewById(rootView, id);
      if (vSelect == null) {
        break missingId;
      }

      id = R.id.v_value;
      View vValue = ViewBindings.findChildViewById(rootView, id);
      if (vValue == null) {
        break missingId;
      }

      // Runs only after all 17 lookups succeed. The cast of rootView requires the inflated root to
      // be a ConstraintLayout.
      return new ItemConsoleBinding((ConstraintLayout) rootView, ivAdd, ivFade, ivGroup, ivSub,
          seek, seekLL, tvCh, tvFade, tvName, tvValue, tvValueE, tvValueS, vLine, vLineFade,
          vLineHorizon, vSelect, vValue);
    }
    // Converts the failing numeric id to its package:id/entry name, so the exception message names
    // the view. For example, a missing tv_name yields a message ending in id/tv_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
