/*
 * Binds the password-reset layout's six views to final fields: the e-mail and code fields, the
 * get-code and done buttons, the tip text and the iv_navi_left image. inflate makes the tree from
 * activity_reset_pwd, and bind checks each id in turn. It builds the holder only when all six are
 * present and otherwise throws with the name of the first absent id.
 */
package com.mimerex.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mimerex.user.R;

/** Holds the views of the activity_reset_pwd layout; bind throws when one of them is missing. */
public final class ActivityResetPwdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnDone;

  @NonNull
  public final TextView btnGetcode;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final ImageView ivNaviLeft;

  @NonNull
  public final TextView tvTip;

  /**
   * Only bind calls this, so every field is set once, with a view already found.
   */
  private ActivityResetPwdBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnDone, @NonNull TextView btnGetcode, @NonNull EditText etCode, @NonNull EditText etEmail, @NonNull ImageView ivNaviLeft, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.btnGetcode = btnGetcode;
    this.etCode = etCode;
    this.etEmail = etEmail;
    this.ivNaviLeft = ivNaviLeft;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and no attaching, so the root carries no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResetPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false here keeps inflate from attaching; the check below attaches instead,
    // and would throw on a null parent with attachToParent true.
    View root = inflater.inflate(R.layout.activity_reset_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResetPwdBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and leaves id at the lookup that failed; with
    // btn_done and btn_getcode found but et_code absent, id ends as R.id.et_code.
    missingId: {
      id = R.id.btn_done;
      TextView btnDone = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }
      id = R.id.btn_getcode;
      TextView btnGetcode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnGetcode == null) {
        break missingId;
      }
      id = R.id.et_code;
      EditText etCode = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }
      id = R.id.et_email;
      EditText etEmail = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }
      id = R.id.iv_navi_left;
      ImageView ivNaviLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivNaviLeft == null) {
        break missingId;
      }
      id = R.id.tv_tip;
      TextView tvTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }
      return new ActivityResetPwdBinding((ConstraintLayout) rootView, btnDone, btnGetcode, etCode, etEmail, ivNaviLeft, tvTip);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
