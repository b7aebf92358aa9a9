/*
 * Wraps the activity_transmitter_add layout in typed references. inflate creates the view tree,
 * and bind resolves a Bluetooth container, an icon, its background view, the NaviView and a text
 * view by id before building the instance. A missing id stops bind with a NullPointerException
 * naming that id, so a returned binding always holds all five children.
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

public final class ActivityTransmitterAddBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBluetooth;

  @NonNull
  public final ImageView ivBluetooth;

  /**
   * Typed as plain View, so callers get only View methods here, and the layout may use any view
   * class for this id.
   */
  @NonNull
  public final View ivBluetoothBg;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final TextView tvWay;

  private ActivityTransmitterAddBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBluetooth, @NonNull ImageView ivBluetooth,
      @NonNull View ivBluetoothBg, @NonNull NaviView navi, @NonNull TextView tvWay) {
    this.rootView = rootView;
    this.clBluetooth = clBluetooth;
    this.ivBluetooth = ivBluetooth;
    this.ivBluetoothBg = ivBluetoothBg;
    this.navi = navi;
    this.tvWay = tvWay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransmitterAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false, parent may be null; with true it must not be, because the root is
   * added to it directly.
   */
  @NonNull
  public static ActivityTransmitterAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_transmitter_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransmitterAddBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.cl_bluetooth;
      ConstraintLayout clBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (clBluetooth == null) {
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

      id = R.id.navi;
      NaviView navi = ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }

      id = R.id.tv_way;
      TextView tvWay = ViewBindings.findChildViewById(rootView, id);
      if (tvWay == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; otherwise this line throws
      // ClassCastException even though every child was found.
      return new ActivityTransmitterAddBinding((ConstraintLayout) rootView, clBluetooth,
          ivBluetooth, ivBluetoothBg, navi, tvWay);
    }
    // Example: with tv_way absent, the four earlier lookups succeed, id is left at R.id.tv_way,
    // and the thrown message names tv_way.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
