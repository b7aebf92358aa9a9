/*
 * Binds the activity_via_nfc_aty layout to typed fields: two buttons, two ConstraintLayout
 * sections, an add image, the NaviView, a device RecyclerView and a text view. inflate produces
 * the tree and attaches it only when asked. bind then checks each id in declaration order and
 * either returns one instance holding every view or throws at the first absent id. The stored
 * fields let callers reach these views repeatedly without another lookup.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.NaviView;
import com.mimerex.index.R;

public final class ActivityViaNfcAtyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnScan;

  /**
   * clEmpty and clFull must both exist in the layout for bind to succeed; which one is visible is
   * not decided here.
   */
  @NonNull
  public final ConstraintLayout clEmpty;

  @NonNull
  public final ConstraintLayout clFull;

  @NonNull
  public final ImageView ivAddNfc;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final RecyclerView rvNfcDevice;

  @NonNull
  public final TextView tvNfcNext;

  private ActivityViaNfcAtyBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnDone,
      @NonNull Button btnScan, @NonNull ConstraintLayout clEmpty, @NonNull ConstraintLayout clFull,
      @NonNull ImageView ivAddNfc, @NonNull NaviView navi, @NonNull RecyclerView rvNfcDevice,
      @NonNull TextView tvNfcNext) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.btnScan = btnScan;
    this.clEmpty = clEmpty;
    this.clFull = clFull;
    this.ivAddNfc = ivAddNfc;
    this.navi = navi;
    this.rvNfcDevice = rvNfcDevice;
    this.tvNfcNext = tvNfcNext;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the root gets no parent layout params and is never attached.
   */
  @NonNull
  public static ActivityViaNfcAtyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityViaNfcAtyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_via_nfc_aty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityViaNfcAtyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, so when several ids are missing only the first appears in the
    // exception, for example btn_done before btn_scan.
    missingId: {
      id = R.id.btn_done;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.cl_empty;
      ConstraintLayout clEmpty = ViewBindings.findChildViewById(rootView, id);
      if (clEmpty == null) {
        break missingId;
      }

      id = R.id.cl_full;
      ConstraintLayout clFull = ViewBindings.findChildViewById(rootView, id);
      if (clFull == null) {
        break missingId;
      }

      id = R.id.iv_add_nfc;
      ImageView ivAddNfc = ViewBindings.findChildViewById(rootView, id);
      if (ivAddNfc == null) {
        break missingId;
      }

      id = R.id.navi;
      NaviView navi = ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }

      id = R.id.rv_nfc_device;
      RecyclerView rvNfcDevice = ViewBindings.findChildViewById(rootView, id);
      if (rvNfcDevice == null) {
        break missingId;
      }

      id = R.id.tv_nfc_next;
      TextView tvNfcNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNfcNext == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null; the root itself must still be a
      // ConstraintLayout for the cast to succeed.
      return new ActivityViaNfcAtyBinding((ConstraintLayout) rootView, btnDone, btnScan, clEmpty,
          clFull, ivAddNfc, navi, rvNfcDevice, tvNfcNext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is appended to a fixed prefix, so a missing rv_nfc_device yields a message
    // ending in :id/rv_nfc_device.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
