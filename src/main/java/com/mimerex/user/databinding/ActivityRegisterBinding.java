/*
 * Binds the registration layout's views: the e-mail, name, password, password-confirm and code
 * fields, the get-code and register buttons, the iv_check and iv_navi_left images and the
 * agreement text. inflate creates the tree from activity_register and passes its root to bind,
 * which resolves the ten children one by one and stops at the first absent one.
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

/** Holds the views of the activity_register layout; bind throws when one of them is missing. */
public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnGetcode;

  @NonNull
  public final TextView btnRegister;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPwd;

  @NonNull
  public final EditText etPwdConfirm;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivNaviLeft;

  @NonNull
  public final TextView tvAgreement;

  /**
   * Private, so instances come only from bind after every view has been found; each field then
   * stays non-null for the holder's lifetime.
   */
  private ActivityRegisterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnGetcode, @NonNull TextView btnRegister, @NonNull EditText etCode, @NonNull EditText etEmail, @NonNull EditText etName, @NonNull EditText etPwd, @NonNull EditText etPwdConfirm, @NonNull ImageView ivCheck, @NonNull ImageView ivNaviLeft, @NonNull TextView tvAgreement) {
    this.rootView = rootView;
    this.btnGetcode = btnGetcode;
    this.btnRegister = btnRegister;
    this.etCode = etCode;
    this.etEmail = etEmail;
    this.etName = etName;
    this.etPwd = etPwd;
    this.etPwdConfirm = etPwdConfirm;
    this.ivCheck = ivCheck;
    this.ivNaviLeft = ivNaviLeft;
    this.tvAgreement = tvAgreement;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated without parent layout params; this form suits handing
    // getRoot to an activity's setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to inflate only so the root's layout attributes are resolved against it;
    // attaching is left to the addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id at the first missing view
    // and no later id is searched; for example, a layout without et_pwd_confirm throws naming that
    // id even if iv_check is also absent.
    missingId: {
      id = R.id.btn_getcode;
      TextView btnGetcode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnGetcode == null) {
        break missingId;
      }
      id = R.id.btn_register;
      TextView btnRegister = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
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
      id = R.id.et_name;
      EditText etName = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }
      id = R.id.et_pwd;
      EditText etPwd = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etPwd == null) {
        break missingId;
      }
      id = R.id.et_pwd_confirm;
      EditText etPwdConfirm = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etPwdConfirm == null) {
        break missingId;
      }
      id = R.id.iv_check;
      ImageView ivCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }
      id = R.id.iv_navi_left;
      ImageView ivNaviLeft = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivNaviLeft == null) {
        break missingId;
      }
      id = R.id.tv_agreement;
      TextView tvAgreement = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }
      // Views are passed in field order; the root must be a ConstraintLayout or the cast throws.
      return new ActivityRegisterBinding((ConstraintLayout) rootView, btnGetcode, btnRegister, etCode, etEmail, etName, etPwd, etPwdConfirm, ivCheck, ivNaviLeft, tvAgreement);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException, so a caller catching only other exception
    // types will not intercept it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
