/*
 * Shows one tab of a paged social post feed in a RecyclerView, with the tab id from the fragment
 * arguments choosing both the data source and whether login is needed. Pull-to-refresh, the first
 * lazy load and login events all go through loadData. For tab 0 while logged out, loadData shows a
 * login prompt; otherwise it resets to page one and requests posts, and load-more asks for later
 * pages. Every result comes back through the tab's LiveData observed in createObserver, which
 * clears the shared postList only when page is 1 and otherwise appends. Edits made on the detail
 * screen return through global flags (HAVE_ACTION, CLICK_POSITION, POST, IS_FOLLOW_ACTION) read in
 * onResume.
 */
package com.privetia.app.ui.social

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jsj.library.base.fragment.BaseFragment
import com.jsj.library.util.MMKVUtil
import com.jsj.library.util.showToast
import com.privetia.app.App
import com.privetia.app.R
import com.privetia.app.adapter.SocialPostLoadMoreCloneAdapter
import com.privetia.app.databinding.FragmentSocialFeedBinding
import com.privetia.app.delegate.OnItemChildClickListener
import com.privetia.app.model.social.Post
import com.privetia.app.model.social.SocialPostBean
import com.privetia.app.ui.newlogin.LoginSignupBottomSheetFragment
import com.privetia.app.ui.social.interfaces.OnFollowClickListener
import com.privetia.app.ui.social.interfaces.OnLikeClickListener
import com.privetia.app.utils.config.CLICK_POSITION
import com.privetia.app.utils.config.HAVE_ACTION
import com.privetia.app.utils.config.IS_FOLLOW_ACTION
import com.privetia.app.utils.config.POST
import com.privetia.app.viewmodel.SocialViewModel

