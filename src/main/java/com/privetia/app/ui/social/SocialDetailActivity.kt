/*
 * Shows one post and lets the user like it or follow its author. onCreate fills the header and the
 * text, then picks the media: a player from showVideo for a video, or else the first file as an
 * image. showLike and showFollow draw the current state, and the two buttons lead to onLike and
 * onFollow. Each of those flips the post object in place, sends the change through SocialViewModel
 * without waiting, stores the post in the shared config and redraws. A player borrowed from the
 * feed is paused here but never released.
 */
package com.privetia.app.ui.social

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.jsj.library.util.MMKVUtil
import com.jsj.library.util.image.GlideUtil
import com.jsj.library.util.showToast
import com.privetia.app.App
import com.privetia.app.R
import com.privetia.app.dkplayer.util.Utils
import com.privetia.app.dkplayer.util.VideoViewManager2
import com.privetia.app.dkplayer.widget.controller.SVideoController
import com.privetia.app.dkplayer.widget.videoview.ExoSocialVideoView
import com.privetia.app.model.social.Post
import com.privetia.app.utils.config.HAVE_ACTION
import com.privetia.app.utils.config.IS_FOLLOW_ACTION
import com.privetia.app.utils.config.POST
import com.privetia.app.viewmodel.SocialViewModel
import xyz.doikki.videocontroller.component.SPrepareView
import xyz.doikki.videoplayer.player.VideoView

/**
 * A post's detail: author, time, text, media, likes and follow state. A like or follow made here
 * goes to the backend and is left in POST and HAVE_ACTION (IS_FOLLOW_ACTION for a follow) for the
 * feed to apply on return.
 */
class SocialDetailActivity : AppCompatActivity() {
    companion object {
        private const val POST_ID = "post_id"
        private const val INTENT_POST = "intent_post"
        private const val IS_PLAYING_VIDEO = "is_playing_video"
        private const val CURRENT_POSITION = "current_position"
        private const val CURRENT_PLAY_STATE = "current_play_state"
        private const val IS_FROM_RECYCLER_VIEW = "is_from_recycler_view"
        private const val TAB_ID = "tab_id"

        /**
         * IS_PLAYING_VIDEO and CURRENT_POSITION are used only when this screen builds its own
         * player. TAB_ID picks the feed's player when IS_FROM_RECYCLER_VIEW is true.
         */
        fun newIntent(
            context: Context, post_id: Int, intentPost: Post, isPlayingVideo: Boolean, currentPosition: Int,
            currentPlayState: Int, isFromRecyclerView: Boolean, tabId: String
        ) = Intent(context, SocialDetailActivity::class.java)
            .putExtra(POST_ID, post_id)
            .putExtra(INTENT_POST, intentPost)
            .putExtra(IS_PLAYING_VIDEO, isPlayingVideo)
            .putExtra(CURRENT_POSITION, currentPosition)
            .putExtra(CURRENT_PLAY_STATE, currentPlayState)
            .putExtra(IS_FROM_RECYCLER_VIEW, isFromRecyclerView)
            .putExtra(TAB_ID, tabId)
    }

