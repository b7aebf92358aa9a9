/*
 * Binds the item_onboarding layout: three image views and a spacer view, held as typed final
 * fields. inflate builds the layout from its resource and hands the root to bind. bind checks each
 * child in a fixed order and constructs the binding only if all four exist. Otherwise it throws a
 * NullPointerException carrying the missing id's resource name.
 */
package com.mimerex.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.user.R;

public final class ItemOnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final ImageView ivStart;

  @NonNull
  public final ImageView ivTitle;

  /**
   * Typed as a plain View; bind does no cast on it, so any view class with this id satisfies the
   * binding.
   */
  @NonNull
  public final View viewCursorSpace;

  /**
   * Private; instances come only from bind, after all four lookups succeed.
   */
  private ItemOnboardingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImg,
      @NonNull ImageView ivStart, @NonNull ImageView ivTitle, @NonNull View viewCursorSpace) {
    this.rootView = rootView;
    this.ivImg = ivImg;
    this.ivStart = ivStart;
    this.ivTitle = ivTitle;
    this.viewCursorSpace = viewCursorSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates without a parent; the root then has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand only when requested; attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out here with id naming that view, which skips the constructor call.
    missingId: {
      id = R.id.iv_img;
      ImageView ivImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivImg == null) {
        break missingId;
      }

      id = R.id.iv_start;
      ImageView ivStart = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivStart == null) {
        break missingId;
      }

      id = R.id.iv_title;
      ImageView ivTitle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivTitle == null) {
        break missingId;
      }

      id = R.id.view_cursor_space;
      // Last lookup, so it is reported only when the three image views all exist.
      View viewCursorSpace = ViewBindings.findChildViewById(rootView, id);
      if (viewCursorSpace == null) {
        break missingId;
      }

      // Every local is non-null here; the root cast needs a ConstraintLayout at the top of the
      // layout.
      return new ItemOnboardingBinding((ConstraintLayout) rootView, ivImg, ivStart, ivTitle,
          viewCursorSpace);
    }
    // Example: with iv_start missing, iv_img passes, the block breaks at the second lookup, and
    // the message names iv_start.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
