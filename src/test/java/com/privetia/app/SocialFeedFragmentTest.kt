/*
 * Runs SocialFeedFragment outside MainActivity, added to the content of a plain AppCompatActivity
 * with commitNow so its view exists as soon as show returns. show starts fresh backend data before
 * the fragment is created, and list and posts read the RecyclerView and its
 * SocialPostLoadMoreCloneAdapter's data, which the tests poll with idleUntil. The tests cover
 * first and next pages, like, follow and opening the detail screen, detail results applied on
 * resume through the shared config values, a failed next page and its retry, and tab 0's login
 * flow.
 */
package com.privetia.app

import android.app.ProgressDialog
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.jsj.library.util.MMKVUtil
import com.privetia.app.TestHost.idleUntil
import com.privetia.app.adapter.SocialPostLoadMoreCloneAdapter
import com.privetia.app.ui.newlogin.LoginSignupBottomSheetFragment
import com.privetia.app.ui.social.SocialDetailActivity
import com.privetia.app.ui.social.SocialFeedFragment
import com.privetia.app.utils.config.CLICK_POSITION
import com.privetia.app.utils.config.HAVE_ACTION
import com.privetia.app.utils.config.IS_FOLLOW_ACTION
import com.privetia.app.utils.config.POST
import com.privetia.backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The older feed page, hosted in an activity of the test's like any feed page. */
@RunWith(RobolectricTestRunner::class)
class SocialFeedFragmentTest {
    /**
     * JUnit makes a new instance for every test, so every test gets its own host activity, already
     * set up.
     */
    private val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()

    /**
     * The backend is started before the fragment is created, so a request made as soon as the
     * fragment is added finds a server.
     */
    private fun show(tab: Int): SocialFeedFragment {
        TestHost.startBackend()
        val fragment = SocialFeedFragment.newInstance(tab)
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun list(fragment: SocialFeedFragment) =
        fragment.requireView().findViewById<RecyclerView>(R.id.socialFeedRecyclerview)!!

    private fun posts(fragment: SocialFeedFragment) = (list(fragment).adapter as SocialPostLoadMoreCloneAdapter).data

    @Test
    fun loadsPagesLikesFollowsOpensDetailAndAppliesItsActionOnResume() {
        MMKVUtil.login("1")
        val fragment = show(2)
        // A loopback answer can come before the call suspends, so the dialog may already be gone.
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        // Page 1 holds 10 posts, and the progress dialog must be dismissed once they arrive.
        idleUntil { posts(fragment).size == 10 }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Position 10 is just past page 1's positions 0 to 9; scrolling there asks for the next
        // page, which brings the list to 13.
        list(fragment).scrollToPosition(10)
        idleUntil { posts(fragment).size == 13 }

        // A lambda, so every use finds the view currently bound at position 0 after clicks have
        // rebound it.
        val first = { list(fragment).layoutManager!!.findViewByPosition(0)!! }
        list(fragment).scrollToPosition(0)
        idleUntil { list(fragment).layoutManager!!.findViewByPosition(0) != null }
        first().findViewById<View>(R.id.ll_like)!!.performClick()
        first().findViewById<View>(R.id.follow_btn)!!.performClick()
        // The follow is applied to all loaded posts by user 4, not only to the tapped one.
        assertTrue(posts(fragment).filter { it.user.id == 4L }.all { it.is_followed })
        first().findViewById<View>(R.id.cl)!!.performClick()
        assertEquals(SocialDetailActivity::class.java.name,
            shadowOf(host.get()).nextStartedActivity.component!!.className)

        // The detail screen unliked it; on resume the page shows that.
        POST = posts(fragment)[0].apply { is_liked = false; like_count = "8" }
        CLICK_POSITION = 0
        HAVE_ACTION = true
        // With IS_FOLLOW_ACTION false, resume is expected to update the like count at
        // CLICK_POSITION from POST, which the wait for "8" checks.
        IS_FOLLOW_ACTION = false
        host.pause().resume()
        idleUntil { first().findViewById<android.widget.TextView>(R.id.like_count_tv)!!.text.toString() == "8" }

        // Pull to refresh reloads page 1 with what the backend recorded.
        fragment.loadData(false)
        // The refreshed page 1 shows post 0 as followed, so the follow tap earlier was sent to the
        // backend and recorded there.
        idleUntil { posts(fragment).size == 10 && posts(fragment)[0].is_followed }
    }

    @Test
    fun failedNextPageShowsItsErrorAndATapAsksForThatPageAgain() {
        val fragment = show(2)
        idleUntil { posts(fragment).size == 10 }
        // Stopping the backend makes the next-page request fail, so the load-more module reaches
        // Fail and a non-empty error toast shows.
        Backend.stop()
        list(fragment).scrollToPosition(10)
        val loadMore = (list(fragment).adapter as SocialPostLoadMoreCloneAdapter).loadMoreModule
        idleUntil { loadMore.loadMoreStatus == LoadMoreStatus.Fail }
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
        TestHost.startBackend()
        // Position 10 is now the load-more row. Tapping it after the restart must fetch page 2
        // again, bringing the list to 13 rather than starting over.
        list(fragment).layoutManager!!.findViewByPosition(10)!!.performClick()
        idleUntil { posts(fragment).size == 13 }
    }

    @Test
    fun followTabShowsLoginSheetThenEmptyState() {
        val fragment = show(0)
        // Logged out, tab 0 shows noLoginView instead of the list.
        idleUntil { fragment.requireView().findViewById<View>(R.id.noLoginView)!!.visibility == View.VISIBLE }
        fragment.requireView().findViewById<View>(R.id.tvLogin)!!.performClick()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        // The sheet is looked up by its tag, and its view is awaited because requireView throws
        // until that view exists.
        idleUntil { fragment.childFragmentManager.findFragmentByTag("mineFrgment2")?.view != null }
        val sheet = fragment.childFragmentManager.findFragmentByTag("mineFrgment2") as LoginSignupBottomSheetFragment
        sheet.requireView().findViewById<EditText>(R.id.et_account)!!.setText("momo")
        sheet.requireView().findViewById<View>(R.id.btn_login)!!.performClick()
        // After login the page reloads, shows its empty view and hides the list.
        idleUntil { fragment.requireView().findViewById<View>(R.id.emptyview)!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, list(fragment).visibility)
    }
}
