/*
 * Binds a pop-up layout with a RelativeLayout root and five required child views. inflate creates
 * the root detached, optionally adds it to parent, and passes it to bind. bind looks up the
 * children in a fixed order and returns an instance holding all of them. It throws a
 * NullPointerException naming the first id it cannot find.
 */
package com.privetia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privetia.app.R;

public final class ViewProjectionFullscreenPopBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final RelativeLayout llArea;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvNodata;

    /**
     * Typed as RelativeLayout, so the view under tv_title must be a RelativeLayout or a subclass,
     * or bind throws ClassCastException.
     */
    @NonNull
    public final RelativeLayout tvTitle;

    private ViewProjectionFullscreenPopBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView ivClose, @NonNull RelativeLayout llArea,
            @NonNull RecyclerView recyclerView, @NonNull TextView tvNodata,
            @NonNull RelativeLayout tvTitle) {
        this.rootView = rootView;
        this.ivClose = ivClose;
        this.llArea = llArea;
        this.recyclerView = recyclerView;
        this.tvNodata = tvNodata;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewProjectionFullscreenPopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewProjectionFullscreenPopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so it returns the layout root rather than parent,
        // which is the view that bind expects; a true attachToParent with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.view_projection_fullscreen_pop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the five lookups in the order shown. A null from any of them stops the search, and
     * only that id is reported.
     */
    @NonNull
    public static ViewProjectionFullscreenPopBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.iv_close;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            id = R.id.ll_area;
            RelativeLayout llArea = ViewBindings.findChildViewById(rootView, id);
            if (llArea == null) {
                break missingId;
            }

            // This id comes from base.common.res.R rather than the app's R, so the list in the
            // layout must carry that shared id or the lookup returns null.
            id = base.common.res.R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tv_nodata;
            TextView tvNodata = ViewBindings.findChildViewById(rootView, id);
            if (tvNodata == null) {
                break missingId;
            }

            id = R.id.tv_title;
            RelativeLayout tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast only here, after every child has been found, so a root that is not
            // a RelativeLayout throws ClassCastException at this point instead of the missing-view
            // message.
            return new ViewProjectionFullscreenPopBinding((RelativeLayout) rootView, ivClose,
                    llArea, recyclerView, tvNodata, tvTitle);
        }
        // Converts the recorded id into its resource name for the message; for example, a failed
        // tv_nodata lookup gives a name ending in id/tv_nodata.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
