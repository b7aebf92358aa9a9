/*
 * Binds the device screen's views to typed fields. inflate passes the inflated root to bind, which
 * fills fourteen view fields. Thirteen of them come from descendant lookups in a fixed order. The
 * dl field is the root object itself, so dl and rootView always refer to the same view. If any
 * lookup returns null, bind stops and throws a NullPointerException built from the resource name
 * of the id it was checking.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.index.R;

public final class ActivityDeviceBinding implements ViewBinding {
  /**
   * Shares its object with the public dl field. Both are set from the same rootView argument in
   * bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clDevice;

  @NonNull
  public final ConstraintLayout dl;

  @NonNull
  public final FrameLayout fragment;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView ivCreate;

  @NonNull
  public final ImageView ivEmpty;

  @NonNull
  public final ImageView ivNaviMenu;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvCreate;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Declared as an ImageView, so the view with id tv_navi_exit must be an ImageView or bind throws
   * ClassCastException when it assigns the result.
   */
  @NonNull
  public final ImageView tvNaviExit;

  @NonNull
  public final TextView tvNaviTitle;

  @NonNull
  public final View vLine;

  @NonNull
  public final View verticalDivider;

  private ActivityDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clDevice, @NonNull ConstraintLayout dl,
      @NonNull FrameLayout fragment, @NonNull Guideline guideline, @NonNull ImageView ivCreate,
      @NonNull ImageView ivEmpty, @NonNull ImageView ivNaviMenu, @NonNull RecyclerView rv,
      @NonNull TextView tvCreate, @NonNull TextView tvEmpty, @NonNull ImageView tvNaviExit,
      @NonNull TextView tvNaviTitle, @NonNull View vLine, @NonNull View verticalDivider) {
    this.rootView = rootView;
    this.clDevice = clDevice;
    this.dl = dl;
    this.fragment = fragment;
    this.guideline = guideline;
    this.ivCreate = ivCreate;
    this.ivEmpty = ivEmpty;
    this.ivNaviMenu = ivNaviMenu;
    this.rv = rv;
    this.tvCreate = tvCreate;
    this.tvEmpty = tvEmpty;
    this.tvNaviExit = tvNaviExit;
    this.tvNaviTitle = tvNaviTitle;
    this.vLine = vLine;
    this.verticalDivider = verticalDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment. The caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false lets the parent shape the root's layout
    // params and still returns the layout root itself.
    View root = inflater.inflate(R.layout.activity_device, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, and the message after the block reads whatever value
    // it held at the break.
    missingId: {
      id = R.id.cl_device;
      ConstraintLayout clDevice = ViewBindings.findChildViewById(rootView, id);
      if (clDevice == null) {
        break missingId;
      }

      // The root layout itself is the "dl" view.
      ConstraintLayout dl = (ConstraintLayout) rootView;

      // dl is taken from the root without a lookup and cannot trigger a break, so after cl_device
      // the next point of failure is fragment.
      id = R.id.fragment;
      FrameLayout fragment = ViewBindings.findChildViewById(rootView, id);
      if (fragment == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.iv_create;
      ImageView ivCreate = ViewBindings.findChildViewById(rootView, id);
      if (ivCreate == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.iv_navi_menu;
      ImageView ivNaviMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivNaviMenu == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_create;
      TextView tvCreate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreate == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_navi_exit;
      ImageView tvNaviExit = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviExit == null) {
        break missingId;
      }

      id = R.id.tv_navi_title;
      TextView tvNaviTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNaviTitle == null) {
        break missingId;
      }

      id = R.id.v_line;
      View vLine = ViewBindings.findChildViewById(rootView, id);
      if (vLine == null) {
        break missingId;
      }

      id = R.id.verticalDivider;
      View verticalDivider = ViewBindings.findChildViewById(rootView, id);
      if (verticalDivider == null) {
        break missingId;
      }

      // rootView is passed twice, once as the private root and once as dl.
      return new ActivityDeviceBinding((ConstraintLayout) rootView, clDevice, dl, fragment,
          guideline, ivCreate, ivEmpty, ivNaviMenu, rv, tvCreate, tvEmpty, tvNaviExit, tvNaviTitle,
          vLine, verticalDivider);
    }
    // getResourceName resolves the last assigned id, for example the resource for v_line when only
    // v_line and verticalDivider were absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
