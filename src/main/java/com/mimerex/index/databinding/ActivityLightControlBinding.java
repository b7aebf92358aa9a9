/*
 * Binds the activity_light_control layout, whose root is a DrawerLayout, to eighteen typed public
 * references. inflate creates the tree, and bind looks up each required view by id in a fixed
 * order, stopping at the first one that is absent. The root doubles as the dl field, so the drawer
 * itself needs no lookup. Callers create the binding once, show getRoot(), and then use the public
 * final fields, which keep the same views for the life of the instance.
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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mimerex.common.widget.NanRecyclerView;
import com.mimerex.common.widget.SlideDrawerView;
import com.mimerex.index.R;

public final class ActivityLightControlBinding implements ViewBinding {
  /**
   * The root view, also exposed as dl; both fields hold the same DrawerLayout object because bind
   * passes the cast root twice.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button btnEnter;

  @NonNull
  public final ConstraintLayout clPreset;

  @NonNull
  public final DrawerLayout dl;

  @NonNull
  public final ImageView ivCollect;

  @NonNull
  public final ImageView ivFan;

  @NonNull
  public final ImageView ivNaviLeft;

  @NonNull
  public final ImageView ivNaviRight;

  @NonNull
  public final ImageView ivRedo;

  @NonNull
  public final ImageView ivUndo;

  @NonNull
  public final NanRecyclerView rv;

  @NonNull
  public final SlideDrawerView sdl;

  @NonNull
  public final TabLayout tb;

  @NonNull
  public final TextView tvFan;

  @NonNull
  public final TextView tvFlm;

  @NonNull
  public final TextView tvNaviCh;

  @NonNull
  public final TextView tvNaviTitle;

  @NonNull
  public final TextView tvNaviType;

  @NonNull
  public final ViewPager vpPreset;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument reaches it as
   * null.
   */
  private ActivityLightControlBinding(@NonNull DrawerLayout rootView, @NonNull Button btnEnter,
      @NonNull ConstraintLayout clPreset, @NonNull DrawerLayout dl, @NonNull ImageView ivCollect,
      @NonNull ImageView ivFan, @NonNull ImageView ivNaviLeft, @NonNull ImageView ivNaviRight,
      @NonNull ImageView ivRedo, @NonNull ImageView ivUndo, @NonNull NanRecyclerView rv,
      @NonNull SlideDrawerView sdl, @NonNull TabLayout tb, @NonNull TextView tvFan,
      @NonNull TextView tvFlm, @NonNull TextView tvNaviCh, @NonNull TextView tvNaviTitle,
      @NonNull TextView tvNaviType, @NonNull ViewPager vpPreset) {
    this.rootView = rootView;
    this.btnEnter = btnEnter;
    this.clPreset = clPreset;
    this.dl = dl;
    this.ivCollect = ivCollect;
    this.ivFan = ivFan;
    this.ivNaviLeft = ivNaviLeft;
    this.ivNaviRight = ivNaviRight;
    this.ivRedo = ivRedo;
    this.ivUndo = ivUndo;
    this.rv = rv;
    this.sdl = sdl;
    this.tb = tb;
    this.tvFan = tvFan;
    this.tvFlm = tvFlm;
    this.tvNaviCh = tvNaviCh;
    this.tvNaviTitle = tvNaviTitle;
    this.tvNaviType = tvNaviType;
    this.vpPreset = vpPreset;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLightControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent. The inflater always gets false, so the root only
   * borrows parent's layout params and is added by hand in the branch below.
   */
  @NonNull
  public static ActivityLightControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_light_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLightControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block turns each failed lookup into a jump to the shared error code after it.
    // id is reassigned before every lookup, so at the jump it names the view that was just tried.
    missingId: {
      id = R.id.btn_enter;
      Button btnEnter = ViewBindings.findChildViewById(rootView, id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.cl_preset;
      ConstraintLayout clPreset = ViewBindings.findChildViewById(rootView, id);
      if (clPreset == null) {
        break missingId;
      }

      // The root itself is the drawer, so it is cast rather than looked up. A root of any other
      // type throws ClassCastException here, after btn_enter and cl_preset were found but before
      // the remaining lookups run.
      DrawerLayout dl = (DrawerLayout) rootView;

      id = R.id.iv_collect;
      ImageView ivCollect = ViewBindings.findChildViewById(rootView, id);
      if (ivCollect == null) {
        break missingId;
      }

      id = R.id.iv_fan;
      ImageView ivFan = ViewBindings.findChildViewById(rootView, id);
      if (ivFan == null) {
        break missingId;
      }

      id = R.id.iv_navi_left;
      ImageView ivNaviLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivNaviLeft == null) {
        break missingId;
      }

      id = R.id.iv_navi_right;
      ImageView ivNaviRight = ViewBindings.findChildViewById(rootView, id);
      if (ivNaviRight == null) {
        break missingId;
      }

      id = R.id.iv_redo;
      ImageView ivRedo = ViewBindings.findChildViewById(rootView, id);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.iv_undo;
      ImageView ivUndo = ViewBindings.findChildViewById(rootView, id);
      if (ivUndo == null) {
        break missingId;
      }

      id = R.id.rv;
      // The field type is NanRecyclerView, so the view with id rv must be of that class. A view of
      // another class under that id fails with ClassCastException at this assignment rather than
      // with the missing-view message.
      NanRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.sdl;
      SlideDrawerView sdl = ViewBindings.findChildViewById(rootView, id);
      if (sdl == null) {
        break missingId;
      }

      id = R.id.tb;
      TabLayout tb = ViewBindings.findChildViewById(rootView, id);
      if (tb == null) {
        break missingId;
      }

      id = R.id.tv_fan;
      TextView tvFan = ViewBindings.findChildViewById(rootView, id);
      if (tvFan == null) {
        break missingId;
      }

      id = R.id.tv_flm;
      TextView tvFlm = ViewBindings.findChildViewById(rootView, id);
      if (tvFlm == null) {
        break missingId;
      }

      id = R.id.tv_navi_ch;
      TextView tvNaviCh = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviCh == null) {
        break missingId;
      }

      id = R.id.tv_navi_title;
      TextView tvNaviTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviTitle == null) {
        break missingId;
      }

      id = R.id.tv_navi_type;
      TextView tvNaviType = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviType == null) {
        break missingId;
      }

      id = R.id.vp_preset;
      ViewPager vpPreset = ViewBindings.findChildViewById(rootView, id);
      if (vpPreset == null) {
        break missingId;
      }

      return new ActivityLightControlBinding((DrawerLayout) rootView, btnEnter, clPreset, dl,
          ivCollect, ivFan, ivNaviLeft, ivNaviRight, ivRedo, ivUndo, rv, sdl, tb, tvFan, tvFlm,
          tvNaviCh, tvNaviTitle, tvNaviType, vpPreset);
    }
    // Example: if the layout lacks iv_fan, id still holds R.id.iv_fan, and the message ends with
    // its resource name in package:id/iv_fan form. The lookups after iv_fan are never attempted.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
