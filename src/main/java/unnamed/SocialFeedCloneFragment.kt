/*
 * Shows one tab of a social post feed in a RecyclerView, with paging, pull-to-refresh, a cached
 * first page, an ad grid and inline video that plays in the item that is fully on screen. One
 * ExoSocialVideoView and one SVideoController are shared by all rows: startPlayAt moves the player
 * into a row's player_container and records mCurPos, and releaseVideo tears it down and sets
 * mCurPos back to -1. The tab id from the arguments decides which LiveData is observed, which
 * cache is read and written, and whether a login is needed (tab 0). Requests go through
 * SocialViewModel, and results come back through observeTabData into mList and the adapter, with
 * pageNum marking the page in flight. Shared flags such as HAVE_ACTION, POST and CLICK_POSITION
 * carry edits from the detail screen back into the list in onResume.
 */
package unnamed

import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jsj.library.base.fragment.BaseFragment
import com.jsj.library.rxbus.EventInfo
import com.jsj.library.rxbus.RxBus
import com.jsj.library.rxbus.RxEvent
import com.jsj.library.util.LogUtil
import com.jsj.library.util.MMKVUtil
import com.jsj.library.util.NetworkUtil
import com.jsj.library.util.showToast
import com.privetia.app.App
import com.privetia.app.R
import com.privetia.app.adapter.AdsAdapter
import com.privetia.app.adapter.SocialPostLoadMoreCloneAdapter
import com.privetia.app.databinding.FragmentSocialFeedBinding
import com.privetia.app.delegate.OnItemChildClickListener
import com.privetia.app.dkplayer.util.Utils
import com.privetia.app.dkplayer.util.VideoViewManager2
import com.privetia.app.dkplayer.widget.controller.SVideoController
import com.privetia.app.dkplayer.widget.videoview.ExoSocialVideoView
import com.privetia.app.model.AdsBean
import com.privetia.app.model.social.CacheInfo
import com.privetia.app.model.social.Post
import com.privetia.app.model.social.SocialPostBean
import com.privetia.app.network.NetworkStateMonitor
import com.privetia.app.router.Router
import com.privetia.app.ui.newlogin.LoginSignupBottomSheetFragment
import com.privetia.app.ui.social.SocialDetailActivity
import com.privetia.app.ui.social.interfaces.OnFollowClickListener
import com.privetia.app.ui.social.interfaces.OnLikeClickListener
import com.privetia.app.utils.CacheUtil
import com.privetia.app.utils.GridSpacingItemDecoration
import com.privetia.app.utils.config.CLICK_POSITION
import com.privetia.app.utils.config.HAVE_ACTION
import com.privetia.app.utils.config.IS_FOLLOW_ACTION
import com.privetia.app.utils.config.POST
import com.privetia.app.utils.config.isImagePreview
import com.privetia.app.viewmodel.AppConfigModel
import com.privetia.app.viewmodel.SocialViewModel

import xyz.doikki.videocontroller.component.SPrepareView
import xyz.doikki.videocontroller.component.STitleView
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.util.L

/**
 * The fragment itself is passed as the like, follow and item-child listener to the post adapter in
 * initAdapter, so row clicks come back to the overrides below.
 */