class SocialFeedFragment :
    BaseFragment<SocialViewModel, FragmentSocialFeedBinding>(), OnLikeClickListener,
    OnFollowClickListener {

    /**
     * Selects the LiveData in getTabPostList: 0 is the follow list, 1 the recommend list and 2 the
     * general list; any other value throws when observers are set up.
     */
    private var tabId: Int = 0
    /**
     * The one list shared with the adapter: refreshPosts clears it, the observer appends to it and
     * handlePostAction replaces entries by index.
     */
    private  val postList: MutableList<Post> = mutableListOf()
    /**
     * One-based page number; the observer relies on page == 1 to decide whether to clear the list
     * before adding results.
     */
    private var page: Int = 1
    private  var isLoadingMore: Boolean = false
    private lateinit var postAdapter: SocialPostLoadMoreCloneAdapter
    private lateinit var noDataView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var noLoginView: View
    companion object {
        /**
         * The tab id is stored under "tab_id", which onCreate reads back.
         */
        fun newInstance( tabId: Int): SocialFeedFragment {
            val fragment = SocialFeedFragment()
            val args = Bundle()
            args.putInt("tab_id", tabId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument falls back to 0, the tab that requires login.
        tabId = arguments?.getInt("tab_id", 0) ?: 0
    }




    override fun getRootLayout(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentSocialFeedBinding.inflate(inflater, container, false)
        // The view model is resolved here so that mViewModel is set before the adapter and the
        // observers use it.
        mViewModel = viewModels<SocialViewModel>().value
        // This must follow inflation because it reads socialFeedRecyclerview from the binding.
        initRecyclerView()
        return mBinding.root
    }

    override  fun setView() {
        super.setView()
        noDataView = mBinding.emptyview.root
        noLoginView = mBinding.noLoginView.root
        mBinding.refreshLayout.setColorSchemeColors(resources.getColor(R.color.color_new))
        // Set up SwipeRefresh listener
        mBinding.refreshLayout.setOnRefreshListener {
            loadData(false)
        }
    }

    override fun lazyLoadData() {
        // The first visible load starts from page one and shows the loading dialog.
        page = 1
        loadData(true)
    }

    override fun createObserver() {
        super.createObserver()
        // Each emission either replaces or extends the list. For example, page 2 returning 10
        // posts on top of 10 gives 20 items passed to setList. A null bean or a null list adds
        // nothing and only updates the empty state.
        getTabPostList().observe(viewLifecycleOwner) { postBean ->
            isLoadingMore = false
            mBinding.refreshLayout.isRefreshing = false
            if (page == 1) postList.clear()
            postBean?.let { resp ->
                resp.list?.let { posts ->
                    postList.addAll(posts)
                    postAdapter.setList(postList)
                    updateEmptyState()
                } ?: updateEmptyState()
            } ?: updateEmptyState()
        }

        // Any emission reloads the tab from page 1, whatever its value; the login sheet's dismiss
        // listener posts true here.
        App.eventViewModelInstance.refreshHistoryLogin.observe(viewLifecycleOwner) { isLogin ->
            loadData(true)
            Log.i("ISLOGIN", "isLogin::${isLogin}")
        }


    }

    /**
     * refreshPosts is the step that shows the list again and hides this empty view before each new
     * request.
     */
    private fun updateEmptyState() {
        if (postList.isEmpty()) {
            noDataView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }


    override fun onResume() {
        super.onResume()
        // Picks up changes made on the detail screen every time the fragment returns to the
        // foreground.
        handlePostAction()
    }

    override fun onPause() {
        super.onPause()
        showToast("onPuase")

    }

    private fun handlePostAction() {
        if (HAVE_ACTION) {
            Log.d("SocialFeedFragment", "Handling post action")
            // CLICK_POSITION must still index postList. HAVE_ACTION is cleared right after, so
            // each returned post is applied once.
            postList[CLICK_POSITION] = POST!!
            HAVE_ACTION = false
            if (IS_FOLLOW_ACTION) {
                // A follow change spreads to every post by the same author; any other change
                // redraws only the clicked row.
                updateFollowState()
                IS_FOLLOW_ACTION = false
            } else {
                postAdapter.setData(CLICK_POSITION, POST!!)
            }
        }
    }

    private fun updateFollowState() {
        postList.forEachIndexed { index, post ->
            if (post.user.id == postList[CLICK_POSITION].user.id) {
                post.is_followed = postList[CLICK_POSITION].is_followed
                postAdapter.setData(index, post)
            }
        }
    }


    private fun setupPostAdapter() {
        // The fragment serves as both the like listener and the follow listener. A child click
        // stores its position in the global CLICK_POSITION so that handlePostAction knows which
        // entry to replace on return.
        postAdapter = SocialPostLoadMoreCloneAdapter(
            postList,
            recyclerView,
            viewLifecycleOwner,
            this@SocialFeedFragment,
            this@SocialFeedFragment,
            childFragmentManager,
            object : OnItemChildClickListener {
                override fun onItemChildClick(position: Int) {
                    CLICK_POSITION = position
                    openDetail(postList[position])
                }
            }
        ) { post, _ -> openDetail(post) }
        postAdapter.animationEnable = false
        postAdapter.setList(postList)
        recyclerView.adapter = postAdapter
        // Registering the adapter hands it the fragment's lifecycle events.
        lifecycle.addObserver(postAdapter)
    }

    // This page has no player, so the detail screen gets no playback state.
    private fun openDetail(post: Post) = startActivity(
        SocialDetailActivity.newIntent(requireContext(), post.post_id, post, false, 0, 0, false, tabId.toString())
    )

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(requireContext())
        mBinding.socialFeedRecyclerview.layoutManager = layoutManager
        recyclerView = mBinding.socialFeedRecyclerview
        setupPostAdapter()
        setupLoadMore()
    }

    private fun setupLoadMore() {
        val loadMoreModule = postAdapter.loadMoreModule
        // With auto load, reaching the end of the list calls loadNextPage; a first page that does
        // not fill the screen never triggers it.
        loadMoreModule.setOnLoadMoreListener {
            loadNextPage()
        }
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * On success the result arrives through the tab's observer, and since page is above 1 it is
     * appended.
     */
    private fun loadNextPage() {
        isLoadingMore = true
        page++
        mViewModel.getSocialPostBeanList(
            page = page,
            pageSize = 10,
            false,
            type = tabId
        ) {
            // The failed page is asked for again on retry.
            page--
            isLoadingMore = false
            postAdapter.loadMoreModule.loadMoreFail()
            showToast(it.errorMsg)
        }
    }

    private fun getTabPostList(): LiveData<SocialPostBean> {
        // The tab id picks which of the view model's lists this fragment observes.
        return when (tabId) {
            0 -> mViewModel.socialPostFollowList
            1 -> mViewModel.socialRecommendPostList
            2 -> mViewModel.socialPostBeanList
            else -> throw IllegalArgumentException("Invalid tab ID")
        }
    }

    /**
     * Clears the list before the request so the page-one branch of the observer starts from empty.
     * On error it stops the spinner and shows the empty view if nothing is loaded.
     */
    private fun refreshPosts(isShowDialog: Boolean) {
        page = 1
        postList.clear()
        isLoadingMore = true
        recyclerView.visibility=View.VISIBLE
        noDataView.visibility=View.GONE
        noLoginView.visibility=View.GONE
        mViewModel.getSocialPostBeanList(
            page = page,
            pageSize = 10,
            isShowDialog,
            type = tabId,
            error = {
                showToast(it.errorMsg)
                mBinding.refreshLayout.isRefreshing = false
                isLoadingMore = false
                updateEmptyState()
            })
    }

    fun loadData(isShowDialog: Boolean) {
        // Tabs 1 and 2 load without login; only tab 0 requires it.
        if (MMKVUtil.isLogin() || tabId != 0) {
            refreshPosts(isShowDialog)
        } else {
            showNoLoginView()
        }
    }

    private fun showNoLoginView() {
        noLoginView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        mBinding.refreshLayout.isRefreshing = false
        // The click listener is set again each time the login view is shown.
        mBinding.noLoginView.tvLogin.setOnClickListener {
            showLoginSheet()
        }
    }

    private fun showLoginSheet() {
        showToast(R.string.str_please_login)
        val bottomSheetFragment =
            LoginSignupBottomSheetFragment.newLoginSignupBottomSheetFragment("mineFrgment2") // Custom sheet fragment
        // Dismissing the sheet posts true to refreshHistoryLogin, and the observer in
        // createObserver answers by reloading.
        bottomSheetFragment.setOnDismissListener {
            App.eventViewModelInstance.refreshHistoryLogin.value = true
        }
        // Checks login state at the moment the sheet is opened, before it is shown.
        if (MMKVUtil.isLogin()) {
            loadData(false)
        }

        bottomSheetFragment.show(childFragmentManager, "mineFrgment2")
    }

    override fun loginStatusChange() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLikeClicked(postId: Int, status: Int) {
        // Likes and follows go only to the view model; postList is not changed here.
        mViewModel.postReaction(postId, status)
    }
    override fun onClickShared() {
        // Sharing is handled through an app-wide event rather than in this fragment.
        App.eventViewModelInstance.showShareDialog.value = true
    }
    override fun onFollowClicked(userId: Long, status: Int) {
        mViewModel.userFollowAction(userId, status)
    }
}
