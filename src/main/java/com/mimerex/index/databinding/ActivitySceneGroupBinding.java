/*
 * Turns the activity_scene_group layout into typed fields through the same inflate-then-bind path.
 * inflate never attaches during inflation and adds the root to the parent only on request. bind
 * then resolves navi, rv, sdl and tv_empty in that order. The root has to be a DrawerLayout and
 * doubles as dl. The first child not found stops binding and is raised as a NullPointerException
 * with its resource name.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mimerex.common.widget.NaviView;
import com.mimerex.common.widget.SlideDrawerView;
import com.mimerex.index.R;

/** Holds the views of activity_scene_group: the group's scenes and its menu drawer. */
public final class ActivitySceneGroupBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout dl;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final SlideDrawerView sdl;

  @NonNull
  public final TextView tvEmpty;

  private ActivitySceneGroupBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout dl, @NonNull NaviView navi, @NonNull RecyclerView rv, @NonNull SlideDrawerView sdl, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.dl = dl;
    this.navi = navi;
    this.rv = rv;
    this.sdl = sdl;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySceneGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent, so no layout parameters come from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySceneGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scene_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySceneGroupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast first and with no id set: the drawer is the root, so it cannot be missing. It can
      // only be of the wrong type, which throws ClassCastException.
      DrawerLayout dl = (DrawerLayout) rootView;

      id = R.id.navi;
      NaviView navi = ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.sdl;
      SlideDrawerView sdl = ViewBindings.findChildViewById(rootView, id);
      if (sdl == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; rootView and dl are the same object.
      return new ActivitySceneGroupBinding((DrawerLayout) rootView, dl, navi, rv, sdl, tvEmpty);
    }
    // id still holds the lookup that failed, e.g. R.id.sdl when navi and rv were found but sdl was
    // not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
