/*
 * Binds the web screen's layout to its two views, a NaviView and a WebView. inflate builds the
 * tree from activity_web, and bind finds navi first and then wv, throwing with the first missing
 * id's resource name when either is absent.
 */
package com.mimerex.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mimerex.common.widget.NaviView;
import com.mimerex.user.R;

/** Holds the views of the activity_web layout; bind throws when one of them is missing. */
public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NaviView navi;

  @NonNull
  public final WebView wv;

  private ActivityWebBinding(@NonNull ConstraintLayout rootView, @NonNull NaviView navi, @NonNull WebView wv) {
    this.rootView = rootView;
    this.navi = navi;
    this.wv = wv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving the caller to place getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    // Attaching here instead of through inflate keeps root the inflated layout, since inflate with
    // attaching returns the parent instead; parent must be non-null in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.navi;
      NaviView navi = (NaviView) ViewBindings.findChildViewById(rootView, id);
      if (navi == null) {
        break missingId;
      }
      id = R.id.wv;
      WebView wv = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (wv == null) {
        break missingId;
      }
      // The root is cast to ConstraintLayout, so the layout's top element must be one.
      return new ActivityWebBinding((ConstraintLayout) rootView, navi, wv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