class SocialFeedCloneFragment :
    BaseFragment<SocialViewModel, FragmentSocialFeedBinding>(),
    OnLikeClickListener,
    OnFollowClickListener, OnItemChildClickListener {

    private var networkMonitor: NetworkStateMonitor? = null
    private lateinit var mRecyclerView: RecyclerView
    private var isLoading = false
    private lateinit var socialPostListAdapter: SocialPostLoadMoreCloneAdapter
    private lateinit var emptyViewMain: View
    private lateinit var emptyViewNoLoginView: View
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mVideoView: ExoSocialVideoView
    private lateinit var mController: SVideoController
    private lateinit var adsAdapter: AdsAdapter
    /**
     * Set by bus event 132 and cleared by 139; while it is true, a scroll that comes to rest does
     * not start autoplay.
     */
    private var blockAutoPlay = false
    /**
     * Set when a detail click switches the shared player to another row; restoreVideoView reads it
     * once and then clears it.
     */
    private var shouldPlay = false
    /**
     * Login state last seen by onResume; a mismatch with the current state makes onResume clear
     * and reload the list.
     */
    private var wasLoggedIn = MMKVUtil.isLogin()
    companion object {
        // The tab id travels in the arguments under "tab_id" so that onCreate can read it back
        // after the fragment is recreated.
        fun newInstance(tabId: Int): SocialFeedCloneFragment {
            val fragment = SocialFeedCloneFragment()
            val args = Bundle().apply {
                putInt("tab_id", tabId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Overwritten in onCreate from the arguments, so this default only holds before onCreate or
     * until updateTabId changes it.
     */
    private var tabId: Int = 2
    private var tabIdStr = ""


    /**
     * Backing list of the post adapter; every position used by the play, preload and follow code
     * indexes into it. onResume can replace it with a new list, which is then handed to the
     * adapter through setList.
     */
    private var mList = ArrayList<Post>() // Initialize the list here

    /**
     * Page of the latest request; 1 means the next result replaces the list instead of being
     * appended to it.
     */
    private var pageNum: Int = 1
    private val titleViewCallback = STitleView.TitleViewCallback {
        toggleController()
    }
    // Initialize the user status map
    private val userStatusMap = mutableMapOf<Long, Long>()
    /**
     * Adapter position of the row that holds the shared player, or -1 when no row does; mLastPos
     * keeps the last such row so onResume can put the player back.
     */
    private var mCurPos: Int = -1
    private var mLastPos: Int = -1
    /**
     * On tab 0, a status of 0 drops every post by that user, first from the adapter row by row and
     * then from mList, and resets the adapter from mList. On other tabs only the request is sent.
     */
    override fun onFollowClicked(userId: Long, status: Int) {
        Log.e("test_follow", "click $status")
        mViewModel.userFollowAction(userId, status)
        if (tabId == 0 && status == 0) {
            val size = mList.size
            for (i in 0 until size) {
                if (mList[i].user.id == userId) {
                    Log.e("test_remove", "i $i remove")
                    socialPostListAdapter.removeAt(i)
                } else {
                    Log.e("test_remove", "i $i not remove")
                }
            }
            mList.removeIf {
                it.user.id == userId
            }
            socialPostListAdapter.setList(mList)
            Log.e("test_remove", "size ${mList.size}")
            showEmptyStateIfNeeded()
        }
    }

    override fun onLikeClicked(postId: Int, status: Int) {
        mViewModel.postReaction(postId, status)
    }

    /**
     * startPlayAt ignores the position if it is already playing or out of range.
     */
    override fun onItemChildClick(position: Int) {
        LogUtil.d("MCurrentPos$mCurPos")
        startPlayAt(position)
    }

    /**
     * Builds the single controller and player that are reused for every row; the player is not
     * attached to any row until startPlayAt.
     */
    private fun initVideoView() {
        mController = SVideoController(requireActivity())
        mController.addDefaultControlComponent("", false)
        mController.setCallback(titleViewCallback)
        mVideoView = ExoSocialVideoView(requireContext())
        mVideoView.setVideoController(mController)
        mVideoView.setOnStateChangeListener(object : BaseVideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                LogUtil.d("clone player state>>> ${playState}")
                // When playback goes back to idle, the player is taken out of its row and the row
                // is moved from mCurPos to mLastPos, so the view can later be restored.
                if (playState == BaseVideoView.STATE_IDLE) {
                    Utils.removeViewFormParent(mVideoView)
                    mLastPos = mCurPos
                    mCurPos = -1
                }
            }
        })

    }

    private fun toggleController() {
        mController.toggle()
    }

    /**
     * The page number is bumped before the request; a successful page reaches observeTabData,
     * where pageNum above 1 makes it append. Each request asks for 10 posts.
     */
    private fun loadMoreData() {
        isLoading = true
        pageNum++
        mViewModel.getSocialPostBeanList(pageNum, 10, false, tabId) {
            // The failed page is asked for again on retry.
            pageNum--
            socialPostListAdapter.loadMoreModule.loadMoreFail()
            showToast(it.errorMsg)
        }
    }

    /**
     * Builds the list that is written to the cache: cached posts come after any new posts whose
     * post_id is not cached yet, duplicates are dropped and at most 10 are kept. Example: cached
     * [A,B,C] and new [D,A] give [D,A,B,C]; with no cache, the first 10 new posts are kept.
     */
    private fun mergePosts(existingPosts: List<Post>?, newPosts: List<Post>): List<Post> {
        if (existingPosts.isNullOrEmpty()) return newPosts.take(10)

        val existingIds = existingPosts.map { it.post_id }.toSet()
        val uniqueNewPosts = newPosts.filter { !existingIds.contains(it.post_id) }
        val combinedPosts = (uniqueNewPosts + existingPosts).distinctBy { it.post_id }

        return combinedPosts.take(10)
    }

    /**
     * Each result ends the refresh spinner. On page 1 the list and adapter are rebuilt and the
     * cache is updated; any non-empty page is then appended. Example: a page of 7 posts calls
     * loadMoreEnd, a page of 10 calls loadMoreComplete, and an empty or null page calls
     * loadMoreEnd.
     */
    private fun observeTabData(liveData: LiveData<SocialPostBean>) {
        liveData.observe(viewLifecycleOwner, Observer { bean ->
            mRecyclerView.visibility = View.VISIBLE
            isLoading = false
            mBinding.refreshLayout.isRefreshing = false

            // A new adapter on page 1 starts with fresh load-more state instead of the state left
            // by earlier pages.
            if (pageNum == 1) {
                mList.clear()
                initAdapter()
                updateCache(bean)
            }

            bean?.list?.let { newList ->
                LogUtil.d("mCurPos $mCurPos")
                // The position is read before setList rebinds the rows.
                val playPosition = mCurPos
                if (newList.isNotEmpty()) {
                    mList.addAll(newList)
                    socialPostListAdapter.setList(mList)
                    // A page shorter than the page size is the last. This comes after setList,
                    // which resets the load-more state; an empty page ends it below.
                    if (newList.size < 10) {
                        socialPostListAdapter.loadMoreModule.loadMoreEnd()
                        LogUtil.d("playPos1 -> $mCurPos")
                    } else {
                        socialPostListAdapter.loadMoreModule.loadMoreComplete()
                        LogUtil.d("playPos2 -> $mCurPos")
                    }
                    // If the remembered position still exists and holds a video, the player is
                    // released, which also sets mCurPos back to -1; a non-video post there keeps
                    // mCurPos unchanged.
                    if (playPosition != -1 && playPosition < mList.size) {
                        val post = mList[playPosition]
                        mCurPos = playPosition
                        if (post.isVideo) {
                            releaseVideo()
                        }
                    }
                } else {
                    socialPostListAdapter.loadMoreModule.loadMoreEnd()
                    LogUtil.d("playPos4 -> $mCurPos")
                }
            } ?: run {
                socialPostListAdapter.loadMoreModule.loadMoreEnd()
                LogUtil.d("playPos5 -> $mCurPos")
            }

            showEmptyStateIfNeeded()
        })
    }



    /**
     * Does nothing when no row holds the player. It is called from onPause, unless a detail screen
     * is opening, and for bus events 132 and 137.
     */
    private fun pauseVideo() {
        if (mCurPos != -1) {
            // A video that is still preparing is released instead of paused. In both cases
            // mLastPos records the item for later restore, before the release clears mCurPos.
            mLastPos = mCurPos
            if (mVideoView.currentPlayState == BaseVideoView.STATE_PREPARING) {
                releaseVideo()
            } else {
                mVideoView.pause()
            }
        }
    }

    /**
     * Resets to page 1 and clears mList at once, but the adapter only sees the change when the
     * result arrives in observeTabData. On failure the spinner stops and, since mList is now
     * empty, the empty view is shown.
     */
    private fun refreshPostList(isShowDialog: Boolean) {
        pageNum = 1
        mList.clear()
        mBinding.socialFeedRecyclerview.visibility = View.VISIBLE

        isLoading = true
        emptyViewMain.visibility = View.GONE
        // The no-login view stays visible while logged out, even though the request is still sent.
        emptyViewNoLoginView.visibility = if (MMKVUtil.isLogin()) View.GONE else View.VISIBLE

        mViewModel.getSocialPostBeanList(pageNum, 10, isShowDialog, tabId) {
            showToast(it.errorMsg)
            mBinding.refreshLayout.isRefreshing = false
            isLoading = false
            showEmptyStateIfNeeded()
        }
    }

    /**
     * Each event type registered here is handled in onRxEvent; the same four are unregistered in
     * onDestroyView and onDestroy.
     */
    private fun registerRxBus() {
        RxBus.getInstance().register(132, this)
        RxBus.getInstance().register(134, this)
        RxBus.getInstance().register(137, this)
        RxBus.getInstance().register(139, this)
    }

    private fun unregisterRxBus() {
        RxBus.getInstance().unregister(132, this)
        RxBus.getInstance().unregister(134, this)
        RxBus.getInstance().unregister(137, this)
        RxBus.getInstance().unregister(139, this)
    }

    /**
     * Called both when a video is playing and when none is, so each step checks or tolerates the
     * current state; it always leaves mCurPos at -1 and the activity in portrait.
     */
    private fun releaseVideo() {
        mVideoView.release()
        mController.hide()
        if (mVideoView.isFullScreen) {
            mVideoView.stopFullScreen()
        }
        if (mActivity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        mCurPos = -1
    }


    private var isVideoDetailOpen = false
    /**
     * Only the field changes; the LiveData that createObserver already chose is not switched here.
     */
    fun updateTabId(pos: Int) {
        tabId = pos
    }

    /**
     * Puts the shared player back into the row at mCurPos after the detail screen closes. It
     * returns quietly if that row is not laid out or its tag is not a BaseViewHolder.
     */
    private fun restoreVideoView() {
        val itemView = mLinearLayoutManager.findViewByPosition(mCurPos)
        if (itemView == null) {
            return
        }
        val tag = itemView.tag
        if (tag !is BaseViewHolder) {
            return
        }
        val viewHolder: BaseViewHolder = tag
        val playerContainer: FrameLayout = viewHolder.getView<FrameLayout>(R.id.player_container)
        val prepareView = viewHolder.getView<SPrepareView>(R.id.prepare_view)
        // The player stored under this tab id, the same key startPlayAt uses, replaces mVideoView.
        mVideoView = VideoViewManager2.getInstance().get(tabId.toString()) as ExoSocialVideoView
        Utils.removeViewFormParent(mVideoView)
        Utils.removeViewFormParent(mController)
        // Index 0 puts the player first among the container's children, so the prepare view and
        // other children draw above it.
        playerContainer.addView(mVideoView, 0)
        mController.addControlComponent(prepareView, true)
        mVideoView.setVideoController(mController)
        // The controller is given the player's current states so its UI matches a player that may
        // already be paused or playing.
        mController.setPlayState(mVideoView.currentPlayState)
        mController.setPlayerState(mVideoView.currentPlayerState)
        // Only after a detail click switched rows: a paused player gets resume then pause, and
        // shouldPlay is cleared so this runs once.
        if (mVideoView.currentPlayState == BaseVideoView.STATE_PAUSED && shouldPlay) {
            mVideoView.resume()
            mVideoView.pause()
            shouldPlay = false
        }
    }

    /**
     * Only tabs 1 and 2 have a cache; any other tab logs and returns without loading anything. A
     * cache hit fills the list with no network call, and a miss falls back to refreshPostList.
     */
    private fun loadCachedPosts(isShowDialog: Boolean) {
        val cacheInfo = when (tabId) {
            1 -> {
                // Attempt to load from Recommended cache
                val recommendedCache = CacheUtil.getSocialRecommendCache()
                CacheInfo(
                    data = if (recommendedCache?.data != null) recommendedCache.data.list else null,
                    type = "recommend"
                )
            }

            2 -> {
                // Attempt to load from General Social cache
                val generalCache = CacheUtil.getSocialCache()
                CacheInfo(
                    data = if (generalCache?.data != null) generalCache.data.list else null,
                    type = "social"
                )
            }

            else -> {
                // Invalid tabId
                Log.i("CACHE", "Invalid tab ID: $tabId")
                return
            }
        }

        // Check if the cache contains valid data
        if (!cacheInfo.data.isNullOrEmpty()) {
            mList.clear()
            mList.addAll(cacheInfo.data)
            socialPostListAdapter.setList(mList)
            Log.i(
                "CACHE",
                "Loaded from ${cacheInfo.type} cache: ${cacheInfo.data.size} items"
            )
        } else {
            Log.i("CACHE", "No ${cacheInfo.type} cache data found, refreshing data...")
            refreshPostList(isShowDialog)
        }
    }


    /**
     * Used by pull-to-refresh; loadData still shows the login prompt for tab 0 when logged out.
     */
    private fun resetAndLoad() {
        releaseVideo()
        loadData(false)
    }


    /**
     * Copies the cached advert config into AppConfigModel, maps each ranking entry to an AdsBean
     * and shows them in a 5-column grid. The grid is hidden when ad setup has not succeeded or
     * there are no ranking entries.
     */
    private fun setupRecommendAds() {

        val advertData = CacheUtil.getAdvertCache()
        advertData?.let {
            AppConfigModel.advertData = it.data
        }
        if (AppConfigModel.isAdvertInitSuccess) {
            if (!AppConfigModel.advertData.ranking.isNullOrEmpty()) {
                val adsList = ArrayList<AdsBean>()
                (0..<AppConfigModel.advertData.ranking.size).forEach { i ->
                    val ad = AdsBean().apply {
                        content = AppConfigModel.advertData.ranking[i].data.image
                        req_content = AppConfigModel.advertData.ranking[i].data.url
                        name = AppConfigModel.advertData.ranking[i].remarks
                    }
                    adsList.add(ad)
                }
                // The list is shuffled before it is handed to the adapter, so click positions and
                // adsList indices still match.
                adsList.shuffle()
                adsAdapter = AdsAdapter(adsList)
                mBinding.revAds.addItemDecoration(
                    GridSpacingItemDecoration(
                        5,
                        5,
                        15,
                        false
                    )
                )

                mBinding.revAds.layoutManager = GridLayoutManager(this.context, 5)
                mBinding.revAds.adapter = adsAdapter
                adsAdapter.notifyDataSetChanged()

                // The index i points into the same shuffled adsList the adapter shows.
                adsAdapter.setOnItemClickListener { adapter, view, i ->
                    val url = adsList[i].req_content
                    Router.openBrowser(this.context, url)
                }
                mBinding.revAds.visibility = View.VISIBLE
            }else{
                mBinding.revAds.visibility = View.GONE
            }
        } else {
            mBinding.revAds.visibility = View.GONE
        }
    }

    /**
     * Sets up the layout manager, then listeners that preload videos as rows attach, release the
     * player when its row detaches, keep a preload window around the visible rows and autoplay
     * when scrolling stops; then it installs the adapter.
     */
    private fun setupRecyclerView() {
        mLinearLayoutManager = LinearLayoutManager(requireContext())
        mRecyclerView = mBinding.socialFeedRecyclerview.apply {
            layoutManager = mLinearLayoutManager
        }



        mRecyclerView.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val position = mRecyclerView.getChildAdapterPosition(view)
                // Views with no adapter position, or past the end of mList, have no post to
                // preload.
                if (position == RecyclerView.NO_POSITION || position >= mList.size) {
                    return
                }
                val data = mList[position]
                if (data.isVideo) {
                    val playUrl = data.files[0].resourceURL
                    // Preload the video URL for the newly attached view with the position
                    App.preloadManager.addPreloadTask(playUrl, position)
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                val position = mRecyclerView.getChildAdapterPosition(view)
                if (position == RecyclerView.NO_POSITION || position >= mList.size) {
                    return
                }
                val data = mList[position]
                if (data.isVideo) {
                    val playerContainer = view.findViewById<FrameLayout>(R.id.player_container)
                    if (playerContainer != null) {
                        val v = playerContainer.getChildAt(0) ?: return
                        // Only the row that holds the shared player releases it, and a player in
                        // fullscreen keeps running when its row scrolls off.
                        if (v == mVideoView && !mVideoView.isFullScreen) {
                            releaseVideo()
                        }
                    }
                    val playUrl = data.files[0].resourceURL
                    // Remove preload task when the view is detached to save resources
                    App.preloadManager.removePreloadTask(playUrl)
                }
            }
        })

        // The preload window reaches this many rows past the visible range. Example: visible rows
        // 4 to 6 give a window of 2 to 8; tasks are added for 4 to 8, removed for rows below 2 or
        // above 8, and rows 2 and 3 are left as they are.
        val scrollThreshold = 2

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Autoplay runs only when scrolling comes to rest and no bus event has blocked it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !blockAutoPlay) {
                    autoPlayVisibleVideo(recyclerView)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // At the top of the list the app bar is expanded, and pull-to-refresh is enabled
                // only there so a downward swipe inside the list scrolls instead.
                if (!recyclerView.canScrollVertically(-1)) {
                    mBinding.appBarLy.setExpanded(true, true)
                }
                mBinding.refreshLayout.isEnabled = !recyclerView.canScrollVertically(-1)

                // When nothing is laid out both values are -1; the mList.indices check below skips
                // the negative index.
                val firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition()
                val lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition()

                // Log the visible range for debugging
                for (i in firstVisibleItem..lastVisibleItem) {
                    Log.d("RecyclerView", "Visible item: $i")
                }

                // Adjust preload range based on scroll threshold
                val preloadStart = firstVisibleItem - scrollThreshold
                val preloadEnd = lastVisibleItem + scrollThreshold

                // Preload the visible items and the ones just below them
                for (i in firstVisibleItem..preloadEnd) {
                    if (i in mList.indices) {
                        val post = mList[i]
                        if (post.isVideo) {
                            val playUrl = post.files[0].resourceURL
                            App.preloadManager.addPreloadTask(playUrl, i)
                        }
                    }
                }

                // Manage task deletion outside the preloading range
                for (i in mList.indices) {
                    if (i < preloadStart || i > preloadEnd) {
                        val post = mList[i]
                        if (post.isVideo) {
                            val playUrl = post.files[0].resourceURL
                            App.preloadManager.removePreloadTask(playUrl)
                        }
                    }
                }
            }
        })

        // Initialize the adapter and set up load more functionality
        initAdapter()
        setupLoadMore()
    }


    /**
     * Chooses the LiveData for the tab; any tab id other than 0, 1 or 2 throws, so tabId must
     * already be valid when this runs.
     */
    override fun createObserver() {
        super.createObserver()
        when (tabId) {
            0 -> observeTabData(mViewModel.socialPostFollowList)
            1 -> observeTabData(mViewModel.socialRecommendPostList)
            2 -> observeTabData(mViewModel.socialPostBeanList)
            else -> throw IllegalArgumentException("Invalid tab ID")
        }
    }

    /**
     * Acts only on an empty list: it rebuilds the adapter, enables pull-to-refresh so a retry is
     * possible, and swaps the list for the empty view. It never hides the empty view;
     * refreshPostList does that.
     */
    private fun showEmptyStateIfNeeded() {
        if (mList.isEmpty()) {
            initAdapter()
            mBinding.refreshLayout.isEnabled = true
            emptyViewMain.visibility = View.VISIBLE
            mRecyclerView.visibility = View.GONE
            mBinding.emptyview.errorhint.text = if (tabId == 0)
                "快关注你喜欢的贴子吧！" else "空空如也"

        }
    }

    /**
     * Applies a follow change made on the detail screen. On tab 0 an unfollowed POST removes that
     * user's posts; otherwise the new state is copied to all of that user's posts.
     */
    private fun handleFollowAction() {
        if (tabId == 0) {
            Log.e("test_follow", "tabID 0")
            if (!POST!!.is_followed) {
                removeUnfollowedPosts()
                return
            }
        } else {
            Log.e("test_follow", "tabId $tabId")
        }
        updateFollowState()
    }

    /**
     * By now handlePostAction has put POST at CLICK_POSITION, so that row holds the new
     * is_followed value. Example: posts at 1 and 4 by the same user, clicked at 1: rows 1 and 4
     * both get the value and are rebound.
     */
    private fun updateFollowState() {
        val size = mList.size
        for (i in 0 until size) {
            if (mList[i].user.id == mList[CLICK_POSITION].user.id) {
                mList[i].is_followed = mList[CLICK_POSITION].is_followed
                Log.e("test_follow", "posi $i ${mList[i].is_followed}")
                socialPostListAdapter.setData(i, mList[i])
            }
        }
    }

    /**
     * Drops every post whose user id matches POST, compared as Int, and then resyncs the adapter
     * and checks for the empty state.
     */
    private fun removeUnfollowedPosts() {
        mList.removeIf {
            it.user.id.toInt() == POST!!.user.id.toInt()
        }
        socialPostListAdapter.setList(mList)
        showEmptyStateIfNeeded()
    }

    /**
     * Runs on every onResume. An action is applied only if CLICK_POSITION is inside mList; the
     * flags are cleared after use so it is applied once, while an out-of-range position leaves
     * HAVE_ACTION set.
     */
    private fun handlePostAction() {
        if (HAVE_ACTION) {
            Log.e("test_follow", "havFun")
            // Handle the action
            Log.d("SocialFeedFragment", "Handling post action")
            if (mList.size > CLICK_POSITION) {
                Log.e("test_follow", "size > click position")
                mList[CLICK_POSITION] = POST!!
                HAVE_ACTION = false

                if (IS_FOLLOW_ACTION) {
                    Log.e("test_follow", "follow action true")
                    handleFollowAction()
                    IS_FOLLOW_ACTION = false
                } else {
                    Log.e("test_follow", "follow action false")
                    socialPostListAdapter.setData(CLICK_POSITION, POST!!)
                }
            } else {
                Log.e("test_follow", "< size")
            }
        }
    }


    /**
     * True when there is no cache, or when any new post_id is not cached; false for an empty new
     * list. Example: cache {1,2} with new [2,3] gives true, and new [2] gives false.
     */
    private fun hasNewPosts(existingPosts: List<Post>?, newPosts: List<Post>): Boolean {
        if (existingPosts.isNullOrEmpty()) return true

        val existingIds = existingPosts.map { it.post_id }.toSet()
        return if (newPosts.isNotEmpty()) {
            newPosts.any { it.post_id !in existingIds }
        } else {
            false
        }
    }

    /**
     * Only tabs 1 and 2 write a cache. When new posts are found, the response is stored with its
     * list replaced by the mergePosts result; hasNewPost is only logged.
     */
    private fun updateCache(response: SocialPostBean) {
        when (tabId) {
            2 -> {
                val cachedBean = CacheUtil.getSocialCache()
                val cachedList = cachedBean?.data?.list
                var hasNewPost = false

                if (cachedList.isNullOrEmpty() || hasNewPosts(cachedList, response.list)) {
                    val updatedList = mergePosts(cachedList, response.list)
                    CacheUtil.setSocialCache(response.copy(list = updatedList))
                    hasNewPost = true
                }
                LogUtil.d("Social Post Bean $hasNewPost")
            }

            1 -> {
                val cachedBean = CacheUtil.getSocialRecommendCache()
                val cachedList = cachedBean?.data?.list
                var hasNewPost = false

                if (cachedList.isNullOrEmpty() || hasNewPosts(cachedList, response.list)) {
                    val updatedList = mergePosts(cachedList, response.list)
                    CacheUtil.setSocialRecommendCache(response.copy(list = updatedList))
                    hasNewPost = true
                }
                LogUtil.d("Social Recommend Post $hasNewPost")
            }
        }
    }

    /**
     * Creates a new adapter around mList every time it is called, with the fragment as the row
     * listeners. The click lambda starts or switches the video and opens the detail screen;
     * load-more is wired again because its listener belongs to the adapter instance.
     */
    private fun initAdapter() {
        socialPostListAdapter = SocialPostLoadMoreCloneAdapter(
            mList,
            mRecyclerView,
            viewLifecycleOwner,
            this,
            this,
            childFragmentManager,
            this
        ) { post ,pos->
            // False when no player existed yet for this tab and a new one was started
            var reusedPlayer = true
            // No stored player for this tab means startPlayAt creates the playback; with a stored
            // player, a different row is released and restarted, while the same row keeps playing.
            if (post.isVideo) {
                val vv = VideoViewManager2.getInstance().get(tabId.toString())
                if (vv == null) {
                    startPlayAt(pos)
                    reusedPlayer = false
                } else {
                    if (pos != mCurPos) {
                        releaseVideo()
                        startPlayAt(pos)
                        // Set even when startPlayAt returned early, for example when the row is
                        // not laid out.
                        mCurPos = pos
                        shouldPlay = true
                    }
                }
                // isVideoDetailOpen stops onPause from pausing the video while the detail screen
                // opens, and onResume uses it to restore the player.
                isVideoDetailOpen = true
                // Kept so onResume checks the clicked row when deciding whether to restore the
                // player.
                mLastPos = pos
            }

            // Launch the detail activity
            startActivity(
                SocialDetailActivity.newIntent(
                    requireContext(),
                    post_id = post.post_id,
                    intentPost = post,
                    isPlayingVideo = if (post.isVideo) {
                        // These values are read after any startPlayAt above, so they describe the
                        // player as it is when the detail screen opens.
                        mVideoView.isPlaying()
                    } else {
                        false
                    },
                    currentPosition = if (post.isVideo) {
                        mVideoView.getCurrentPosition().toInt()
                    } else {
                        0
                    },
                    currentPlayState = if (post.isVideo) {
                        mVideoView.getCurrentPlayState()
                    } else {
                        0
                    },
                    isFromRecyclerView = post.isVideo && reusedPlayer,
                    tabId = tabId.toString()
                )
            )
        }.apply {
            animationEnable = false
            setList(mList)
        }

        // Set the adapter to the RecyclerView
        mRecyclerView.adapter = socialPostListAdapter
        setupLoadMore()
    }

    /**
     * Loads the next page automatically near the end, but not when the first page does not fill
     * the screen; tapping the end footer does nothing.
     */
    private fun setupLoadMore() {
        socialPostListAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMoreCallback()
        }
        socialPostListAdapter.loadMoreModule.isAutoLoadMore = true
        socialPostListAdapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        socialPostListAdapter.loadMoreModule.checkDisableLoadMoreIfNotFullPage()
        socialPostListAdapter.loadMoreModule.enableLoadMoreEndClick = false
    }

    private fun loadMoreCallback() {
        loadMoreData()
    }

    /**
     * Start playing the video at the specified position
     */
    protected fun startPlayAt(position: Int) {
        // Out-of-range and already-playing positions are ignored. Any other playing row is
        // released before the checks below, so a non-video or unlaid row still stops the current
        // video.
        if (position < 0 || position >= mList.size || mCurPos == position) return
        if (mCurPos != -1) {
            releaseVideo()
        }
        val data = mList[position]

        if (!data.isVideo) {
            Log.d("StartPlay", "Skipping non-video item at position: $position")
            return
        }

        val layoutManager = mRecyclerView.layoutManager ?: return
        val itemView = layoutManager.findViewByPosition(position) ?: return
        val tag = itemView.tag

        val viewHolder = tag as? BaseViewHolder ?: return
        val prepareView = viewHolder.getView<SPrepareView>(R.id.prepare_view)
        val playerContainer = viewHolder.getView<FrameLayout>(R.id.player_container)

        val playUrl = data.files[0].resourceURL
        // The preload manager maps the post's URL to the URL that is actually played.
        val finalUrl = App.preloadManager.getPlayUrl(playUrl)

        mController.addControlComponent(prepareView, true)
        mVideoView.setUrl(finalUrl)                  // Apply the video URL
        Utils.removeViewFormParent(mVideoView)
        playerContainer.addView(mVideoView, 0)
        // Stored under the tab id so the detail click and restoreVideoView can find this player.
        VideoViewManager2.getInstance().add(mVideoView, tabId.toString())
        mVideoView.start()

        // mCurPos is set only after playback starts; every earlier return leaves it at -1 or at
        // its old value.
        mCurPos = position

        // Preload the next video in the list
        val nextPosition = position + 1

        // Preload logic
        if (nextPosition < mList.size && mList[nextPosition].isVideo) {
            val nextPlayUrl = mList[nextPosition].files[0].resourceURL
            App.preloadManager.addPreloadTask(nextPlayUrl, nextPosition)
        }
        val previousPosition = position - 1 // Previous video
        // Preload logic
        if (previousPosition >= 0 && mList[previousPosition].isVideo) {
            val previousPlayUrl = mList[previousPosition].files[0].resourceURL
            App.preloadManager.addPreloadTask(previousPlayUrl, previousPosition)
        }
    }


    /**
     * Inflates the binding and creates the monitor, the view model, the shared player and the list
     * before the root view is returned, so later lifecycle steps can use them.
     */
    override fun getRootLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentSocialFeedBinding.inflate(inflater, container, false)
        networkMonitor = NetworkStateMonitor(requireContext())

        mViewModel = viewModels<SocialViewModel>().value

        initVideoView()
        setupRecyclerView()

        return mBinding.root
    }

    /**
     * Picks up the two empty-state views, wires pull-to-refresh to resetAndLoad, registers for bus
     * events and sets up the ad grid.
     */
    override fun setView() {
        super.setView()
        emptyViewMain = mBinding.emptyview.root
        emptyViewNoLoginView = mBinding.noLoginView.root
        mBinding.refreshLayout.setColorSchemeColors(resources.getColor(R.color.color_new))
        mBinding.refreshLayout.setOnRefreshListener {
            resetAndLoad()
        }
        registerRxBus()
        setupRecommendAds()
    }

    override fun initData() {
        super.initData()


    }

    override fun lazyLoadData() {
        // Reset so the result is handled as a first page.
        pageNum = 1
        // Tab 0 needs a login and has no cache. Other tabs try the cache before the network.
        if (!MMKVUtil.isLogin() && tabId == 0) {
            showNotLoggedIn()
        } else if (tabId == 0) {
            refreshPostList(false)
        } else {
            // Load data for specific tab
            loadCachedPosts(false)
        }
    }

    /**
     * Hides the list and the plain empty view, shows the login prompt and expands the app bar;
     * tapping login opens the login sheet.
     */
    private fun showNotLoggedIn() {
        mRecyclerView.visibility = View.GONE
        emptyViewNoLoginView.visibility = View.VISIBLE
        emptyViewMain.visibility = View.GONE
        mBinding.refreshLayout.isRefreshing = false
        mBinding.appBarLy.setExpanded(true, true)
        mBinding.noLoginView.tvLogin.setOnClickListener {
            showLoginSheet()
        }
    }

    /**
     * Same login gate as lazyLoadData but without the cache: any tab other than a logged-out tab 0
     * goes to the network.
     */
    fun loadData(isShowDialog: Boolean) {
        if (!MMKVUtil.isLogin() && tabId == 0) {
            showNotLoggedIn()
        } else {
            refreshPostList(isShowDialog)
        }
    }

    /**
     * Unlike loadData, this gates every tab on login and shows the loading dialog.
     */
    fun loadDataLoginChange() {
        if (!MMKVUtil.isLogin()) {
            showNotLoggedIn()
        } else {
            refreshPostList(true)
        }
    }

    override fun loginStatusChange() {
        Log.e("test_toast", "loginStatusChange ${MMKVUtil.isLogin()}")
        // Calls onResume directly, whose login comparison then reloads the list.
        onResume()
    }

    override fun onClickShared() {
        App.eventViewModelInstance.showShareDialog.value = true
    }

    private fun showLoginSheet() {
        showToast(R.string.str_please_login)
        LoginSignupBottomSheetFragment.newLoginSignupBottomSheetFragment("mineFrgment2")
            .apply {
                // Only a sheet closed after a successful login reloads the feed and sets
                // refreshHistoryLogin.
                setOnDismissListener {
                    if (MMKVUtil.isLogin()) {
                        this@SocialFeedCloneFragment.onResume()
                        App.eventViewModelInstance.refreshHistoryLogin.value = true
                    }
                }
            }.show(childFragmentManager, "mineFrgment2")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt gives 0 when the key is missing, so a fragment without arguments becomes tab 0.
        tabId = arguments?.getInt("tab_id") ?: 0
        tabIdStr = tabId.toString()
        wasLoggedIn = MMKVUtil.isLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseVideo()
        unregisterRxBus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseVideo()
        // Preload tasks belong to this view's rows, so all of them are dropped along with the
        // view.
        App.preloadManager.removeAllPreloadTask()
        unregisterRxBus()
    }

    override fun onPause() {
        super.onPause()
        if (!isVideoDetailOpen) {
            pauseVideo()
        }
    }


    override fun onStart() {
        super.onStart()
    }

    /**
     * A login change clears and reloads the list; then edits from the detail screen are applied,
     * and the player is put back if a video detail was open. Example: mLastPos 3 holding a video
     * with isVideoDetailOpen set restores the player and clears the flag. An image preview skips
     * the restore and only clears isImagePreview.
     */
    override fun onResume() {
        super.onResume()
        if (wasLoggedIn != MMKVUtil.isLogin()) {
            Log.e("test_toast", "onResume != $wasLoggedIn")
            wasLoggedIn = MMKVUtil.isLogin()
            mBinding.socialFeedRecyclerview.visibility = View.GONE
            // A new list, not clear(), is handed to the adapter before loadData refills it.
            mList = ArrayList()
            socialPostListAdapter.setList(mList)
            loadData(false)
        } else {
            Log.e("test_toast", "onResume == $wasLoggedIn")
        }
        handlePostAction()
        if (mLastPos != -1 && mLastPos < mList.size && !isImagePreview) {
            if (mList[mLastPos].isVideo && isVideoDetailOpen) {
                isVideoDetailOpen = false
                restoreVideoView()
            }
        } else if (isImagePreview) {
            isImagePreview = false
        }

    }

    /**
     * Dispatches the four registered bus event types: 132 pauses and blocks autoplay, 139 lifts
     * the block, 137 only pauses, and 134 forces portrait and leaves fullscreen.
     */
    fun onRxEvent(event: RxEvent, eventInfo: EventInfo?) {

        when (event.getType()) {
            132 -> {
                blockAutoPlay = true
                pauseVideo()
            }

            134 -> {
                if (mActivity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                mVideoView.stopFullScreen()
            }

            137 -> pauseVideo()

            139 -> {
                blockAutoPlay = false
            }

        }
    }

    /**
     * Releases any playing video, scrolls to the top and shows the spinner. Online, it refreshes
     * from the network; offline, it loads the cache and stops the spinner at once, and on tab 0
     * loadCachedPosts returns without loading.
     */
    fun refreshRecyclerView() {
        if (mCurPos != -1 && mCurPos < mList.size) {
            if (mList[mCurPos].isVideo) {
                releaseVideo()
            }
        }
        mRecyclerView.scrollToPosition(0)
        mBinding.appBarLy.setExpanded(true, true)
        mBinding.refreshLayout.isRefreshing = true

        if (NetworkUtil.isNetworkAvailable(context)) {
            refreshPostList(false)
        } else {
            loadCachedPosts(false)
            mBinding.refreshLayout.isRefreshing = false
        }
    }

    /**
     * Walks the attached rows from the top. The first video whose container is fully visible
     * starts playing, if it is not already current, and ends the walk. A non-video row more than
     * 80% visible releases the player, and the walk goes on.
     */
    private fun autoPlayVisibleVideo(recyclerView: RecyclerView?) {
        if (recyclerView == null) return
        if (mList.isEmpty()) {
            // Nothing to play when the list is empty
            L.d("postListData is empty, skipping autoplay.")
            return
        }
        val childCount = recyclerView.childCount
        L.d("ChildCount:$childCount")
        for (i in 0 until childCount) {
            val itemView = recyclerView.getChildAt(i) ?: continue // Skip null views

            val tag = itemView.tag
            val viewHolder = tag as? BaseViewHolder ?: continue // Skip if the tag is not a BaseViewHolder

            val adapterPosition = viewHolder.adapterPosition
            // Make sure adapterPosition is valid
            if (adapterPosition < 0 || adapterPosition >= mList.size) {
                L.d("Invalid adapter position: $adapterPosition, skipping.")
                continue
            }
            if (mList[adapterPosition].isVideo) {
                val playerContainer = viewHolder.getView<FrameLayout>(R.id.player_container)
                val r = Rect()
                playerContainer.getLocalVisibleRect(r)
                val height = playerContainer.height
                val visibleHeight = (r.bottom - r.top).coerceAtLeast(0)
                // Example: a container 600 px high with a visible rect from 0 to 600 is 100%
                // visible and can play; a rect from 100 to 600 is not fully visible, so that row
                // is skipped.
                val visiblePercentage = visibleHeight / height.toFloat() * 100

                if (r.top == 0 && r.bottom == height) {
                    if (mCurPos != viewHolder.adapterPosition && visiblePercentage > 50) {
                        startPlayAt(viewHolder.adapterPosition)
                    }
                    return
                }
            } else {
                val rect = Rect()
                val clContainer = viewHolder.getView<ConstraintLayout>(R.id.cl)
                clContainer.getLocalVisibleRect(rect)
                val height = clContainer.height
                val visibleHeight = (rect.bottom - rect.top).coerceAtLeast(0)
                val visiblePercentage = visibleHeight / height.toFloat() * 100

                if (visiblePercentage > 80) {
                    // A mostly visible non-video item stops the current video
                    releaseVideo()
                }
            }
        }
    }


}
