/*
 * Binds the views of the fragment_control layout to typed final fields, so callers reach each
 * control without repeated lookups. The inflate methods expand the layout and pass its root to
 * bind, and bind looks up every required child by ID in a fixed order. If any child is absent,
 * bind throws a NullPointerException naming the missing resource, so a caller receives either a
 * binding with every field set or no binding at all.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.NanRecyclerView;
import com.mimerex.index.R;

/**
 * Instances come only from bind, because the constructor is private, and every view field is final
 * and non-null once construction finishes.
 */
public final class FragmentControlBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it with the narrower ConstraintLayout
   * type instead of a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clControl;

  @NonNull
  public final ConstraintLayout clFlm;

  @NonNull
  public final ConstraintLayout clPreview;

  @NonNull
  public final ImageView ivBitmap;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivFade;

  @NonNull
  public final ImageView ivFan;

  @NonNull
  public final ImageView ivFlm;

  @NonNull
  public final ImageView ivLink;

  @NonNull
  public final ImageView ivRestart;

  @NonNull
  public final ImageView ivRetry;

  @NonNull
  public final ImageView ivSelector;

  @NonNull
  public final ImageView ivTake;

  @NonNull
  public final ImageView ivZoom;

  @NonNull
  public final View line;

  @NonNull
  public final PreviewView preview;

  /**
   * Declared as NanRecyclerView, so the view with ID rv must be that class or a subclass;
   * otherwise the assignment in bind fails with a ClassCastException rather than the missing-ID
   * error.
   */
  @NonNull
  public final NanRecyclerView rv;

  @NonNull
  public final RecyclerView rvSlm;

  @NonNull
  public final View rvSlmBg;

  @NonNull
  public final TextView tvFade;

  @NonNull
  public final TextView tvFlm;

  @NonNull
  public final TextView tvHue;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSat;

  @NonNull
  public final View vColor;

  @NonNull
  public final View vFlm;

  /**
   * Only stores the references it is given; the parameter order must match the argument order of
   * the call in bind, since many neighbouring parameters share a type and a swap would still
   * compile.
   */
  private FragmentControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clControl, @NonNull ConstraintLayout clFlm,
      @NonNull ConstraintLayout clPreview, @NonNull ImageView ivBitmap, @NonNull ImageView ivClose,
      @NonNull ImageView ivDone, @NonNull ImageView ivFade, @NonNull ImageView ivFan,
      @NonNull ImageView ivFlm, @NonNull ImageView ivLink, @NonNull ImageView ivRestart,
      @NonNull ImageView ivRetry, @NonNull ImageView ivSelector, @NonNull ImageView ivTake,
      @NonNull ImageView ivZoom, @NonNull View line, @NonNull PreviewView preview,
      @NonNull NanRecyclerView rv, @NonNull RecyclerView rvSlm, @NonNull View rvSlmBg,
      @NonNull TextView tvFade, @NonNull TextView tvFlm, @NonNull TextView tvHue,
      @NonNull TextView tvName, @NonNull TextView tvSat, @NonNull View vColor, @NonNull View vFlm) {
    this.rootView = rootView;
    this.clControl = clControl;
    this.clFlm = clFlm;
    this.clPreview = clPreview;
    this.ivBitmap = ivBitmap;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.ivFade = ivFade;
    this.ivFan = ivFan;
    this.ivFlm = ivFlm;
    this.ivLink = ivLink;
    this.ivRestart = ivRestart;
    this.ivRetry = ivRetry;
    this.ivSelector = ivSelector;
    this.ivTake = ivTake;
    this.ivZoom = ivZoom;
    this.line = line;
    this.preview = preview;
    this.rv = rv;
    this.rvSlm = rvSlm;
    this.rvSlmBg = rvSlmBg;
    this.tvFade = tvFade;
    this.tvFlm = tvFlm;
    this.tvHue = tvHue;
    this.tvName = tvName;
    this.tvSat = tvSat;
    this.vColor = vColor;
    this.vFlm = vFlm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the returned root has no parent and must be added to a
   * container by the caller.
   */
  @NonNull
  public static FragmentControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, because inflating with attach true returns the
    // parent rather than the layout root, and bind needs the root; attaching is done by hand on
    // the next lines instead.
    View root = inflater.inflate(R.layout.fragment_control, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentControlBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so that after a break the error path knows which
    // view was missing.
    int id;
    // Any break leaves this labeled block and falls through to the throw below; the only return is
    // at the end of the block, after all 27 lookups succeed.
    missingId: {
      // Lookups run in this fixed order and stop at the first failure, so if both iv_done and
      // tv_sat are absent, only iv_done is reported.
      id = R.id.cl_control;
      ConstraintLayout clControl = ViewBindings.findChildViewById(rootView, id);
      if (clControl == null) {
        break missingId;
      }

      id = R.id.cl_flm;
      ConstraintLayout clFlm = ViewBindings.findChildViewById(rootView, id);
      if (clFlm == null) {
        break missingId;
      }

      id = R.id.cl_preview;
      ConstraintLayout clPreview = ViewBindings.findChildViewById(rootView, id);
      if (clPreview == null) {
        break missingId;
      }

      id = R.id.iv_bitmap;
      ImageView ivBitmap = ViewBindings.findChildViewById(rootView, id);
      if (ivBitmap == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_done;
      ImageView ivDone = ViewBindings.findChildViewById(rootView, id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.iv_fade;
      ImageView ivFade = ViewBindings.findChildViewById(rootView, id);
      if (ivFade == null) {
        break missingId;
      }

      id = R.id.iv_fan;
      ImageView ivFan = ViewBindings.findChildViewById(rootView, id);
      if (ivFan == null) {
        break missingId;
      }

      id = R.id.iv_flm;
      ImageView ivFlm = ViewBindings.findChildViewById(rootView, id);
      if (ivFlm == null) {
        break missingId;
      }

      id = R.id.iv_link;
      ImageView ivLink = ViewBindings.findChildViewById(rootView, id);
      if (ivLink == null) {
        break missingId;
      }

      id = R.id.iv_restart;
      ImageView ivRestart = ViewBindings.findChildViewById(rootView, id);
      if (ivRestart == null) {
        break missingId;
      }

      id = R.id.iv_retry;
      ImageView ivRetry = ViewBindings.findChildViewById(rootView, id);
      if (ivRetry == null) {
        break missingId;
      }

      id = R.id.iv_selector;
      ImageView ivSelector = ViewBindings.findChildViewById(rootView, id);
      if (ivSelector == null) {
        break missingId;
      }

      id = R.id.iv_take;
      ImageView ivTake = ViewBindings.findChildViewById(rootView, id);
      if (ivTake == null) {
        break missingId;
      }

      id = R.id.iv_zoom;
      ImageView ivZoom = ViewBindings.findChildViewById(rootView, id);
      if (ivZoom == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      // The lookup casts to the declared type without checking it, so a view of the wrong class
      // surfaces as a ClassCastException here rather than as a null.
      id = R.id.rv;
      NanRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.rv_slm;
      RecyclerView rvSlm = ViewBindings.findChildViewById(rootView, id);
      if (rvSlm == null) {
        break missingId;
      }

      id = R.id.rv_slm_bg;
      View rvSlmBg = ViewBindings.findChildViewById(rootView, id);
      if (rvSlmBg == null) {
        break missingId;
      }

      id = R.id.tv_fade;
      TextView tvFade = ViewBindings.findChildViewById(rootView, id);
      if (tvFade == null) {
        break missingId;
      }

      id = R.id.tv_flm;
      TextView tvFlm = ViewBindings.findChildViewById(rootView, id);
      if (tvFlm == null) {
        break missingId;
      }

      id = R.id.tv_hue;
      TextView tvHue = ViewBindings.findChildViewById(rootView, id);
      if (tvHue == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_sat;
      TextView tvSat = ViewBindings.findChildViewById(rootView, id);
      if (tvSat == null) {
        break missingId;
      }

      id = R.id.v_color;
      View vColor = ViewBindings.findChildViewById(rootView, id);
      if (vColor == null) {
        break missingId;
      }

      id = R.id.v_flm;
      View vFlm = ViewBindings.findChildViewById(rootView, id);
      if (vFlm == null) {
        break missingId;
      }

      // The root itself is not looked up by ID; it is cast to ConstraintLayout, so a layout whose
      // root is another view type fails here with a ClassCastException.
      return new FragmentControlBinding((ConstraintLayout) rootView, clControl, clFlm, clPreview,
          ivBitmap, ivClose, ivDone, ivFade, ivFan, ivFlm, ivLink, ivRestart, ivRetry, ivSelector,
          ivTake, ivZoom, line, preview, rv, rvSlm, rvSlmBg, tvFade, tvFlm, tvHue, tvName, tvSat,
          vColor, vFlm);
    }
    // Turns the numeric ID of the failed lookup into its resource name for the message; for
    // example, a missing tv_hue yields a message ending in the name of R.id.tv_hue rather than a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never see a partly filled binding and need no
    // null checks on its fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
