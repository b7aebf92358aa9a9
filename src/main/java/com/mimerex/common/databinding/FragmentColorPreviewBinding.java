/*
 * Wraps the view tree of the fragment_color_preview layout so callers reach its camera
 * PreviewView, capture ImageView and four TextViews through typed final fields instead of repeated
 * lookups. Callers either inflate the layout, optionally adding it to a parent, or pass an
 * existing root to bind. bind resolves every required child once and then builds the object. Any
 * absent child makes bind throw, so a constructed instance always holds non-null references for
 * all six views.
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
 * FragmentColorPreviewBinding.java
 *
 * Binding class for the {@code R.layout.fragment_color_preview} layout.
 */
public final class FragmentColorPreviewBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts the given view to ConstraintLayout, so a root of another type
   * fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivTake;

  @NonNull
  public final PreviewView preview;

  @NonNull
  public final TextView tvHue;

  @NonNull
  public final TextView tvHueTitle;

  @NonNull
  public final TextView tvSat;

  @NonNull
  public final TextView tvSatTitle;

  private FragmentColorPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivTake,
      @NonNull PreviewView preview, @NonNull TextView tvHue, @NonNull TextView tvHueTitle,
      @NonNull TextView tvSat, @NonNull TextView tvSatTitle) {
    this.rootView = rootView;
    this.ivTake = ivTake;
    this.preview = preview;
    this.tvHue = tvHue;
    this.tvHueTitle = tvHueTitle;
    this.tvSat = tvSat;
    this.tvSatTitle = tvSatTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentColorPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentColorPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params from parent, and
    // adding the view is left to the next step. When attachToParent is true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_color_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentColorPreviewBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last ID tried, so leaving this block points it at the first missing view in
    // lookup order, and the message below names that view.
    missingId: {
      id = R.id.iv_take;
      ImageView ivTake = ViewBindings.findChildViewById(rootView, id);
      if (ivTake == null) {
        break missingId;
      }

      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.tv_hue;
      TextView tvHue = ViewBindings.findChildViewById(rootView, id);
      if (tvHue == null) {
        break missingId;
      }

      id = R.id.tv_hue_title;
      TextView tvHueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHueTitle == null) {
        break missingId;
      }

      id = R.id.tv_sat;
      TextView tvSat = ViewBindings.findChildViewById(rootView, id);
      if (tvSat == null) {
        break missingId;
      }

      id = R.id.tv_sat_title;
      TextView tvSatTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSatTitle == null) {
        break missingId;
      }

      return new FragmentColorPreviewBinding((ConstraintLayout) rootView, ivTake, preview, tvHue,
          tvHueTitle, tvSat, tvSatTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
