/*
 * Drives the social feed in Robolectric against the test host's backend. On the newest tab it
 * covers the first load, the cache of page 1, paging to the end, and how pull-to-refresh merges
 * with the cache. On the follow tab it covers the logged-out view, the login sheet, and the hints
 * for an empty page and a failed refresh. pullToRefresh calls the refresh listener directly
 * instead of using a gesture.
 */
package com.privetia.app

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.jsj.library.util.MMKVUtil
import com.privetia.app.adapter.SocialPostLoadMoreCloneAdapter
import com.privetia.app.TestHost.feed
import com.privetia.app.TestHost.idleUntil
import com.privetia.app.TestHost.visiblePosts
import com.privetia.app.model.social.SocialPostBean
import com.privetia.app.ui.newlogin.LoginSignupBottomSheetFragment
import com.privetia.app.utils.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import unnamed.SocialFeedCloneFragment

/** Loading, cache, paging and refresh; the follow tab's login; empty and failed loads. */
@RunWith(RobolectricTestRunner::class)
class FeedLoadingTest {
    private fun list(feed: SocialFeedCloneFragment) =
        feed.requireView().findViewById<RecyclerView>(R.id.socialFeedRecyclerview)!!

    /**
     * The ids come back in stored order, and this throws when there is no cache.
     */
    private fun cachedIds() = CacheUtil.getSocialCache()!!.data.list.map { it.post_id }

    private fun pullToRefresh(feed: SocialFeedCloneFragment) {
        val layout = feed.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!
        // The listener is read by reflection from SwipeRefreshLayout's private mListener field, so
        // this depends on that field name.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun loadsCachesPagesAndRefreshes() {
        val activity = TestHost.launch().get()
        val feed = feed(activity, 2)
        // Page 1 holds ten posts, cached in the order the backend sent them.
        assertEquals(listOf(8, 7, 6, 5, 4, 3, 2, 1, 13, 12), cachedIds())

        // Scrolling to the end loads the next page; a page shorter than ten is the last.
        val adapter = list(feed).adapter!!
        list(feed).scrollToPosition(adapter.itemCount - 1)
        // The count is thirteen posts plus one item for the load-more footer.
        idleUntil { adapter.itemCount == 13 + 1 }
        assertEquals(LoadMoreStatus.End, (adapter as SocialPostLoadMoreCloneAdapter).loadMoreModule.loadMoreStatus)

        // A page-1 answer puts new posts first, keeps at most 10, and leaves an unchanged cache alone.
        val cached = CacheUtil.getSocialCache()!!.data
        val loaded = (adapter as SocialPostLoadMoreCloneAdapter).data
        // The cache becomes [8, 11], in loaded order. The refreshed page brings nine posts not in
        // that cache, which go first: 7 through 1, then 13 and 12. The cached 8 and 11 follow, and
        // trimming to ten drops 11.
        CacheUtil.setSocialCache(cached.copy(list = loaded.filter { it.post_id == 11 || it.post_id == 8 }))
        pullToRefresh(feed)
        idleUntil { list(feed).adapter!!.itemCount == 10 + 1 }
        assertEquals(listOf(7, 6, 5, 4, 3, 2, 1, 13, 12, 8), cachedIds())
        // Here the cache holds the same ten posts reversed. Page 1 brings nothing new, so the
        // cache should stay as it is.
        CacheUtil.setSocialCache(cached.copy(list = cached.list.reversed()))
        // awaitPageOne is needed because the item count stays at eleven, so the count cannot show
        // that the refresh has finished.
        TestHost.awaitPageOne(feed) { pullToRefresh(feed) }
        assertEquals(listOf(12, 13, 1, 2, 3, 4, 5, 6, 7, 8), cachedIds())

        // The next start shows the cached first page without asking the backend.
        CacheUtil.setSocialCache(SocialPostBean(cached.list.take(2)))
        // A fresh launch shows only the two cached posts. Had the backend been asked, the list
        // would hold its ten.
        val shown = list(feed(TestHost.open().get(), 2)).adapter as SocialPostLoadMoreCloneAdapter
        assertEquals(listOf(8, 7), shown.data.map { it.post_id })
    }

    @Test
    fun followTabAsksForLoginAndReloadsAfterIt() {
        val activity = TestHost.launch().get()
        // Title 0 is the follow tab.
        TestHost.titles(activity)[0].performClick()
        val feed = feed(activity, 0)
        idleUntil { feed.requireView().findViewById<View>(R.id.noLoginView)!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, list(feed).visibility)

        // The tap shows a toast and adds the login sheet under the tag mineFrgment2. The sheet's
        // view appears later, hence the wait.
        feed.requireView().findViewById<View>(R.id.tvLogin)!!.performClick()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        idleUntil { feed.childFragmentManager.findFragmentByTag("mineFrgment2")?.view != null }
        val sheet = feed.childFragmentManager.findFragmentByTag("mineFrgment2") as LoginSignupBottomSheetFragment
        sheet.requireView().findViewById<View>(R.id.btn_login)!!.performClick()
        // An empty account is refused with a toast before any request is made.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast())
        sheet.requireView().findViewById<EditText>(R.id.et_account)!!.setText("nobody")
        sheet.requireView().findViewById<View>(R.id.btn_login)!!.performClick()
        // The backend replacement rejects the account "nobody" and accepts "lin".
        idleUntil { ShadowToast.getTextOfLatestToast() == "账号不存在" }
        sheet.requireView().findViewById<EditText>(R.id.et_account)!!.setText("lin")
        sheet.requireView().findViewById<View>(R.id.btn_login)!!.performClick()
        idleUntil { visiblePosts(feed).isNotEmpty() }
        // A successful login removes the sheet, and the tab reloads with the followed authors'
        // posts.
        assertNull(feed.childFragmentManager.findFragmentByTag("mineFrgment2"))
        val authors = visiblePosts(feed).map { it.findViewById<TextView>(R.id.user_name_tv)!!.text.toString() }
        assertEquals(setOf("阿杰", "Momo"), authors.toSet())
    }

    @Test
    fun emptyAndFailedLoadsShowTheirHintAndMessage() {
        // Logged in as "3", the follow tab's page comes back empty, so the hint shows.
        MMKVUtil.login("3")
        val activity = TestHost.launch().get()
        TestHost.titles(activity)[0].performClick()
        val feed = feed(activity, 0)
        val hint = feed.requireView().findViewById<TextView>(R.id.errorhint)!!
        idleUntil { hint.isShown }
        assertEquals("快关注你喜欢的贴子吧！", hint.text.toString())

        // With the account switched to "99", the refresh fails and the toast asks for login.
        MMKVUtil.login("99")
        pullToRefresh(feed)
        idleUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }

        val latest = feed(activity, 2)
        // Setting the LiveData directly shows the newest tab's empty hint without any backend
        // call. The check runs at once because setValue delivers synchronously to an active
        // observer.
        latest.mViewModel.socialPostBeanList.value = SocialPostBean(emptyList())
        assertEquals("空空如也", latest.requireView().findViewById<TextView>(R.id.errorhint)!!.text.toString())
    }
}
