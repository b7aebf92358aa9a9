/*
 * Binds three required views of a layout into one object. inflate builds the layout and passes its
 * root to bind. bind finds btn_scan, navi and tv_tip by id in that order, then either returns a
 * binding holding all three or throws.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.NaviView;
import com.mimerex.index.R;

/**
 * Holds the views of activity_nfc_config (NfcConfigAty). Every public field is non-null once bind returns.
 */
public final class ActivityNfcConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final TextView tvTip;

  private ActivityNfcConfigBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnScan, @NonNull NaviView navi, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.btnScan = btnScan;
    this.navi = navi;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNfcConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNfcConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the returned view is the layout root itself. When attachToParent
    // is true, the root is added afterwards, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_nfc_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNfcConfigBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is stored before its lookup, so after a break the id of the missing view is at
      // hand for the message.
      id = R.id.btn_scan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.navi;
      NaviView navi = ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast.
      return new ActivityNfcConfigBinding((ConstraintLayout) rootView, btnScan, navi, tvTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Resolves the id to its full resource name (package, type and entry), so the message names
    // the view rather than a raw integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
