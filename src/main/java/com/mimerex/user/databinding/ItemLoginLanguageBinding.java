/*
 * Binds the item_login_language layout, a divider view and a language text view, as typed final
 * fields. inflate builds the layout and calls bind. bind returns an instance only when both
 * children are found, and otherwise throws naming the missing id.
 */
package com.mimerex.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.user.R;

public final class ItemLoginLanguageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Kept as a plain View with no cast, so any element class under this id is accepted.
   */
  @NonNull
  public final View line;

  @NonNull
  public final TextView tvLanguage;

  private ItemLoginLanguageBinding(@NonNull ConstraintLayout rootView, @NonNull View line,
      @NonNull TextView tvLanguage) {
    this.rootView = rootView;
    this.line = line;
    this.tvLanguage = tvLanguage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLoginLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no container layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLoginLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent supplies layout params even without attaching. With attachToParent true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.item_login_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLoginLanguageBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.line;
      // No cast, unlike the text view below, so only absence can fail this lookup.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.tv_language;
      TextView tvLanguage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLanguage == null) {
        break missingId;
      }

      // Both lookups passed; the root cast requires a ConstraintLayout top element.
      return new ItemLoginLanguageBinding((ConstraintLayout) rootView, line, tvLanguage);
    }
    // Example: if line is absent, the block is left with id equal to R.id.line, and tv_language is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
