/*
 * Wraps one inflated social post row so its views can be reached as typed fields without repeated
 * lookups. The two inflate methods build the row from the layout resource and pass its root to
 * bind. bind checks the root and then each required descendant in a fixed order, and it returns a
 * fully populated instance only when every view exists. If any lookup fails, bind stops at that
 * view and throws a NullPointerException naming the resource id. Each instance holds view
 * references only, so it is tied to the single view tree it was bound from.
 */
package com.privetia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privetia.app.R;
import com.privetia.app.ui.social.ExpandableTextView;

import xyz.doikki.videocontroller.component.SPrepareView;

/**
 * Instances can only be created by bind, so every public field is guaranteed non-null for the
 * lifetime of the object.
 */
public final class SocialPostItemBinding implements ViewBinding {
    /**
     * Root of the bound row, kept private and exposed only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The same object as rootView, because bind casts the root once and passes that reference into
     * both constructor slots, so a change made through either one affects the same view.
     */
    @NonNull
    public final ConstraintLayout cl;

    @NonNull
    public final ConstraintLayout clUsername;

    @NonNull
    public final TextView commentCountTv;

    @NonNull
    public final ImageView followBtn;

    @NonNull
    public final RecyclerView gridImageRecyclerView;

    @NonNull
    public final ImageView ivTitleLevel;

    @NonNull
    public final TextView likeCountTv;

    @NonNull
    public final ImageView likeIv;

    @NonNull
    public final LinearLayout llLike;

    @NonNull
    public final ConstraintLayout mediaContents;

    @NonNull
    public final ImageView pinnedIcon;

    @NonNull
    public final LinearLayout pinnedPostLl;

    @NonNull
    public final FrameLayout playerContainer;

    @NonNull
    public final ImageView portraitImageView;

    @NonNull
    public final ConstraintLayout postFooterSection;

    @NonNull
    public final ConstraintLayout postHeaderSection;

    @NonNull
    public final TextView postSubDescriptionTv;

    @NonNull
    public final ExpandableTextView postText;

    @NonNull
    public final TextView postTimeTv;

    @NonNull
    public final SPrepareView prepareView;

    @NonNull
    public final ImageView profileImageView;

    @NonNull
    public final LinearLayout shareContainer;

    @NonNull
    public final TextView shareCountTv;

    @NonNull
    public final ImageView singleImageView;

    @NonNull
    public final TextView userNameTv;

