/*
 * Binds the preset hub's two entry containers and its navigation bar into one object. inflate
 * creates the layout and routes its root through bind, so both paths apply the same checks. bind
 * either returns a binding with every field found or throws.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mimerex.common.widget.NaviView;
import com.mimerex.index.R;

/**
 * Views of the preset hub: the scene-preset and fixture-preset entries.
 */
public final class ActivityPresetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDevicePreset;

  @NonNull
  public final ConstraintLayout clScenePreset;

  @NonNull
  public final NaviView navi;

  private ActivityPresetBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout clDevicePreset, @NonNull ConstraintLayout clScenePreset, @NonNull NaviView navi) {
    this.rootView = rootView;
    this.clDevicePreset = clDevicePreset;
    this.clScenePreset = clScenePreset;
    this.navi = navi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPresetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPresetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the layout root itself comes back, not the parent. When
    // attachToParent is true, the root is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_preset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the first required view that is missing. */
  @NonNull
  public static ActivityPresetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups go cl_device_preset, cl_scene_preset, navi; the first one that returns null stops
      // the block, with id still naming it.
      id = R.id.cl_device_preset;
      ConstraintLayout clDevicePreset = ViewBindings.findChildViewById(rootView, id);
      if (clDevicePreset == null) {
        break missingId;
      }

      id = R.id.cl_scene_preset;
      ConstraintLayout clScenePreset = ViewBindings.findChildViewById(rootView, id);
      if (clScenePreset == null) {
        break missingId;
      }

      id = R.id.navi;
      NaviView navi = ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }

      // Reached only when all three lookups found a view; the root must be a ConstraintLayout for
      // the cast.
      return new ActivityPresetBinding((ConstraintLayout) rootView, clDevicePreset, clScenePreset, navi);
    }
    // The message carries the full resource name rather than the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
