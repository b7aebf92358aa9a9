/*
 * Holds typed references to the views of the item_slip_menu layout: three ImageViews, a spacer
 * View, three TextViews and the root itself. inflate creates the layout and hands its root to
 * bind. bind looks up each required child in a fixed order and throws on the first one missing, so
 * a built instance never holds a null view. The root is exposed twice, through getRoot and through
 * menuRoot, and both point at the same ConstraintLayout.
 */
package com.mimerex.common.databinding;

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

import com.mimerex.common.R;

/**
 * ItemSlipMenuBinding.java
 *
 * Binding class for the {@code R.layout.item_slip_menu} layout.
 */
public final class ItemSlipMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivIconEnd;

  @NonNull
  public final ImageView ivIconRight;

  @NonNull
  public final View marginStart;

  /**
   * Same object as rootView. bind sets it by casting the root, with no child lookup, so it can
   * never be reported missing.
   */
  @NonNull
  public final ConstraintLayout menuRoot;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView tvMenu;

  @NonNull
  public final TextView tvMenu2;

  private ItemSlipMenuBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull ImageView ivIconEnd, @NonNull ImageView ivIconRight, @NonNull View marginStart,
      @NonNull ConstraintLayout menuRoot, @NonNull TextView textView, @NonNull TextView tvMenu,
      @NonNull TextView tvMenu2) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.ivIconEnd = ivIconEnd;
    this.ivIconRight = ivIconRight;
    this.marginStart = marginStart;
    this.menuRoot = menuRoot;
    this.textView = textView;
    this.tvMenu = tvMenu;
    this.tvMenu2 = tvMenu2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSlipMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSlipMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, then adds the root only when asked. With
    // attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.item_slip_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSlipMenuBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is reassigned before each one. If iv_icon_right is
    // absent, the block exits with id equal to R.id.iv_icon_right and the later views are not
    // searched.
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_icon_end;
      ImageView ivIconEnd = ViewBindings.findChildViewById(rootView, id);
      if (ivIconEnd == null) {
        break missingId;
      }

      id = R.id.iv_icon_right;
      ImageView ivIconRight = ViewBindings.findChildViewById(rootView, id);
      if (ivIconRight == null) {
        break missingId;
      }

      id = R.id.marginStart;
      View marginStart = ViewBindings.findChildViewById(rootView, id);
      if (marginStart == null) {
        break missingId;
      }

      // The root itself, not a child, so it needs no null check. The cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout menuRoot = (ConstraintLayout) rootView;

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tv_menu;
      TextView tvMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu == null) {
        break missingId;
      }

      id = R.id.tv_menu2;
      TextView tvMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu2 == null) {
        break missingId;
      }

      return new ItemSlipMenuBinding((ConstraintLayout) rootView, ivIcon, ivIconEnd, ivIconRight,
          marginStart, menuRoot, textView, tvMenu, tvMenu2);
    }
    // Turns the failing ID into its resource name so the NullPointerException message says which
    // view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
