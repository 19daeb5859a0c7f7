/*
 * Binds a small layout that has one required text view. inflate creates the root detached, adds it
 * to parent when asked, and hands it to bind. bind looks up the title and wraps both views in an
 * instance, or throws a NullPointerException naming the id when the title is absent.
 */
package com.privetia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import base.common.res.R;

public final class ViewMineShareWindowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView titleTv;

    private ViewMineShareWindowBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView titleTv) {
        this.rootView = rootView;
        this.titleTv = titleTv;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewMineShareWindowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewMineShareWindowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout comes from the app's R, while the title id in bind comes from the imported
        // base.common.res.R, so the layout must give the title that id.
        View root = inflater.inflate(com.privetia.app.R.layout.view_mine_share_window, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewMineShareWindowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.titleTv;
            TextView titleTv = ViewBindings.findChildViewById(rootView, id);
            if (titleTv == null) {
                break missingId;
            }

            // The root is cast only after the title has been found, so a missing title is reported
            // by name before any ClassCastException for a root that is not a ConstraintLayout.
            return new ViewMineShareWindowBinding((ConstraintLayout) rootView, titleTv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
