/*
 * Gives typed access to the eighteen views of the activity_login layout, including the email,
 * password and code fields, the action texts, the language row and a video view. inflate builds
 * the layout from the resource and delegates to bind. bind looks up each view by id in a fixed
 * order and constructs the binding only if all are present. If any is absent, the resource name of
 * the first missing id is thrown in a NullPointerException. The root must be a ConstraintLayout.
 */
package com.mimerex.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.user.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only view here typed as Button; bind casts the layout element to Button, so replacing it
   * in the layout with a plain TextView would fail that cast.
   */
  @NonNull
  public final Button btnGetcode;

  /**
   * Typed as TextView, not Button, so callers see only TextView members. The layout element must
   * be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView btnLogin;

  @NonNull
  public final TextView btnRegister;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etPwd;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivLanguage;

  /**
   * A nested ConstraintLayout rather than a plain container type, so code may use ConstraintLayout
   * members on it. The layout element must match that class.
   */
  @NonNull
  public final ConstraintLayout llLanguage;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvBycode;

  @NonNull
  public final TextView tvForget;

  @NonNull
  public final TextView tvForget1;

  @NonNull
  public final TextView tvGuest;

  @NonNull
  public final TextView tvLanguage;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as VideoView, so callers control playback through this reference.
   */
  @NonNull
  public final VideoView videoView;

  /**
   * Private; bind is the only caller, and it passes each view only after its lookup returned
   * non-null.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnGetcode,
      @NonNull TextView btnLogin, @NonNull TextView btnRegister, @NonNull EditText etCode,
      @NonNull EditText etEmail, @NonNull EditText etPwd, @NonNull ImageView ivCheck,
      @NonNull ImageView ivLanguage, @NonNull ConstraintLayout llLanguage,
      @NonNull TextView tvAgreement, @NonNull TextView tvBycode, @NonNull TextView tvForget,
      @NonNull TextView tvForget1, @NonNull TextView tvGuest, @NonNull TextView tvLanguage,
      @NonNull TextView tvTip, @NonNull TextView tvTitle, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btnGetcode = btnGetcode;
    this.btnLogin = btnLogin;
    this.btnRegister = btnRegister;
    this.etCode = etCode;
    this.etEmail = etEmail;
    this.etPwd = etPwd;
    this.ivCheck = ivCheck;
    this.ivLanguage = ivLanguage;
    this.llLanguage = llLanguage;
    this.tvAgreement = tvAgreement;
    this.tvBycode = tvBycode;
    this.tvForget = tvForget;
    this.tvForget1 = tvForget1;
    this.tvGuest = tvGuest;
    this.tvLanguage = tvLanguage;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the returned root carries no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only for layout params during inflation. It is added to
    // afterward only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Each lookup either stores the view in a local or breaks out of this block with id naming the
    // missing view. The throw after the block is reached only on such a break.
    missingId: {
      id = R.id.btn_getcode;
      Button btnGetcode = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnGetcode == null) {
        break missingId;
      }

      id = R.id.btn_login;
      TextView btnLogin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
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

      id = R.id.et_pwd;
      EditText etPwd = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (etPwd == null) {
        break missingId;
      }

      id = R.id.iv_check;
      ImageView ivCheck = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_language;
      ImageView ivLanguage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLanguage == null) {
        break missingId;
      }

      id = R.id.ll_language;
      // This cast needs the ll_language element to be a ConstraintLayout; a different container
      // class throws ClassCastException here rather than being reported as missing.
      ConstraintLayout llLanguage = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (llLanguage == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_bycode;
      TextView tvBycode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBycode == null) {
        break missingId;
      }

      id = R.id.tv_forget;
      TextView tvForget = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvForget == null) {
        break missingId;
      }

      id = R.id.tv_forget1;
      TextView tvForget1 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvForget1 == null) {
        break missingId;
      }

      id = R.id.tv_guest;
      TextView tvGuest = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvGuest == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = (VideoView) ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // All eighteen locals are non-null here, since every null case broke out of the block above.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnGetcode, btnLogin,
          btnRegister, etCode, etEmail, etPwd, ivCheck, ivLanguage, llLanguage, tvAgreement,
          tvBycode, tvForget, tvForget1, tvGuest, tvLanguage, tvTip, tvTitle, videoView);
    }
    // Example: if tv_forget1 is missing while tv_forget exists, the first twelve lookups pass, and
    // the message names tv_forget1. Lookups after the first missing id are never run, so further
    // missing views stay unreported until that one is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
