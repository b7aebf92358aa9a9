/*
 * Gives typed access to the ConstraintLayout root and five child views of
 * R.layout.item_device_operate. inflate builds the tree and passes it to bind, or bind is called
 * directly on an existing tree. bind checks the children in a fixed order, constructs the binding
 * only when all are present, and otherwise throws a NullPointerException that names the first
 * absent id.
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

import com.mimerex.index.R;

public final class ItemDeviceOperateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final TextView tvCh;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final View vType;

  private ItemDeviceOperateBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCheck,
      @NonNull ImageView ivType, @NonNull TextView tvCh, @NonNull TextView tvName,
      @NonNull View vType) {
    // Fields are assigned once here and never change, so a binding stays tied to the tree it was
    // built from.
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.ivType = ivType;
    this.tvCh = tvCh;
    this.tvName = tvName;
    this.vType = vType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceOperateBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form returns a detached root whose XML layout_ attributes are not applied,
    // because no parent is given.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceOperateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the return value as the new root; attaching, when
    // asked, happens in the next step.
    View root = inflater.inflate(R.layout.item_device_operate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceOperateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break here means one lookup returned null; id then holds that lookup's value, e.g.
    // R.id.tv_ch if iv_check and iv_type were found.
    missingId: {
      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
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

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.v_type;
      View vType = ViewBindings.findChildViewById(rootView, id);
      if (vType == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root must be a ConstraintLayout or this
      // cast throws ClassCastException.
      return new ItemDeviceOperateBinding((ConstraintLayout) rootView, ivCheck, ivType, tvCh,
          tvName, vType);
    }
    // Converts the failing id to its resource name text so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
