/*
 * Binds one feed page: inflate builds the view tree, and bind looks up the app bar, the two
 * included layouts, the refresh layout and both lists. A view that is missing stops binding with a
 * NullPointerException naming its id. Each include is then wrapped in its own binding, so its
 * inner views are reached through emptyview and noLoginView and not from the root.
 */
package com.privetia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.privetia.app.R;

/**
 * Binding for one feed page: the ads row in the app bar, the post list under pull-to-refresh, and
 * the included empty and not-logged-in views, each with a binding of its own.
 */
public final class FragmentSocialFeedBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBarLy;

    @NonNull
    public final LayoutEmptyViewBinding emptyview;

    @NonNull
    public final LayoutNoLoginBinding noLoginView;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView revAds;

    @NonNull
    public final RecyclerView socialFeedRecyclerview;

    private FragmentSocialFeedBinding(@NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout appBarLy, @NonNull LayoutEmptyViewBinding emptyview,
            @NonNull LayoutNoLoginBinding noLoginView, @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull RecyclerView revAds, @NonNull RecyclerView socialFeedRecyclerview) {
        this.rootView = rootView;
        this.appBarLy = appBarLy;
        this.emptyview = emptyview;
        this.noLoginView = noLoginView;
        this.refreshLayout = refreshLayout;
        this.revAds = revAds;
        this.socialFeedRecyclerview = socialFeedRecyclerview;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSocialFeedBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters from the XML are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSocialFeedBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached and adds the root afterward, so bind gets the CoordinatorLayout root
        // itself even when a parent is given.
        View root = inflater.inflate(R.layout.fragment_social_feed, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSocialFeedBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // The lookups run in a fixed order; the first view missing breaks out with id still set,
        // and the views after it are not checked.
        missingId: {
            id = R.id.appBarLy;
            AppBarLayout appBarLy = ViewBindings.findChildViewById(rootView, id);
            if (appBarLy == null) {
                break missingId;
            }

            // An included layout is found by the id on its include tag, then bound on its own.
            id = R.id.emptyview;
            View emptyview = ViewBindings.findChildViewById(rootView, id);
            if (emptyview == null) {
                break missingId;
            }
            // If the include lacks errorhint, this nested bind throws its own exception naming
            // errorhint and not emptyview.
            LayoutEmptyViewBinding binding_emptyview = LayoutEmptyViewBinding.bind(emptyview);

            id = R.id.noLoginView;
            View noLoginView = ViewBindings.findChildViewById(rootView, id);
            if (noLoginView == null) {
                break missingId;
            }
            // Likewise, an include without tvLogin fails here, and the message names tvLogin.
            LayoutNoLoginBinding binding_noLoginView = LayoutNoLoginBinding.bind(noLoginView);

            id = R.id.refreshLayout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.revAds;
            RecyclerView revAds = ViewBindings.findChildViewById(rootView, id);
            if (revAds == null) {
                break missingId;
            }

            id = R.id.socialFeedRecyclerview;
            RecyclerView socialFeedRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (socialFeedRecyclerview == null) {
                break missingId;
            }

            // The root must be a CoordinatorLayout; reaching this line means all six lookups
            // succeeded.
            return new FragmentSocialFeedBinding((CoordinatorLayout) rootView, appBarLy,
                    binding_emptyview, binding_noLoginView, refreshLayout, revAds,
                    socialFeedRecyclerview);
        }
        // getResourceName gives the full id name, such as com.privetia.app:id/revAds, and throws
        // if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
