/*
 * Binds the preset-edit layout to typed fields, including a custom mode tab view and a custom
 * recycler view. inflate builds the tree and passes its root to bind. bind looks up thirteen
 * descendants by id in a fixed order and stops at the first one it cannot find. Unlike the device
 * screen, dl here is found by lookup as a child of the root, so it is a separate view from
 * rootView.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.NanRecyclerView;
import com.mimerex.index.R;
import com.mimerex.index.widget.ModeTabView;

public final class ActivityDevicePresetEditBinding implements ViewBinding {
  /**
   * Set from bind's argument after a ConstraintLayout cast. It is distinct from dl, which comes
   * from a child lookup.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout dl;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView ivFlm;

  @NonNull
  public final ImageView ivNaviLeft;

  @NonNull
  public final ImageView ivSlm;

  @NonNull
  public final ModeTabView mtv;

  @NonNull
  public final NanRecyclerView rv;

  @NonNull
  public final TextView tvFlm;

  @NonNull
  public final TextView tvNaviRight;

  @NonNull
  public final TextView tvNaviTitle;

  @NonNull
  public final TextView tvSlm;

  @NonNull
  public final View vFlm;

  @NonNull
  public final View vSlm;

  private ActivityDevicePresetEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dl, @NonNull Guideline guideline, @NonNull ImageView ivFlm,
      @NonNull ImageView ivNaviLeft, @NonNull ImageView ivSlm, @NonNull ModeTabView mtv,
      @NonNull NanRecyclerView rv, @NonNull TextView tvFlm, @NonNull TextView tvNaviRight,
      @NonNull TextView tvNaviTitle, @NonNull TextView tvSlm, @NonNull View vFlm,
      @NonNull View vSlm) {
    this.rootView = rootView;
    this.dl = dl;
    this.guideline = guideline;
    this.ivFlm = ivFlm;
    this.ivNaviLeft = ivNaviLeft;
    this.ivSlm = ivSlm;
    this.mtv = mtv;
    this.rv = rv;
    this.tvFlm = tvFlm;
    this.tvNaviRight = tvNaviRight;
    this.tvNaviTitle = tvNaviTitle;
    this.tvSlm = tvSlm;
    this.vFlm = vFlm;
    this.vSlm = vSlm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDevicePresetEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDevicePresetEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the layout root even when a parent is given.
    // The parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_device_preset_edit, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDevicePresetEditBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code with id still set
    // to the failing resource. For example, a layout that lacks only v_slm passes twelve checks
    // and then reports v_slm.
    missingId: {
      id = R.id.dl;
      // The lookup searches the root's children and their descendants, so the view with id dl must
      // sit inside the root rather than be the root.
      ConstraintLayout dl = ViewBindings.findChildViewById(rootView, id);
      if (dl == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.iv_flm;
      ImageView ivFlm = ViewBindings.findChildViewById(rootView, id);
      if (ivFlm == null) {
        break missingId;
      }

      id = R.id.iv_navi_left;
      ImageView ivNaviLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivNaviLeft == null) {
        break missingId;
      }

      id = R.id.iv_slm;
      ImageView ivSlm = ViewBindings.findChildViewById(rootView, id);
      if (ivSlm == null) {
        break missingId;
      }

      id = R.id.mtv;
      ModeTabView mtv = ViewBindings.findChildViewById(rootView, id);
      if (mtv == null) {
        break missingId;
      }

      id = R.id.rv;
      // The lookup's result is cast to NanRecyclerView at this assignment. A plain RecyclerView
      // under this id would throw ClassCastException.
      NanRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_flm;
      TextView tvFlm = ViewBindings.findChildViewById(rootView, id);
      if (tvFlm == null) {
        break missingId;
      }

      id = R.id.tv_navi_right;
      TextView tvNaviRight = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviRight == null) {
        break missingId;
      }

      id = R.id.tv_navi_title;
      TextView tvNaviTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviTitle == null) {
        break missingId;
      }

      id = R.id.tv_slm;
      TextView tvSlm = ViewBindings.findChildViewById(rootView, id);
      if (tvSlm == null) {
        break missingId;
      }

      id = R.id.v_flm;
      View vFlm = ViewBindings.findChildViewById(rootView, id);
      if (vFlm == null) {
        break missingId;
      }

      id = R.id.v_slm;
      View vSlm = ViewBindings.findChildViewById(rootView, id);
      if (vSlm == null) {
        break missingId;
      }

      // All thirteen references are non-null here, matching the @NonNull fields.
      return new ActivityDevicePresetEditBinding((ConstraintLayout) rootView, dl, guideline, ivFlm,
          ivNaviLeft, ivSlm, mtv, rv, tvFlm, tvNaviRight, tvNaviTitle, tvSlm, vFlm, vSlm);
    }
    // The resource name gives the message the full id of the view that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