    private val viewModel by viewModels<SocialViewModel>()
    private lateinit var post: Post
    /**
     * Holds either the feed's player or one built here. It is null for a post that is not a video,
     * so onPause and onDestroy do nothing then.
     */
    private var videoView: VideoView? = null
    /**
     * This is set from the lookup result, so it is true only when a feed player was really found.
     */
    private var isFromRecyclerView = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_detail)
        // The cast throws if the extra is missing or is not a Post.
        post = intent.getSerializableExtra(INTENT_POST) as Post
        Glide.with(this).load(post.user.avatar).circleCrop().placeholder(R.drawable.profilepicture_new)
            .into(requireViewById(R.id.detail_avatar))
        requireViewById<TextView>(R.id.detail_name).text = post.user.nickname
        requireViewById<TextView>(R.id.detail_time).text = post.create_time
        requireViewById<TextView>(R.id.detail_text).text = post.description
        // A video takes precedence over images. A non-video post with no files shows no media.
        if (post.isVideo) {
            showVideo()
        } else if (post.files.isNotEmpty()) {
            val image = requireViewById<ImageView>(R.id.detail_image)
            image.visibility = View.VISIBLE
            // Only the first file is shown, even when the post has several.
            Glide.with(this).load(post.files[0].resourceURL).into(image)
        }
        showLike()
        showFollow()
        requireViewById<View>(R.id.detail_like).setOnClickListener { onLike() }
        requireViewById<View>(R.id.detail_follow).setOnClickListener { onFollow() }
    }

    /**
     * The tab's player when it comes from the feed, else the post's own with the feed's kind of
     * controller and the thumbnail as its cover (a tap plays it), started where it was.
     */
    private fun showVideo() {
        val container = requireViewById<FrameLayout>(R.id.detail_player_container)
        container.visibility = View.VISIBLE
        val feedPlayer = if (intent.getBooleanExtra(IS_FROM_RECYCLER_VIEW, false)) {
            // This !! throws if the caller set IS_FROM_RECYCLER_VIEW without a TAB_ID.
            VideoViewManager2.getInstance().get(intent.getStringExtra(TAB_ID)!!)
        } else null
        // When no feed player exists under that tab, a new player is built below, and onDestroy
        // then releases it as one of this screen's own.
        isFromRecyclerView = feedPlayer != null
        val player = feedPlayer
            ?: ExoSocialVideoView(this).apply {
                // The URL is resolved through App.preloadManager rather than used as is.
                setUrl(App.preloadManager.getPlayUrl(post.files[0].resourceURL))
                val prepareView = SPrepareView(context)
                GlideUtil.loadOval(context, prepareView.requireViewById(R.id.thumb), post.files[0].thumbnail, 0)
                // A tap on the cover starts playback when the feed was not playing.
                prepareView.setOnClickListener { start() }
                setVideoController(SVideoController(context).apply {
                    addDefaultControlComponent("", false)
                    addControlComponent(prepareView)
                })
                // When the feed was playing, playback continues from the feed's position.
                if (intent.getBooleanExtra(IS_PLAYING_VIDEO, false)) {
                    skipPositionWhenPlay(intent.getIntExtra(CURRENT_POSITION, 0))
                    start()
                }
            }
        // A view can have only one parent. The feed's player is still inside its list item, so it
        // has to leave that parent before it joins this container.
        Utils.removeViewFormParent(player)
        container.addView(player)
        videoView = player
    }

    private fun onLike() {
        if (!MMKVUtil.isLogin()) {
            showToast(R.string.str_please_login)
            return
        }
        post.is_liked = !post.is_liked
        // A count that is not a plain number, such as "99+", stays as it is. Otherwise the count
        // moves by one, never goes below 0, and shows "99+" from 100 up. For example, "8" liked
        // gives "9", and "99" liked gives "99+".
        post.like_count.toIntOrNull()?.let { count ->
            val changed = (count + if (post.is_liked) 1 else -1).coerceAtLeast(0)
            post.like_count = if (changed < 100) changed.toString() else "99+"
        }
        // Status 1 means like and 0 means unlike. The local state has already changed, whatever
        // the request returns.
        viewModel.postReaction(post.post_id, if (post.is_liked) 1 else 0)
        // The feed reads POST and HAVE_ACTION when it comes back. POST refers to this screen's
        // post object, so later toggles here show in it too.
        POST = post
        HAVE_ACTION = true
        showLike()
    }

    private fun onFollow() {
        if (!MMKVUtil.isLogin()) {
            showToast(R.string.str_please_login)
            return
        }
        post.is_followed = !post.is_followed
        // Status 1 means follow and 0 means unfollow. IS_FOLLOW_ACTION also tells the feed to
        // treat the change as a follow.
        viewModel.userFollowAction(post.user.id, if (post.is_followed) 1 else 0)
        POST = post
        HAVE_ACTION = true
        IS_FOLLOW_ACTION = true
        showFollow()
    }

    private fun showLike() {
        requireViewById<ImageView>(R.id.detail_like_iv)
            .setImageResource(if (post.is_liked) R.drawable.like_ic else R.drawable.disable_like_ic)
        requireViewById<TextView>(R.id.detail_like_count).text = post.like_count
    }

    private fun showFollow() {
        val follow = requireViewById<ImageView>(R.id.detail_follow)
        // The button hides on one's own post. The check compares the stored user id with the
        // author's id as text.
        follow.visibility = if (MMKVUtil.getUserId() == post.user.id.toString()) View.GONE else View.VISIBLE
        follow.setImageResource(if (post.is_followed) R.drawable.unfollow_btn else R.drawable.follow)
    }

    override fun onPause() {
        super.onPause()
        // Both the feed's player and this screen's own are paused here.
        videoView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The feed's own player goes back to the feed; only a player of this screen is released.
        if (!isFromRecyclerView) videoView?.release()
    }
}
