/*
 * Binds the view_dialog_ensure layout: six TextViews and a plain View v1 found under a
 * ConstraintLayout root. inflate builds the layout and passes its root to bind. bind resolves each
 * child once, in field order, and either returns a fully populated instance or throws naming the
 * first absent ID. Callers then reach the views through the final fields without further lookups.
 */
package com.mimerex.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.R;

/**
 * ViewDialogEnsureBinding.java
 *
 * Binding class for the {@code R.layout.view_dialog_ensure} layout.
 */
public final class ViewDialogEnsureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvSceondcontent;

  @NonNull
  public final TextView tvSubcontent;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed only as View, so bind needs no narrower type for it and any view class with that ID
   * satisfies the lookup.
   */
  @NonNull
  public final View v1;

  private ViewDialogEnsureBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvCancel,
      @NonNull TextView tvConfirm, @NonNull TextView tvContent, @NonNull TextView tvSceondcontent,
      @NonNull TextView tvSubcontent, @NonNull TextView tvTitle, @NonNull View v1) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvContent = tvContent;
    this.tvSceondcontent = tvSceondcontent;
    this.tvSubcontent = tvSubcontent;
    this.tvTitle = tvTitle;
    this.v1 = v1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogEnsureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogEnsureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when it is non-null. The root is added only if attachToParent
    // is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.view_dialog_ensure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogEnsureBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID before searching, so on a break the message names that view. For
    // example, with tv_content absent, tvCancel and tvConfirm are found, id becomes
    // R.id.tv_content, and the lookups after it are skipped.
    missingId: {
      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_sceondcontent;
      TextView tvSceondcontent = ViewBindings.findChildViewById(rootView, id);
      if (tvSceondcontent == null) {
        break missingId;
      }

      id = R.id.tv_subcontent;
      TextView tvSubcontent = ViewBindings.findChildViewById(rootView, id);
      if (tvSubcontent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v1;
      View v1 = ViewBindings.findChildViewById(rootView, id);
      if (v1 == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed. The root cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ViewDialogEnsureBinding((ConstraintLayout) rootView, tvCancel, tvConfirm,
          tvContent, tvSceondcontent, tvSubcontent, tvTitle, v1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
