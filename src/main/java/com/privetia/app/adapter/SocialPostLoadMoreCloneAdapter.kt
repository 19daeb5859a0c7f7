/*
 * Binds social feed posts into rows of a load-more list: author avatar, level badge, name, time,
 * comment count, description, image or video media, like, follow, share and pin marker. convert
 * runs the binding helpers in a fixed order for each row, and each helper installs click listeners
 * that report through the constructor's callbacks. Follow state is cached per author id in
 * userFollowStateMap, which is read and written by the follow-button binding, the toggle and
 * setData, so one toggle updates every loaded post by that author. Like and follow taps are
 * throttled by timestamp maps, and taps made while logged out open a login bottom sheet instead.
 * Expanding a description scrolls back to the row offset held in globalOffset.
 */
package com.privetia.app.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.util.UnstableApi
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jsj.library.util.MMKVUtil
import com.jsj.library.util.showToast
import com.jsj.library.util.image.GlideUtil
import com.privetia.app.App
import com.privetia.app.R
import com.privetia.app.delegate.OnItemChildClickListener
import com.privetia.app.model.social.Post
import com.privetia.app.ui.newlogin.LoginSignupBottomSheetFragment
import com.privetia.app.ui.social.ExpandableTextView
import com.privetia.app.ui.social.ImageDetailActivity
import com.privetia.app.ui.social.interfaces.OnFollowClickListener
import com.privetia.app.ui.social.interfaces.OnLikeClickListener
import com.privetia.app.utils.config.CLICK_POSITION
import xyz.doikki.videocontroller.component.SPrepareView

/**
 * postsList is scanned by notifyFollowStateChange to find other posts by the same author, and
 * onHolderClick receives a post with the adapter position read at tap time.
 */
