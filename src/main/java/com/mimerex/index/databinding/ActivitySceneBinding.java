/*
 * Turns the activity_scene layout into typed fields. Both inflate overloads inflate the layout
 * without attaching it, add it to the parent by hand only when asked, and pass the root to bind.
 * bind looks up each required child by id and builds the binding only once every one is found. The
 * root must be a DrawerLayout, and that same object is returned by getRoot and stored in dl. A
 * missing child ends the lookups and is reported as a NullPointerException naming that id's
 * resource.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.NaviView;
import com.mimerex.common.widget.SlideDrawerView;
import com.mimerex.index.R;

/** Holds the views of activity_scene: the scene grid with its empty view, and the side drawer. */
public final class ActivitySceneBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ConstraintLayout clPermission;

  @NonNull
  public final DrawerLayout dl;

  @NonNull
  public final Group gEmpty;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final SlideDrawerView sdl;

  @NonNull
  public final TextView tvCreate;

  private ActivitySceneBinding(@NonNull DrawerLayout rootView, @NonNull ConstraintLayout clPermission,
      @NonNull DrawerLayout dl, @NonNull Group gEmpty, @NonNull NaviView navi,
      @NonNull RecyclerView rv, @NonNull SlideDrawerView sdl, @NonNull TextView tvCreate) {
    this.rootView = rootView;
    this.clPermission = clPermission;
    this.dl = dl;
    this.gEmpty = gEmpty;
    this.navi = navi;
    this.rv = rv;
    this.sdl = sdl;
    this.tvCreate = tvCreate;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySceneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the XML are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySceneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so a non-null parent only supplies layout parameters. Attaching
    // happens on the next line, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_scene, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySceneBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still holds the id of the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.cl_permission;
      ConstraintLayout clPermission = ViewBindings.findChildViewById(rootView, id);
      if (clPermission == null) {
        break missingId;
      }

      // The drawer is the root itself rather than a child, so it is cast instead of looked up. A
      // root of another type throws ClassCastException here.
      DrawerLayout dl = (DrawerLayout) rootView;

      id = R.id.g_empty;
      Group gEmpty = ViewBindings.findChildViewById(rootView, id);
      if (gEmpty == null) {
        break missingId;
      }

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

      id = R.id.tv_create;
      TextView tvCreate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreate == null) {
        break missingId;
      }

      return new ActivitySceneBinding((DrawerLayout) rootView, clPermission, dl, gEmpty, navi, rv,
          sdl, tvCreate);
    }
    // getResourceName turns the int id into its package:type/entry name. For example, a missing
    // g_empty is reported by a name ending in id/g_empty rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
