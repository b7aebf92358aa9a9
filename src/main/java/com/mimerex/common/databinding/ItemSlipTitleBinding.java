/*
 * Binds the item_slip_title layout: an ImageView and a TextView found under a ConstraintLayout
 * root, with the root exposed both by getRoot and as menuRoot. inflate creates the layout and
 * passes its root to bind, which checks iv_icon then tv_menu and throws naming the first one
 * absent.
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
 * ItemSlipTitleBinding.java
 *
 * Binding class for the {@code R.layout.item_slip_title} layout.
 */
public final class ItemSlipTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  /**
   * Alias of rootView, set by casting the root rather than by a lookup.
   */
  @NonNull
  public final ConstraintLayout menuRoot;

  @NonNull
  public final TextView tvMenu;

  private ItemSlipTitleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull ConstraintLayout menuRoot, @NonNull TextView tvMenu) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.menuRoot = menuRoot;
    this.tvMenu = tvMenu;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSlipTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSlipTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens below and requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.item_slip_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSlipTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // The cast happens after iv_icon is found. A root of the wrong type that has iv_icon fails
      // here with ClassCastException, while one lacking iv_icon still reports the missing ID
      // first.
      ConstraintLayout menuRoot = (ConstraintLayout) rootView;

      id = R.id.tv_menu;
      TextView tvMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu == null) {
        break missingId;
      }

      return new ItemSlipTitleBinding((ConstraintLayout) rootView, ivIcon, menuRoot, tvMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
