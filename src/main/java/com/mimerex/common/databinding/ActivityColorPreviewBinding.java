/*
 * Holds typed references to the views of the color-preview layout. inflate builds the view tree
 * and hands it to bind. bind looks up each of twelve child views by id and throws as soon as one
 * is absent. getRoot returns the ConstraintLayout at the top of the layout.
 */
package com.mimerex.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.R;

/**
 * Binding class for the {@code R.layout.activity_color_preview} layout.
 */
public final class ActivityColorPreviewBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBitmap;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ImageView ivRetry;

  @NonNull
  public final ImageView ivReturn;

  @NonNull
  public final ImageView ivTake;

  @NonNull
  public final ImageView ivZoom;

  /**
   * The CameraX camera preview surface.
   */
  @NonNull
  public final PreviewView preview;

  @NonNull
  public final TextView tvCh;

  @NonNull
  public final TextView tvHue;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSat;

  /**
   * Typed as a plain View, so whatever view carries id v_color binds here.
   */
  @NonNull
  public final View vColor;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivityColorPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBitmap, @NonNull ImageView ivDone, @NonNull ImageView ivRetry, @NonNull ImageView ivReturn, @NonNull ImageView ivTake, @NonNull ImageView ivZoom, @NonNull PreviewView preview, @NonNull TextView tvCh, @NonNull TextView tvHue, @NonNull TextView tvName, @NonNull TextView tvSat, @NonNull View vColor) {
    this.rootView = rootView;
    this.ivBitmap = ivBitmap;
    this.ivDone = ivDone;
    this.ivRetry = ivRetry;
    this.ivReturn = ivReturn;
    this.ivTake = ivTake;
    this.ivZoom = ivZoom;
    this.preview = preview;
    this.tvCh = tvCh;
    this.tvHue = tvHue;
    this.tvName = tvName;
    this.tvSat = tvSat;
    this.vColor = vColor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // BaseViewBAty reaches this overload by reflection as inflate(LayoutInflater); the root gets
    // no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and then adds root by hand, so the returned root is the layout's
    // own root even when attached; attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_color_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityColorPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Each missing view breaks out of this labelled block with id left at that view's id, so the
    // code after the block can name it in the error.
    missingId: {
      id = R.id.iv_bitmap;
      ImageView ivBitmap = ViewBindings.findChildViewById(rootView, id);
      if (ivBitmap == null) {
        break missingId;
      }

      id = R.id.iv_done;
      ImageView ivDone = ViewBindings.findChildViewById(rootView, id);
      if (ivDone == null) {
        break missingId;
      }

      id = R.id.iv_retry;
      ImageView ivRetry = ViewBindings.findChildViewById(rootView, id);
      if (ivRetry == null) {
        break missingId;
      }

      id = R.id.iv_return;
      ImageView ivReturn = ViewBindings.findChildViewById(rootView, id);
      if (ivReturn == null) {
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

      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.tv_ch;
      TextView tvCh = ViewBindings.findChildViewById(rootView, id);
      if (tvCh == null) {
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

      // The cast requires the layout's root to be a ConstraintLayout; any other root throws
      // ClassCastException.
      return new ActivityColorPreviewBinding((ConstraintLayout) rootView, ivBitmap, ivDone, ivRetry, ivReturn, ivTake, ivZoom, preview, tvCh, tvHue, tvName, tvSat, vColor);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
