/*
 * Binds R.layout.item_scene_manger, exposing its ConstraintLayout root, one ImageView and nine
 * TextViews as final fields. Both inflate overloads inflate the layout and pass the root to bind;
 * bind can also be called on a tree the caller already inflated. bind resolves the ten children in
 * declaration order and calls the private constructor only when all were found. If any is absent
 * it throws a NullPointerException naming the first missing id, so a returned binding never holds
 * a null field.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.index.R;

public final class ItemSceneMangerBinding implements ViewBinding {
  /**
   * Returned by getRoot and cast in bind, so the layout's top view has to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  /**
   * The TextView fields are plain references into the tree; text written through them changes that
   * tree directly.
   */
  @NonNull
  public final TextView tvCreate;

  @NonNull
  public final TextView tvCreateTitle;

  @NonNull
  public final TextView tvGroupTip;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvNumTitle;

  @NonNull
  public final TextView tvRemark;

  @NonNull
  public final TextView tvSceneName;

  @NonNull
  public final TextView tvUpdate;

  @NonNull
  public final TextView tvUpdateTitle;

  /**
   * Private, so every instance comes from bind with all ten children already checked.
   */
  private ItemSceneMangerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCheck,
      @NonNull TextView tvCreate, @NonNull TextView tvCreateTitle, @NonNull TextView tvGroupTip,
      @NonNull TextView tvNum, @NonNull TextView tvNumTitle, @NonNull TextView tvRemark,
      @NonNull TextView tvSceneName, @NonNull TextView tvUpdate,
      @NonNull TextView tvUpdateTitle) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.tvCreate = tvCreate;
    this.tvCreateTitle = tvCreateTitle;
    this.tvGroupTip = tvGroupTip;
    this.tvNum = tvNum;
    this.tvNumTitle = tvNumTitle;
    this.tvRemark = tvRemark;
    this.tvSceneName = tvSceneName;
    this.tvUpdate = tvUpdate;
    this.tvUpdateTitle = tvUpdateTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSceneMangerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach; the root is returned detached and its XML layout_ attributes
    // are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSceneMangerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the return value is the item root; attaching to the parent is
    // a separate step, because inflate with attach set to true would return the parent instead.
    View root = inflater.inflate(R.layout.item_scene_manger, parent, false);
    if (attachToParent) {
      // Taken only for a true attachToParent, which requires a non-null parent or this throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSceneMangerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks here with id still holding its value. For example, if the first six
    // views are found but tv_remark is not, the message names tv_remark and the three lookups
    // after it never run.
    missingId: {
      id = R.id.iv_check;
      // The generic lookup is cast to ImageView on this assignment, so a view with this id of
      // another class throws ClassCastException instead of reaching the null check.
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.tv_create;
      TextView tvCreate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreate == null) {
        break missingId;
      }

      id = R.id.tv_create_title;
      TextView tvCreateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCreateTitle == null) {
        break missingId;
      }

      id = R.id.tv_group_tip;
      TextView tvGroupTip = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupTip == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tv_num_title;
      TextView tvNumTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNumTitle == null) {
        break missingId;
      }

      id = R.id.tv_remark;
      TextView tvRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvRemark == null) {
        break missingId;
      }

      id = R.id.tv_scene_name;
      TextView tvSceneName = ViewBindings.findChildViewById(rootView, id);
      if (tvSceneName == null) {
        break missingId;
      }

      id = R.id.tv_update;
      TextView tvUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdate == null) {
        break missingId;
      }

      id = R.id.tv_update_title;
      TextView tvUpdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the root cast throws ClassCastException if
      // the top view is not a ConstraintLayout.
      return new ItemSceneMangerBinding((ConstraintLayout) rootView, ivCheck, tvCreate,
          tvCreateTitle, tvGroupTip, tvNum, tvNumTitle, tvRemark, tvSceneName, tvUpdate,
          tvUpdateTitle);
    }
    // getResourceName yields the package:type/entry text of the failing id, and throws
    // Resources.NotFoundException for an id these resources cannot resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