    /**
     * Private, and it does no checks of its own; it relies on bind having already confirmed that
     * all 24 looked-up views exist.
     */
    private SocialPostItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout cl,
            @NonNull ConstraintLayout clUsername, @NonNull TextView commentCountTv,
            @NonNull ImageView followBtn, @NonNull RecyclerView gridImageRecyclerView,
            @NonNull ImageView ivTitleLevel, @NonNull TextView likeCountTv, @NonNull ImageView likeIv,
            @NonNull LinearLayout llLike, @NonNull ConstraintLayout mediaContents,
            @NonNull ImageView pinnedIcon, @NonNull LinearLayout pinnedPostLl,
            @NonNull FrameLayout playerContainer, @NonNull ImageView portraitImageView,
            @NonNull ConstraintLayout postFooterSection, @NonNull ConstraintLayout postHeaderSection,
            @NonNull TextView postSubDescriptionTv, @NonNull ExpandableTextView postText,
            @NonNull TextView postTimeTv, @NonNull SPrepareView prepareView,
            @NonNull ImageView profileImageView, @NonNull LinearLayout shareContainer,
            @NonNull TextView shareCountTv, @NonNull ImageView singleImageView,
            @NonNull TextView userNameTv) {
        this.rootView = rootView;
        this.cl = cl;
        this.clUsername = clUsername;
        this.commentCountTv = commentCountTv;
        this.followBtn = followBtn;
        this.gridImageRecyclerView = gridImageRecyclerView;
        this.ivTitleLevel = ivTitleLevel;
        this.likeCountTv = likeCountTv;
        this.likeIv = likeIv;
        this.llLike = llLike;
        this.mediaContents = mediaContents;
        this.pinnedIcon = pinnedIcon;
        this.pinnedPostLl = pinnedPostLl;
        this.playerContainer = playerContainer;
        this.portraitImageView = portraitImageView;
        this.postFooterSection = postFooterSection;
        this.postHeaderSection = postHeaderSection;
        this.postSubDescriptionTv = postSubDescriptionTv;
        this.postText = postText;
        this.postTimeTv = postTimeTv;
        this.prepareView = prepareView;
        this.profileImageView = profileImageView;
        this.shareContainer = shareContainer;
        this.shareCountTv = shareCountTv;
        this.singleImageView = singleImageView;
        this.userNameTv = userNameTv;
    }

    /**
     * Returns the stored root typed as ConstraintLayout, narrowing the View return type that the
     * ViewBinding interface declares.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and false, so the row is created detached and gets no layout parameters
     * from any container; the caller must add it to a parent later.
     */
    @NonNull
    public static SocialPostItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is always told not to attach, so it returns the layout's own root rather than
     * parent, which is the view that bind needs; parent is still passed so the inflater can build
     * layout params for it.
     */
    @NonNull
    public static SocialPostItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.social_post_item, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, and a null parent here throws
            // NullPointerException before bind is reached.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Validates the whole row in one pass. Only the first id whose lookup returns null is
     * reported, and any views after it are never checked, so a layout missing several views
     * surfaces them one at a time.
     */
    @NonNull
    public static SocialPostItemBinding bind(@NonNull View rootView) {
        // Each lookup records its id first so a missing view can be reported by name.
        int id;
        // Leaving this labelled block with break skips the return statement, so control falls
        // through to the throw below while id still holds the id of the lookup that failed.
        missingId: {
            // The root cast happens before any lookup, so a root that is not a ConstraintLayout
            // fails with ClassCastException rather than with the missing-view message.
            ConstraintLayout cl = (ConstraintLayout) rootView;

            id = R.id.cl_username;
            // findChildViewById returns a generic type that is converted at this assignment, so if
            // a view exists under this id but is of another class, the code throws
            // ClassCastException here instead of breaking out of the block.
            ConstraintLayout clUsername = ViewBindings.findChildViewById(rootView, id);
            if (clUsername == null) {
                break missingId;
            }

            id = R.id.comment_count_tv;
            TextView commentCountTv = ViewBindings.findChildViewById(rootView, id);
            if (commentCountTv == null) {
                break missingId;
            }

            id = R.id.follow_btn;
            ImageView followBtn = ViewBindings.findChildViewById(rootView, id);
            if (followBtn == null) {
                break missingId;
            }

            id = R.id.grid_image_recycler_view;
            RecyclerView gridImageRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (gridImageRecyclerView == null) {
                break missingId;
            }

            id = R.id.ivTitleLevel;
            ImageView ivTitleLevel = ViewBindings.findChildViewById(rootView, id);
            if (ivTitleLevel == null) {
                break missingId;
            }

            id = R.id.like_count_tv;
            TextView likeCountTv = ViewBindings.findChildViewById(rootView, id);
            if (likeCountTv == null) {
                break missingId;
            }

            id = R.id.like_iv;
            ImageView likeIv = ViewBindings.findChildViewById(rootView, id);
            if (likeIv == null) {
                break missingId;
            }

            id = R.id.ll_like;
            LinearLayout llLike = ViewBindings.findChildViewById(rootView, id);
            if (llLike == null) {
                break missingId;
            }

            id = R.id.media_contents;
            ConstraintLayout mediaContents = ViewBindings.findChildViewById(rootView, id);
            if (mediaContents == null) {
                break missingId;
            }

            id = R.id.pinned_icon;
            ImageView pinnedIcon = ViewBindings.findChildViewById(rootView, id);
            if (pinnedIcon == null) {
                break missingId;
            }

            id = R.id.pinned_post_Ll;
            LinearLayout pinnedPostLl = ViewBindings.findChildViewById(rootView, id);
            if (pinnedPostLl == null) {
                break missingId;
            }

            id = R.id.player_container;
            FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
            if (playerContainer == null) {
                break missingId;
            }

            id = R.id.portrait_image_view;
            ImageView portraitImageView = ViewBindings.findChildViewById(rootView, id);
            if (portraitImageView == null) {
                break missingId;
            }

            id = R.id.post_footer_section;
            ConstraintLayout postFooterSection = ViewBindings.findChildViewById(rootView, id);
            if (postFooterSection == null) {
                break missingId;
            }

            id = R.id.post_header_section;
            ConstraintLayout postHeaderSection = ViewBindings.findChildViewById(rootView, id);
            if (postHeaderSection == null) {
                break missingId;
            }

            id = R.id.post_sub_description_tv;
            TextView postSubDescriptionTv = ViewBindings.findChildViewById(rootView, id);
            if (postSubDescriptionTv == null) {
                break missingId;
            }

            id = R.id.post_text;
            // The layout must declare this view as ExpandableTextView or one of its subclasses,
            // otherwise the assignment fails with ClassCastException.
            ExpandableTextView postText = ViewBindings.findChildViewById(rootView, id);
            if (postText == null) {
                break missingId;
            }

            id = R.id.post_time_tv;
            TextView postTimeTv = ViewBindings.findChildViewById(rootView, id);
            if (postTimeTv == null) {
                break missingId;
            }

            id = R.id.prepare_view;
            // In the same way, the view under prepare_view must be an SPrepareView for this
            // assignment to succeed.
            SPrepareView prepareView = ViewBindings.findChildViewById(rootView, id);
            if (prepareView == null) {
                break missingId;
            }

            id = R.id.profile_image_view;
            ImageView profileImageView = ViewBindings.findChildViewById(rootView, id);
            if (profileImageView == null) {
                break missingId;
            }

            id = R.id.shareContainer;
            LinearLayout shareContainer = ViewBindings.findChildViewById(rootView, id);
            if (shareContainer == null) {
                break missingId;
            }

            id = R.id.share_count_tv;
            TextView shareCountTv = ViewBindings.findChildViewById(rootView, id);
            if (shareCountTv == null) {
                break missingId;
            }

            id = R.id.single_image_view;
            ImageView singleImageView = ViewBindings.findChildViewById(rootView, id);
            if (singleImageView == null) {
                break missingId;
            }

            id = R.id.user_name_tv;
            TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
            if (userNameTv == null) {
                break missingId;
            }

            // Reached only when all 24 lookups succeed; rootView is cast a second time for the
            // root slot, and cl carries the earlier cast of the same object.
            return new SocialPostItemBinding((ConstraintLayout) rootView, cl, clUsername,
                    commentCountTv, followBtn, gridImageRecyclerView, ivTitleLevel, likeCountTv,
                    likeIv, llLike, mediaContents, pinnedIcon, pinnedPostLl, playerContainer,
                    portraitImageView, postFooterSection, postHeaderSection, postSubDescriptionTv,
                    postText, postTimeTv, prepareView, profileImageView, shareContainer,
                    shareCountTv, singleImageView, userNameTv);
        }
        // getResourceName turns the numeric id into its package:type/entry form; for example, a
        // failed like_count_tv lookup produces a name ending in id/like_count_tv. It throws
        // Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here, instead of returning null, means callers never receive a partly bound
        // object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