class SocialPostLoadMoreCloneAdapter(
    private val postsList: List<Post>,
    private var rec: RecyclerView,
    lifecycleOwner: LifecycleOwner,
    private val onLikeClickListener: OnLikeClickListener,
    private val onFollowClickListener: OnFollowClickListener,
    private val fragmentManager: FragmentManager,
    private val onItemChildClickListener: OnItemChildClickListener,
    internal val onHolderClick: (Post, Int) -> Unit,
) : BaseQuickAdapter<Post, BaseViewHolder>(R.layout.social_post_item), LoadMoreModule, LifecycleObserver {


    /**
     * Holds the last accepted like tap in milliseconds, keyed by post_id; entries are never
     * removed.
     */
    private val likeCooldownMap = mutableMapOf<Int, Long>()
    /**
     * Keyed by author id; a value here overrides item.is_followed when the follow button is drawn
     * or toggled.
     */
    private var userFollowStateMap = mutableMapOf<Int, Boolean>()
    /**
     * Keyed by author id rather than post, so the cooldown covers every post by that author.
     */
    private val followCooldownMap = mutableMapOf<Int, Long>() // 关注冷却时间映射表
    private val FOLLOW_COOLDOWN_PERIOD = 500L // 关注取消关注的冷却时间，单位毫秒

    /**
     * Profile avatar with a circular crop; DiskCacheStrategy.ALL keeps both the fetched and the
     * transformed image on disk.
     */
    private fun bindImage(imageView: ImageView, imageUrl: String) {
        Glide.with(context).load(imageUrl).circleCrop()
            .placeholder(R.drawable.profilepicture_new)
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)
    }

    /**
     * Level badge with no placeholder and no crop.
     */
    private fun bindUserLevelImage(imageView: ImageView, imageUrl: String) {
        Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)
    }

    private fun handleFollowButton(holder: BaseViewHolder, item: Post, position: Int) {
        Log.e("test_follow", "${holder.adapterPosition} ${item.is_followed}")
        val followBtn = holder.getView<ImageView>(R.id.follow_btn)

        // 仅对自己发布的帖子隐藏关注按钮
        followBtn.visibility = if (MMKVUtil.isLogin() && MMKVUtil.getUserId().toIntOrNull() == item.user.id.toInt()) {
            View.GONE
        } else {
            View.VISIBLE
        }


        if (followBtn.visibility == View.VISIBLE) {
            // A cached toggle wins over the post's own flag; if author 7 was followed from another
            // row, a freshly bound post saying false still shows the followed icon.
            val isFollowed = userFollowStateMap[item.user.id.toInt()] ?: item.is_followed
            updateFollowButtonBackground(followBtn, isFollowed, item)


            followBtn.setOnClickListener {
                // The login check runs before the cooldown, so logged-out taps do not start the
                // cooldown.
                if (!MMKVUtil.isLogin()) {
                    callLogin()
                    return@setOnClickListener
                }
                val currentTime = System.currentTimeMillis()
                val lastClickTime = followCooldownMap[item.user.id.toInt()] ?: 0L

                // Example: an accepted tap at 1000 ms and another at 1300 ms gives 300 < 500, so
                // the second is rejected; a tap at 1600 ms passes. The default of 0 lets the first
                // tap through.
                if (currentTime - lastClickTime < FOLLOW_COOLDOWN_PERIOD) {
                    Log.e("FollowCooldown", "Cooldown active for userId: ${item.user.id}")
                    showToast("请稍候后再点击。")
                    return@setOnClickListener
                }

                // Only accepted taps record a time, so rejected taps do not extend the window.
                followCooldownMap[item.user.id.toInt()] = currentTime

                toggleFollowState(item, position, followBtn) // 正确传递followBtn作为ImageView
            }

        }
    }
    /**
     * Every tap writes the shared CLICK_POSITION from adapterPosition when the tap happens, not
     * when the row was bound, so inserts made later still give the right index.
     */
    private fun handleHolder(holder: BaseViewHolder, item: Post) {
        val rootHolder = holder.getView<ConstraintLayout>(R.id.cl)
        val singleImage = holder.getView<ImageView>(R.id.single_image_view)
        val portraitImage = holder.getView<ImageView>(R.id.portrait_image_view)
        rootHolder.setOnClickListener {
            CLICK_POSITION = holder.adapterPosition
            Log.e("test_error", "loadData " + item.is_followed + " " + item.post_id)
            onHolderClick(item, CLICK_POSITION)
        }
        // The shared element name must equal the transitionName set in handleMediaContent for the
        // same post; image index 0 is used because this view shows a single file. The cast
        // requires the adapter's context to be an Activity.
        singleImage.setOnClickListener {
            val sharedElementName = "share_image_${item.post_id}_0"
            val imagePosition = 0
            val intent = ImageDetailActivity.newIntent(
                context,
                sharedElementName,
                item.post_id,
                item,
                imagePosition
            )
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context as Activity,
                singleImage,
                sharedElementName
            )

            holder.itemView.context.startActivity(intent, options.toBundle())
        }
        // Same path as the landscape view, with the portrait view as the shared element.
        portraitImage.setOnClickListener {
            val sharedElementName = "share_image_${item.post_id}_0"
            val imagePosition = 0
            val intent = ImageDetailActivity.newIntent(
                context,
                sharedElementName,
                item.post_id,
                item,
                imagePosition
            )
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context as Activity,
                portraitImage,
                sharedElementName
            )

            holder.itemView.context.startActivity(intent, options.toBundle())
        }

    }

    /**
     * Text taps either toggle expansion or, through the detail listener, open the post the same
     * way a row tap does.
     */
    private fun setDescriptionWithSeeMore(holder: BaseViewHolder, item: Post) {
        val textView = holder.getView<ExpandableTextView>(R.id.post_text)
        textView.setBackgroundColor(Color.TRANSPARENT)
        textView.text = item.description

        textView.setOnToggleListener { isExpanded ->
            if (isExpanded) {
                // Only expansion restores the scroll position; collapsing leaves the list where
                // the layout puts it.
                preserveScrollPosition(holder.position)
            }
        }
        // globalOffset is one field for the whole adapter, so the last row to report its offset
        // wins.
        textView.setOnGetOffset {
            globalOffset = getCurrentOffset(recyclerView, holder.position)
        }
        // 设置 OnGetShouldGoDetailListener
        textView.setShouldGoDetailListener(object : ExpandableTextView.OnGetShouldGoDetailListener {
            override fun onShouldGoDetail() {
                // 在这里处理点击事件
                Log.e("test_shouldgodetail1", "adapterPosition: ${holder.adapterPosition}")
                CLICK_POSITION = holder.adapterPosition
                onHolderClick(item, CLICK_POSITION)
            }
        })
    }

    private var globalOffset = 0
    /**
     * Returns the row's top edge in pixels relative to the list, or 0 when the layout manager is
     * not linear or the row is not laid out; GridLayoutManager passes the cast because it extends
     * LinearLayoutManager.
     */
    private fun getCurrentOffset(recyclerView: RecyclerView, position: Int): Int {
        val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager
        if (linearLayoutManager == null) return 0

        val view = linearLayoutManager.findViewByPosition(position)
        return view?.top ?: 0
    }

    /**
     * The hard cast throws for layout managers that are not linear. The scroll is posted so it
     * runs after the expanded text is laid out. Example: row 4 captured at top -120 is scrolled
     * back to offset -120, so it stays in place instead of jumping.
     */
    private fun preserveScrollPosition(position: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.isItemPrefetchEnabled = true
        recyclerView.post {
            layoutManager.scrollToPositionWithOffset(position, globalOffset)
        }


    }

    /**
     * A share tap passes no post data; onClickShared takes no arguments.
     */
    private fun handleShareState(holder: BaseViewHolder, item: Post, position: Int) {
        val shareContainer = holder.getView<LinearLayout>(R.id.shareContainer)
        shareContainer.setOnClickListener {
            onLikeClickListener.onClickShared()
        }
    }


    /**
     * Image posts use one of three layouts: one file goes to the portrait or landscape view, more
     * files go to a three-column grid, and anything else hides all three. The video container is
     * handled on its own afterwards.
     */
    private fun handleMediaContent(holder: BaseViewHolder, item: Post) {
        val singleImageView = holder.getView<ImageView>(R.id.single_image_view)
        val portraitImageView = holder.getView<ImageView>(R.id.portrait_image_view)
        val recyclerView = holder.getView<RecyclerView>(R.id.grid_image_recycler_view)
        if (item.file_type == "image" && item.files.isNotEmpty()) {
            if (item.files.size == 1) {
                val image = item.files.firstOrNull()
                val url = image?.resourceURL
                image?.let { postFile ->
                    if (postFile.width == "" || postFile.height == "") {
                        singleImageView.visibility = View.VISIBLE
                        portraitImageView.visibility = View.GONE
                        singleImageView.transitionName = "share_image_${item.post_id}_0"
                        Glide.with(context)
                            .load(url)
                            .placeholder(R.drawable.post_landscape_placeholder)
                            .into(singleImageView)
                    } else {
                        // Example: 1080×1920 is portrait, 1920×1080 is landscape, and a square
                        // image counts as portrait.
                        if (postFile.width.toInt() <= postFile.height.toInt()) {
                            singleImageView.visibility = View.GONE
                            portraitImageView.visibility = View.VISIBLE
                            portraitImageView.transitionName = "share_image_${item.post_id}_0"
                            Glide.with(context)
                                .load(url)
                                .placeholder(R.drawable.post_portrait_placeholder)
                                .into(portraitImageView)
                        } else {
                            portraitImageView.visibility = View.GONE
                            singleImageView.visibility = View.VISIBLE
                            singleImageView.transitionName = "share_image_${item.post_id}_0"
                            Glide.with(context)
                                .load(url)
                                .placeholder(R.drawable.post_landscape_placeholder)
                                .into(singleImageView)
                        }
                    }


                }
                recyclerView.visibility = View.GONE
            } else {
                recyclerView.visibility = View.VISIBLE
                // A new grid layout manager and adapter are created on every bind; a grid tap
                // behaves like a row tap.
                recyclerView.layoutManager = GridLayoutManager(context, 3)
                val gridAdapter = GridImageAdapter(item.files, item.post_id.toString()) {
                    CLICK_POSITION = holder.adapterPosition
                    onHolderClick(item, CLICK_POSITION)
                }
                recyclerView.adapter = gridAdapter
                singleImageView.visibility = View.GONE
                portraitImageView.visibility = View.GONE
            }
        } else {
            singleImageView.visibility = View.GONE
            portraitImageView.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }
        val playerContainer = holder.getView<FrameLayout>(R.id.player_container)

        // The video check is separate from the file_type branch above, so the image views are
        // already hidden or shown before this runs.
        if (item.isVideo && item.files.isNotEmpty()) {
            playerContainer.visibility = View.VISIBLE

            // Example on a 1080×2340 screen: a 720×1280 video gives 1080*1280/720 = 1920, capped
            // at 1170, half the screen height; a 1920×1080 video gives 1080*1080/1920 = 607 after
            // integer division. Multiplying before dividing keeps the precision.
            val displayMetrics = context.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            val width = item.files[0].width.toIntOrNull() ?: 0
            val height = item.files[0].height.toIntOrNull() ?: 0
            // 根据宽高比设置容器的宽高
            val layoutParams = playerContainer.layoutParams
            layoutParams.width = screenWidth

            // 计算高度，根据原始宽高比例计算，并限制最大高度为屏幕的二分之一
            if (width <= 0 || height <= 0) {
                // 宽高未知时使用默认高度
                setDefaultHeight(playerContainer)
            } else if (height > width) {
                // 竖屏视频
                val calculatedHeight = screenWidth * height / width
                val maxHeight = (screenHeight * 0.5).toInt() // 最大高度为屏幕的二分之一
                layoutParams.height = calculatedHeight.coerceAtMost(maxHeight)
            } else {
                // 横屏视频
                layoutParams.height = screenWidth * height / width
            }

            playerContainer.layoutParams = layoutParams
            val prepareView = holder.getView<SPrepareView>(R.id.prepare_view)
            // The thumbnail view is looked up inside the prepare view and may be null; the call is
            // made either way.
            val thumb = prepareView.view?.findViewById<ImageView>(R.id.thumb)
            GlideUtil.loadOval(
                thumb?.context,
                thumb,
                item.files[0].thumbnail,
                0
            )
            // A video tap reports only the position, read at tap time, to
            // onItemChildClickListener.
            playerContainer.setOnClickListener {
                onItemChildClickListener.onItemChildClick(holder.adapterPosition)
            }
        } else {
            playerContainer.visibility = View.GONE
        }
    }

    /**
     * Width was already set to the screen width on the same layout params object; only the height
     * changes here.
     */
    private fun setDefaultHeight(container: View) {
        val defaultHeight = dpToPx(container.context, 300) // 设置一个默认高度
        val layoutParams = container.layoutParams
        layoutParams.height = defaultHeight
        container.layoutParams = layoutParams
    }

    /**
     * Truncates, so 300 dp at density 2.625 gives 787.5, which becomes 787 px.
     */
    private fun dpToPx(context: Context, dp: Int): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * like_count is a string and may hold a capped value such as "99+".
     */
    private fun handleLikeState(holder: BaseViewHolder, item: Post) {
        val layoutLike = holder.getView<LinearLayout>(R.id.ll_like)
        val likeIv = holder.getView<ImageView>(R.id.like_iv)
        val likeTv = holder.getView<TextView>(R.id.like_count_tv)
        likeIv.setImageResource(if (item.is_liked) R.drawable.like_ic else R.drawable.disable_like_ic)
        likeTv.text = item.like_count

        layoutLike.setOnClickListener {

            val currentTime = System.currentTimeMillis()
            val lastClickTime = likeCooldownMap[item.post_id] ?: 0L

            // Unlike follow, the cooldown is checked before login here, so a logged-out tap also
            // starts the cooldown.
            if (currentTime - lastClickTime < 500L) {
                Log.e("LikeCooldown", "Cooldown active for postId: ${item.post_id}")
                showToast("请稍候后再点击。")
                return@setOnClickListener
            }
            likeCooldownMap[item.post_id] = currentTime
            if (!MMKVUtil.isLogin()) {
                callLogin()
                return@setOnClickListener
            }
            item.is_liked = !item.is_liked
            // Counts holding "+" stay as they are. Example: "5" liked gives "6"; "0" unliked gives
            // -1, which is clamped to "0"; "99" liked gives 100, which is shown as "99+" and is
            // frozen from then on.
            if (!item.like_count.contains("+")) {
                item.like_count =
                    ((if (item.is_liked) item.like_count.toInt() + 1 else item.like_count.toInt() - 1)
                        .takeIf { it != -1 } ?: 0)
                        .let { if (it < 100) it.toString() else "99+" }
            }
            likeIv.setImageResource(if (item.is_liked) R.drawable.like_ic else R.drawable.disable_like_ic)
            likeTv.text = item.like_count
            // The post and the row are updated before the listener is told, sending 1 for a like
            // and 0 for an unlike.
            onLikeClickListener.onLikeClicked(item.post_id, if (item.is_liked) 1 else 0)
        }

    }

    /**
     * Reads the effective state the same way the button did, flips it, stores it in both the cache
     * and the post, and redraws the tapped button directly before updating other rows and calling
     * the listener.
     */
    private fun toggleFollowState(item: Post, position: Int, followButton: ImageView) {
        val userId = item.user.id.toInt()
        val isFollow = userFollowStateMap[userId] ?: item.is_followed
        val newState = !isFollow
        userFollowStateMap[userId] = newState
        item.is_followed = newState
        updateFollowButtonBackground(followButton, newState, item)
        notifyFollowStateChange(userId, newState)
        onFollowClickListener.onFollowClicked(item.user.id, if (newState) 1 else 0)
    }

    /**
     * The tapped post already holds the new state, so only other posts by the author that still
     * hold the old state are changed; each one is notified with a Bundle payload flagged
     * followStateChanged.
     */
    private fun notifyFollowStateChange(userId: Int, isFollowed: Boolean) {
        postsList.forEachIndexed { index, post ->
            if (post.user.id.toInt() == userId && post.is_followed != isFollowed) {
                post.is_followed = isFollowed
                val payloads = Bundle().apply { putBoolean("followStateChanged", true) }
                notifyItemChanged(index, payloads)
            }
        }
    }

    private fun updateFollowButtonBackground(
        followButton: ImageView,
        isFollowed: Boolean,
        item: Post
    ) {
        Log.e("test_follow", "isFollow $isFollowed")
        // The icon follows the isFollowed argument, the state that the next tap toggles from:
        // userFollowStateMap's value for the author when it holds one, else item.is_followed.
        followButton.setImageResource(if (isFollowed) R.drawable.unfollow_btn else R.drawable.follow)
    }

    /** A post that the page sets, as on return from its detail, brings its author's follow state. */
    override fun setData(index: Int, data: Post) {
        // Overwrites any toggle cached earlier for this author, so the page's data becomes the
        // state shown on that author's other posts.
        userFollowStateMap[data.user.id.toInt()] = data.is_followed
        super.setData(index, data)
    }

    @OptIn(UnstableApi::class)
    override fun convert(holder: BaseViewHolder, item: Post) {
        holder.itemView.tag = holder
        val profileImageView = holder.getView<ImageView>(R.id.profile_image_view)
        bindImage(profileImageView, item.user.avatar)
        val ivTitleLevel = holder.getView<ImageView>(R.id.ivTitleLevel)
        bindUserLevelImage(ivTitleLevel, item.user.level)
        holder.setText(R.id.user_name_tv, item.user.nickname)
        holder.setText(R.id.post_time_tv, item.create_time)
        handleHolder(holder, item)
        holder.getView<TextView>(R.id.comment_count_tv).text = item.comment_count.toString()

        handleLikeState(holder, item)
        // The positions passed here are read at bind time, unlike the listeners, which read
        // adapterPosition when tapped.
        handleFollowButton(holder, item, holder.adapterPosition)
        handleShareState(holder, item, holder.adapterPosition)
        handleMediaContent(holder, item)

        setDescriptionWithSeeMore(holder, item)

        handlePinnedPost(holder, item.is_top)
    }

    /**
     * Only is_top == 1 shows the pinned banner; any other value hides it and sets the name's top
     * margin to 8 raw pixels, not dp.
     */
    private fun handlePinnedPost(holder: BaseViewHolder, isTop: Int) {
        val pinPostLl = holder.getView<LinearLayout>(R.id.pinned_post_Ll)
        val userNameTv = holder.getView<TextView>(R.id.user_name_tv)
        if (isTop == 1) {
            pinPostLl.visibility = View.VISIBLE
        } else {
            pinPostLl.visibility = View.GONE
            val layoutParams = userNameTv.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = 8
            userNameTv.layoutParams = layoutParams
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * Shows a toast, then the login sheet. Dismissing it while still logged out does nothing; a
     * successful login tells the follow listener and sets refreshHistoryLogin to true.
     */
    private fun callLogin() {
        showToast(R.string.str_please_login)

        // 显示登录底部弹窗
        val loginBottomSheet =
            LoginSignupBottomSheetFragment.newLoginSignupBottomSheetFragment("mineFrgment2")
        loginBottomSheet.setOnDismissListener {
            // 登录完成后刷新关注状态
            if (MMKVUtil.isLogin()) {
                Log.e("test_toast", "login success")
                onFollowClickListener.loginStatusChange()
                App.eventViewModelInstance.refreshHistoryLogin.value = true
            }
        }
        loginBottomSheet.show(fragmentManager, "mineFrgment2")

    }
}
