/*
 * Gives typed access to the six child views of an inflated item_control_24g_type layout, holding
 * each one in a final field. Callers either inflate through one of the two inflate methods or pass
 * an existing root to bind directly. In both cases bind does every lookup in sequence, and
 * construction succeeds only when each required child is present.
 */
package com.mimerex.index.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mimerex.common.widget.NanRecyclerView;
import com.mimerex.index.R;

public final class ItemControl24gTypeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View bottomLine;

    @NonNull
    public final RecyclerView rv;

    @NonNull
    public final NanRecyclerView rvControl;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View v1;

    @NonNull
    public final View v2;

    /**
     * Only reachable from bind, so each field holds a view that a successful lookup produced.
     */
    private ItemControl24gTypeBinding(@NonNull ConstraintLayout rootView,
            @NonNull View bottomLine, @NonNull RecyclerView rv, @NonNull NanRecyclerView rvControl,
            @NonNull TextView tvTitle, @NonNull View v1, @NonNull View v2) {
        this.rootView = rootView;
        this.bottomLine = bottomLine;
        this.rv = rv;
        this.rvControl = rvControl;
        this.tvTitle = tvTitle;
        this.v1 = v1;
        this.v2 = v2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemControl24gTypeBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form that inflates with no parent and without attaching the result anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemControl24gTypeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed to false so inflate returns this layout's root; when
        // attachToParent is true, the root is added to parent explicitly afterwards.
        View root = inflater.inflate(R.layout.item_control_24g_type, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens immediately after inflation, so a missing child surfaces as an exception
        // from inflate itself.
        return bind(root);
    }

    @NonNull
    public static ItemControl24gTypeBinding bind(@NonNull View rootView) {
        int id;
        // Each null result breaks out of this block with id set to the lookup that failed; for
        // instance, a root with every child except v2 leaves id equal to R.id.v2 at the throw.
        missingId:
        {
            id = R.id.bottom_line;
            View bottomLine = ViewBindings.findChildViewById(rootView, id);
            if (bottomLine == null) {
                break missingId;
            }

            id = R.id.rv;
            RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            id = R.id.rvControl;
            NanRecyclerView rvControl = ViewBindings.findChildViewById(rootView, id);
            if (rvControl == null) {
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

            id = R.id.v2;
            View v2 = ViewBindings.findChildViewById(rootView, id);
            if (v2 == null) {
                break missingId;
            }

            // Reached only when all six lookups returned non-null; the root must be a
            // ConstraintLayout or the cast throws.
            return new ItemControl24gTypeBinding((ConstraintLayout) rootView, bottomLine, rv,
                    rvControl, tvTitle, v1, v2);
        }
        // The resolved resource name, not the raw integer, goes into the message so the failing ID
        // is readable in a stack trace.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
