/*
 * Binds the empty-view layout, which is used on its own or through an include on a feed page. bind
 * finds errorhint under the given root, and only then builds the binding. If errorhint is missing,
 * it throws a NullPointerException naming that id, so a broken layout fails on the first bind.
 */
package com.privetia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privetia.app.R;

/**
 * Binding for the empty view of a feed page; errorhint holds its hint.
 */
public final class LayoutEmptyViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView errorhint;

    private LayoutEmptyViewBinding(@NonNull LinearLayout rootView, @NonNull TextView errorhint) {
        this.rootView = rootView;
        this.errorhint = errorhint;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout parameters from the XML are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached and attaches afterward, so bind receives the LinearLayout root even
        // when a parent is given.
        View root = inflater.inflate(R.layout.layout_empty_view, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutEmptyViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.errorhint;
            TextView errorhint = ViewBindings.findChildViewById(rootView, id);
            if (errorhint == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new LayoutEmptyViewBinding((LinearLayout) rootView, errorhint);
        }
        // getResourceName gives the full id name, such as com.privetia.app:id/errorhint.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
