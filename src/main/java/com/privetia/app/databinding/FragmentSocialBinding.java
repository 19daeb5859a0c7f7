/*
 * Binds the social screen's layout: inflate builds the view tree, and bind looks up the title
 * indicator, the post button and the pager, then wraps them. A required view that is missing
 * throws at bind time, naming its id, so a layout change shows up as soon as the screen opens and
 * not on a later use.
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
import androidx.viewpager2.widget.ViewPager2;

import com.privetia.app.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Binding for the social screen: the tab titles, the post button and the pager of feed pages.
 */
public final class FragmentSocialBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MagicIndicator magicIndicator;

    @NonNull
    public final TextView postStatus;

    @NonNull
    public final ViewPager2 viewPager;

    private FragmentSocialBinding(@NonNull ConstraintLayout rootView,
            @NonNull MagicIndicator magicIndicator, @NonNull TextView postStatus,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.magicIndicator = magicIndicator;
        this.postStatus = postStatus;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSocialBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters from the XML are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSocialBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached and adds the root by hand afterward, so bind always gets the
        // layout's own root and never the parent.
        View root = inflater.inflate(R.layout.fragment_social, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSocialBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // The ids are checked in order, and the first one missing breaks out of the block with id
        // still holding it, so only that view is reported.
        missingId: {
            id = R.id.magicIndicator;
            MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
            if (magicIndicator == null) {
                break missingId;
            }

            id = R.id.postStatus;
            TextView postStatus = ViewBindings.findChildViewById(rootView, id);
            if (postStatus == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The layout's root must be a ConstraintLayout; any other root makes this cast throw
            // ClassCastException.
            return new FragmentSocialBinding((ConstraintLayout) rootView, magicIndicator,
                    postStatus, viewPager);
        }
        // getResourceName gives the full name, such as com.privetia.app:id/viewPager, and throws
        // if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
