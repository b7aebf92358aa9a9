/*
 * Binds the pre-login layout's views to typed fields. inflate builds the view tree from
 * activity_pre_login and hands its root to bind. bind looks up each required child by id in a
 * fixed order, then either builds the holder or throws naming the first id not found. getRoot
 * returns the layout's root ConstraintLayout.
 */
package com.mimerex.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mimerex.user.R;

/** Holds the views of the activity_pre_login layout; bind throws when one of them is missing. */
public final class ActivityPreLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvGuest;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final VideoView videoView;

  private ActivityPreLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvGuest, @NonNull TextView tvLogin, @NonNull TextView tvRegister, @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.tvGuest = tvGuest;
    this.tvLogin = tvLogin;
    this.tvRegister = tvRegister;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPreLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the root's layout attributes be read against
    // the parent, while attaching happens only on request through the addView below; parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_pre_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreLoginBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the error path with id still
    // holding the id that was not found; for example, a layout lacking tv_login leaves id at
    // R.id.tv_login and the message names it.
    missingId: {
      id = R.id.tv_guest;
      TextView tvGuest = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvGuest == null) {
        break missingId;
      }
      id = R.id.tv_login;
      TextView tvLogin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }
      id = R.id.tv_register;
      TextView tvRegister = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }
      id = R.id.video_view;
      VideoView videoView = (VideoView) ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }
      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with ClassCastException.
      return new ActivityPreLoginBinding((ConstraintLayout) rootView, tvGuest, tvLogin, tvRegister, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
