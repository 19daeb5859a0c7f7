/*
 * Checks rules the feed must keep in the launched MainActivity: like counts, actions from the
 * detail screen applied on resume, an offline tap falling back to the cached page, and a login
 * made elsewhere reloading tab 0. The helpers find a tab's list through TestHost.feed, scroll a
 * position into layout while idling the main looper, and click inside that bound item. The tests
 * share the config values CLICK_POSITION, HAVE_ACTION, IS_FOLLOW_ACTION and POST with the app, and
 * set them before pause().resume(), which is when the feed is expected to act on them.
 */
package com.privetia.app

import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jsj.library.util.MMKVUtil
import com.privetia.app.TestHost.feed
import com.privetia.app.TestHost.idleUntil
import com.privetia.app.TestHost.titles
import com.privetia.app.adapter.SocialPostLoadMoreCloneAdapter
import com.privetia.app.utils.CacheUtil
import com.privetia.app.utils.config.CLICK_POSITION
import com.privetia.app.utils.config.HAVE_ACTION
import com.privetia.app.utils.config.IS_FOLLOW_ACTION
import com.privetia.app.utils.config.POST
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules that the feed rests on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * requireView and the !! throw rather than return null when the tab's page or its list does
     * not exist yet.
     */
    private fun list(activity: MainActivity, tab: Int) =
        feed(activity, tab).requireView().findViewById<RecyclerView>(R.id.socialFeedRecyclerview)!!

    /**
     * scrollToPosition only requests a layout, so the looper is run until the layout manager holds
     * a view at that position; without the wait findViewByPosition would still return null.
     */
    private fun item(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        idleUntil { list.layoutManager!!.findViewByPosition(position) != null }
        return list.layoutManager!!.findViewByPosition(position)!!
    }

    /**
     * The item is looked up again after the click, so the count is read from whatever view is
     * bound at that position once the click has been handled.
     */
    private fun like(list: RecyclerView, position: Int): String {
        item(list, position).findViewById<View>(R.id.ll_like)!!.performClick()
        return item(list, position).findViewById<TextView>(R.id.like_count_tv)!!.text.toString()
    }

    @Test
    fun likeCountKeepsPlusCapsAt99PlusFloorsAtZeroAndCoolsDownPerPost() {
        // Logs in as "1" before launch; the last test instead starts logged out and logs in
        // partway through.
        MMKVUtil.login("1")
        val list = list(TestHost.launch().get(), 2)
        val posts = (list.adapter as SocialPostLoadMoreCloneAdapter).data
        // Positions 2 and 3 still read "99+" after a like, so the capped label is kept.
        assertEquals("99+", like(list, 2))
        assertEquals("99+", like(list, 3))
        // Marking post 5 liked in the adapter's data makes the tap an unlike, and its count must
        // stop at "0".
        posts[5].is_liked = true
        assertEquals("0", like(list, 5))
        assertEquals("9", like(list, 0))
        // Four likes in a row on four different posts raise no toast, so no cooldown carries over
        // from one post to the next.
        assertTrue(ShadowToast.shownToastCount() == 0)
    }

    @Test
    fun postActionPastTheListWaitsAndUnfollowFromDetailOnFollowTabRemovesAuthor() {
        MMKVUtil.login("1")
        val controller = TestHost.launch()
        val activity = controller.get()
        titles(activity)[0].performClick()
        idleUntil { TestHost.visiblePosts(feed(activity, 0)).isNotEmpty() }
        val posts = (list(activity, 0).adapter as SocialPostLoadMoreCloneAdapter).data

        // A position past the list, with HAVE_ACTION set, must leave the flag set after resume,
        // meaning the action is kept and not applied.
        CLICK_POSITION = 100
        HAVE_ACTION = true
        controller.pause().resume()
        assertTrue(HAVE_ACTION)

        // Post 0 with is_followed false plus IS_FOLLOW_ACTION stands for an unfollow from the
        // detail screen. posts was captured earlier, so the final check only holds if authors are
        // removed from that same list object.
        POST = posts[0].apply { is_followed = false }
        CLICK_POSITION = 0
        IS_FOLLOW_ACTION = true
        controller.pause().resume()
        idleUntil { !HAVE_ACTION }
        assertTrue(posts.isNotEmpty() && posts.none { it.user.id == 2L })
    }

    @Test
    fun tapOnCurrentTabWithoutNetworkShowsCachedPageWithTheFollowsSinceMade() {
        MMKVUtil.login("1")
        val activity = TestHost.launch().get()
        item(list(activity, 2), 0).findViewById<View>(R.id.follow_btn)!!.performClick()
        // The !! requires that launch has already stored tab 2's page in this cache.
        val cached = CacheUtil.getSocialCache()!!.data
        // Trimming the cached page to 2 posts lets the wait below recognise that the list came
        // from the cache.
        CacheUtil.setSocialCache(cached.copy(list = cached.list.take(2)))
        // A null active network makes ConnectivityManager report no connection.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        titles(activity)[2].performClick()
        idleUntil { (list(activity, 2).adapter as SocialPostLoadMoreCloneAdapter).data.size == 2 }
        assertTrue(!feed(activity, 2).requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)!!.isRefreshing)
        // The cached post still says "not followed"; the icon shows the follow that a tap undoes.
        val follow = item(list(activity, 2), 0).findViewById<ImageView>(R.id.follow_btn)!!
        assertEquals(R.drawable.unfollow_btn, shadowOf(follow.drawable).createdFromResId)
    }

    @Test
    fun loginSeenOnAnotherTabReloadsFollowTabWhenItIsTapped() {
        val activity = TestHost.launch().get()
        // This follow tap is made while logged out; the login and the refreshHistoryLogin signal
        // follow without tab 0 being shown.
        item(list(activity, 2), 0).findViewById<View>(R.id.follow_btn)!!.performClick()
        MMKVUtil.login("1")
        App.eventViewModelInstance.refreshHistoryLogin.value = true
        titles(activity)[0].performClick()
        idleUntil { TestHost.visiblePosts(feed(activity, 0)).isNotEmpty() }
        // noLoginView being GONE after the tap shows that tab 0 reloaded as a logged-in page.
        assertEquals(View.GONE, feed(activity, 0).requireView().findViewById<View>(R.id.noLoginView)!!.visibility)
    }
}
