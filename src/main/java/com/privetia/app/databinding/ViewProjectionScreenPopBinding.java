/*
 * Binds a larger pop-up layout that has a RelativeLayout root and twelve required descendants,
 * including two RecyclerViews, a ScrollView and several image views. The one-argument inflate
 * delegates to the three-argument form, which inflates without attaching, adds the root to parent
 * only on request, and then calls bind. bind resolves the descendants one by one and builds the
 * instance only when all twelve are present. On the first missing id it throws a
 * NullPointerException carrying that id's resource name, so callers never see a half-filled
 * binding.
 */
package com.privetia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privetia.app.R;

public final class ViewProjectionScreenPopBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * One of two RecyclerView fields; the other, recyclerView, is looked up under an id from a
     * different resource class.
     */
    @NonNull
    public final RecyclerView adImagesRV;

    @NonNull
    public final LinearLayout castOffBtn;

    @NonNull
    public final ScrollView helpText;

    @NonNull
    public final ImageView ivClose;

    @NonNull
    public final RelativeLayout llArea;

    @NonNull
    public final ImageView pushingImageBg;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageView scanIcon;

    @NonNull
    public final ImageView startsearch;

    @NonNull
    public final RelativeLayout titlepart;

    @NonNull
    public final TextView tvNodata;

    @NonNull
    public final TextView tvTitle;

    private ViewProjectionScreenPopBinding(@NonNull RelativeLayout rootView,
            @NonNull RecyclerView adImagesRV, @NonNull LinearLayout castOffBtn,
            @NonNull ScrollView helpText, @NonNull ImageView ivClose,
            @NonNull RelativeLayout llArea, @NonNull ImageView pushingImageBg,
            @NonNull RecyclerView recyclerView, @NonNull ImageView scanIcon,
            @NonNull ImageView startsearch, @NonNull RelativeLayout titlepart,
            @NonNull TextView tvNodata, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.adImagesRV = adImagesRV;
        this.castOffBtn = castOffBtn;
        this.helpText = helpText;
        this.ivClose = ivClose;
        this.llArea = llArea;
        this.pushingImageBg = pushingImageBg;
        this.recyclerView = recyclerView;
        this.scanIcon = scanIcon;
        this.startsearch = startsearch;
        this.titlepart = titlepart;
        this.tvNodata = tvNodata;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Creates the pop-up with no parent, so it is not attached to anything and gets no container
     * layout params; the caller is responsible for placing it.
     */
    @NonNull
    public static ViewProjectionScreenPopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewProjectionScreenPopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attaching makes inflate return the layout's own root instead of parent, which is the
        // view bind casts to RelativeLayout.
        View root = inflater.inflate(R.layout.view_projection_screen_pop, parent, false);
        if (attachToParent) {
            // Only taken when attachToParent is true, and in that case parent must be non-null or
            // this call throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Twelve lookups run in the order shown, and the first null ends the search. A layout missing
     * both helpText and tvTitle, for example, is reported only for helpText because that lookup
     * comes first.
     */
    @NonNull
    public static ViewProjectionScreenPopBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.adImagesRV;
            RecyclerView adImagesRV = ViewBindings.findChildViewById(rootView, id);
            if (adImagesRV == null) {
                break missingId;
            }

            id = R.id.castOffBtn;
            LinearLayout castOffBtn = ViewBindings.findChildViewById(rootView, id);
            if (castOffBtn == null) {
                break missingId;
            }

            id = R.id.helpText;
            // The view under helpText must be a ScrollView or one of its subclasses; otherwise the
            // generic result fails with ClassCastException at this assignment rather than reaching
            // the missing-view message.
            ScrollView helpText = ViewBindings.findChildViewById(rootView, id);
            if (helpText == null) {
                break missingId;
            }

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

            id = R.id.pushingImageBg;
            ImageView pushingImageBg = ViewBindings.findChildViewById(rootView, id);
            if (pushingImageBg == null) {
                break missingId;
            }

            // Unlike the other eleven ids, this one comes from base.common.res.R, so the list must
            // be declared with that id in the layout.
            id = base.common.res.R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.scanIcon;
            ImageView scanIcon = ViewBindings.findChildViewById(rootView, id);
            if (scanIcon == null) {
                break missingId;
            }

            id = R.id.startsearch;
            ImageView startsearch = ViewBindings.findChildViewById(rootView, id);
            if (startsearch == null) {
                break missingId;
            }

            id = R.id.titlepart;
            RelativeLayout titlepart = ViewBindings.findChildViewById(rootView, id);
            if (titlepart == null) {
                break missingId;
            }

            id = R.id.tv_nodata;
            TextView tvNodata = ViewBindings.findChildViewById(rootView, id);
            if (tvNodata == null) {
                break missingId;
            }

            // Uses the id tvTitle and expects a TextView, whereas the fullscreen pop-up binding
            // looks up tv_title as a RelativeLayout.
            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root is cast only after all twelve children are found, so a root of another type
            // throws ClassCastException here.
            return new ViewProjectionScreenPopBinding((RelativeLayout) rootView, adImagesRV,
                    castOffBtn, helpText, ivClose, llArea, pushingImageBg, recyclerView, scanIcon,
                    startsearch, titlepart, tvNodata, tvTitle);
        }
        // Converts the id of the failed lookup into its readable resource name so the exception
        // message identifies which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
