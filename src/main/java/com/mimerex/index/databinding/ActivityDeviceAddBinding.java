/*
 * Binds the add-device layout to typed fields covering its three option groups, their icons and
 * icon backgrounds, the navigation bar and three labels. inflate builds the tree from the layout
 * resource and passes its root to bind. bind looks up twelve descendants in a fixed order and
 * stops at the first one it cannot find. When all are found, every reference goes into final
 * fields of one binding object. getRoot returns that object's root.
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

import com.mimerex.common.widget.NaviView;
import com.mimerex.index.R;

public final class ActivityDeviceAddBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout cl24g;

  @NonNull
  public final ConstraintLayout clBluetooth;

  @NonNull
  public final ConstraintLayout clNfc;

  @NonNull
  public final ImageView iv24g;

  /**
   * Typed as a plain View, so any view class carrying this id satisfies bind. The same holds for
   * ivBluetoothBg.
   */
  @NonNull
  public final View iv24gBg;

  @NonNull
  public final ImageView ivBluetooth;

  @NonNull
  public final View ivBluetoothBg;

  @NonNull
  public final ImageView ivNfc;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final TextView tv24;

  @NonNull
  public final TextView tvNfc;

  @NonNull
  public final TextView tvWay;

  private ActivityDeviceAddBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cl24g, @NonNull ConstraintLayout clBluetooth,
      @NonNull ConstraintLayout clNfc, @NonNull ImageView iv24g, @NonNull View iv24gBg,
      @NonNull ImageView ivBluetooth, @NonNull View ivBluetoothBg, @NonNull ImageView ivNfc,
      @NonNull NaviView navi, @NonNull TextView tv24, @NonNull TextView tvNfc,
      @NonNull TextView tvWay) {
    this.rootView = rootView;
    this.cl24g = cl24g;
    this.clBluetooth = clBluetooth;
    this.clNfc = clNfc;
    this.iv24g = iv24g;
    this.iv24gBg = iv24gBg;
    this.ivBluetooth = ivBluetooth;
    this.ivBluetoothBg = ivBluetoothBg;
    this.ivNfc = ivNfc;
    this.navi = navi;
    this.tv24 = tv24;
    this.tvNfc = tvNfc;
    this.tvWay = tvWay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceAddBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent-derived layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_device_add, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceAddBinding bind(@NonNull View rootView) {
    int id;
    // Each step overwrites id before its lookup, so the value left after a break is the failing
    // one. For example, if the first three groups and iv_24g resolve but iv_24g_bg does not, the
    // message names iv_24g_bg.
    missingId: {
      id = R.id.cl_24g;
      // The generic lookup's result is cast to the declared type at this assignment. A view with
      // the right id but a different class therefore throws ClassCastException, not the
      // missing-view exception.
      ConstraintLayout cl24g = ViewBindings.findChildViewById(rootView, id);
      if (cl24g == null) {
        break missingId;
      }

      id = R.id.cl_bluetooth;
      ConstraintLayout clBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (clBluetooth == null) {
        break missingId;
      }

      id = R.id.cl_nfc;
      ConstraintLayout clNfc = ViewBindings.findChildViewById(rootView, id);
      if (clNfc == null) {
        break missingId;
      }

      id = R.id.iv_24g;
      ImageView iv24g = ViewBindings.findChildViewById(rootView, id);
      if (iv24g == null) {
        break missingId;
      }

      id = R.id.iv_24g_bg;
      View iv24gBg = ViewBindings.findChildViewById(rootView, id);
      if (iv24gBg == null) {
        break missingId;
      }

      id = R.id.iv_bluetooth;
      ImageView ivBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetooth == null) {
        break missingId;
      }

      id = R.id.iv_bluetooth_bg;
      View ivBluetoothBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBluetoothBg == null) {
        break missingId;
      }

      id = R.id.iv_nfc;
      ImageView ivNfc = ViewBindings.findChildViewById(rootView, id);
      if (ivNfc == null) {
        break missingId;
      }

      id = R.id.navi;
      NaviView navi = ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }

      id = R.id.tv_24;
      TextView tv24 = ViewBindings.findChildViewById(rootView, id);
      if (tv24 == null) {
        break missingId;
      }

      id = R.id.tv_nfc;
      TextView tvNfc = ViewBindings.findChildViewById(rootView, id);
      if (tvNfc == null) {
        break missingId;
      }

      id = R.id.tv_way;
      TextView tvWay = ViewBindings.findChildViewById(rootView, id);
      if (tvWay == null) {
        break missingId;
      }

      // The root itself is cast rather than looked up, so it must be a ConstraintLayout.
      return new ActivityDeviceAddBinding((ConstraintLayout) rootView, cl24g, clBluetooth, clNfc,
          iv24g, iv24gBg, ivBluetooth, ivBluetoothBg, ivNfc, navi, tv24, tvNfc, tvWay);
    }
    // Only reachable by breaking out of the block above. The resource name makes the failure point
    // to the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
