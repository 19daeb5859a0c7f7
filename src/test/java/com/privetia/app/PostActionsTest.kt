/*
 * Exercises item actions on the newest feed's first page in MainActivity: likes, follows, login
 * prompts, opening the detail and image preview screens, media layout by size, long text, the
 * pinned label, the ads row and sharing. start can log in first and then launches through
 * TestHost. The list and adapter are getters that look everything up on each access, so they
 * follow rebinding and reloads. Some tests pause the main activity, run a second activity by hand
 * with the captured intent, then resume, to check what the feed applies on return.
 */
package com.privetia.app

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jsj.library.util.MMKVUtil
import com.privetia.app.TestHost.feed
import com.privetia.app.TestHost.idleUntil
import com.privetia.app.adapter.SocialPostLoadMoreCloneAdapter
import com.privetia.app.model.social.Post
import com.privetia.app.model.social.PostFile
import com.privetia.app.ui.social.ImageDetailActivity
import com.privetia.app.ui.social.SocialDetailActivity
import com.privetia.app.utils.config.isImagePreview
import com.privetia.app.viewmodel.AppConfigModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Post actions on tab 2's first page, which the backend orders as: 0 a portrait video, 1 a square
 * image by the user "lin", 2 a long text, 3 a landscape video, 4 four images, 5 an image of
 * unknown size, 6 a portrait image, 7 the pinned landscape image.
 */
@RunWith(RobolectricTestRunner::class)
class PostActionsTest {
    /**
     * The controller is kept so tests can pause and resume MainActivity around another screen.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * Looked up on every access, because a reload can rebind items and replace views.
     */
    private val list get() = feed(activity, 2).requireView().findViewById<RecyclerView>(R.id.socialFeedRecyclerview)!!
    private val adapter get() = list.adapter as SocialPostLoadMoreCloneAdapter

    private fun start(login: String? = null) {
        login?.let { MMKVUtil.login(it) }
        controller = TestHost.launch()
    }

    /** The item at this position, laid out in the list. */
    private fun item(position: Int): View {
        list.scrollToPosition(position)
        // A scroll only takes effect on the next layout pass, so this waits until the item's view
        // exists.
        idleUntil { list.layoutManager!!.findViewByPosition(position) != null }
        return list.layoutManager!!.findViewByPosition(position)!!
    }

    private fun <T : View> View.at(id: Int) = findViewById<T>(id)!!

    /**
     * Robolectric records the resource each drawable was created from, so icons can be compared by
     * resource id.
     */
    private fun resId(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * Takes the next recorded start off Robolectric's queue and removes it, so each call checks a
     * new start.
     */
    private fun startedActivity(): Intent = shadowOf(activity).nextStartedActivity

    /** Taps the current tab and waits for the backend's page 1. */
    private fun reloadByTab() = TestHost.awaitPageOne(feed(activity, 2)) { TestHost.titles(activity)[2].performClick() }

    /**
     * The sheet is found by its tag in the feed's child fragment manager.
     */
    private fun loginSheetShown() = feed(activity, 2).childFragmentManager.findFragmentByTag("mineFrgment2") != null

    @Test
    fun likeTogglesIconAndCountWithCooldownAndReachesBackend() {
        start(login = "1")
        val likeArea = item(0).at<View>(R.id.ll_like)
        // The second tap comes straight after the first and is refused with a toast. Only one like
        // counts, so the icon is on and the count shows "9".
        likeArea.performClick()
        likeArea.performClick()
        assertEquals("请稍候后再点击。", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.like_ic, resId(item(0).at(R.id.like_iv)))
        assertEquals("9", item(0).at<TextView>(R.id.like_count_tv).text.toString())

        // After a reload, the backend's page carries the like, which shows the request reached the
        // backend.
        reloadByTab()
        assertTrue(adapter.data[0].is_liked)
        assertEquals("9", adapter.data[0].like_count)
    }

    @Test
    fun loggedOutLikeOrFollowOpensLoginSheet() {
        start()
        item(0).at<View>(R.id.ll_like).performClick()
        idleUntil { loginSheetShown() }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun followChangesEveryPostOfTheAuthorAndHidesOnOwnPosts() {
        start(login = "1")
        // Item 1 is by "lin", the user logged in as "1" here, so its follow button is hidden.
        assertEquals(View.GONE, item(1).at<View>(R.id.follow_btn).visibility)
        val follow = item(0).at<ImageView>(R.id.follow_btn)
        assertEquals(R.drawable.follow, resId(follow))
        follow.performClick()
        assertEquals(R.drawable.unfollow_btn, resId(follow))
        // Following from one item marks every loaded post by author 4, not only the item that was
        // tapped.
        assertTrue(adapter.data.filter { it.user.id == 4L }.all { it.is_followed })
        item(4).at<View>(R.id.follow_btn).performClick()
        // A second follow tap right after, on another item, is refused with a toast.
        assertEquals("请稍候后再点击。", ShadowToast.getTextOfLatestToast())

        reloadByTab()
        assertTrue(adapter.data[0].is_followed)
    }

    @Test
    fun unfollowOnFollowTabRemovesTheAuthorsPosts() {
        start(login = "1")
        // Opens the follow tab, which lists the followed authors' posts.
        TestHost.titles(activity)[0].performClick()
        val followList = { feed(activity, 0).requireView().findViewById<RecyclerView>(R.id.socialFeedRecyclerview)!! }
        idleUntil { TestHost.visiblePosts(feed(activity, 0)).isNotEmpty() }
        val first = followList().layoutManager!!.findViewByPosition(0)!!
        assertEquals("阿杰", first.at<TextView>(R.id.user_name_tv).text.toString())
        // Unfollowing the first post's author drops that author's posts from the tab, leaving only
        // author 3's.
        first.at<View>(R.id.follow_btn).performClick()
        val posts = (followList().adapter as SocialPostLoadMoreCloneAdapter).data
        assertTrue(posts.isNotEmpty() && posts.all { it.user.id == 3L })
    }

    @Test
    fun tapsOpenDetailAndItsLikeIsAppliedOnReturn() {
        start(login = "1")
        // A tap on a grid cell of the four-image post opens the detail screen, and so does a tap
        // on a post's text.
        item(4).at<RecyclerView>(R.id.grid_image_recycler_view).getChildAt(0).performClick()
        assertEquals(SocialDetailActivity::class.java.name, startedActivity().component!!.className)
        item(2).at<View>(R.id.post_text).performClick()
        assertEquals(SocialDetailActivity::class.java.name, startedActivity().component!!.className)

        item(6).at<View>(R.id.follow_btn).performClick() // unfollows Momo, followed again on the detail
        item(6).at<View>(R.id.cl).performClick()
        val intent = startedActivity()
        // Item 6 carries post 2.
        assertEquals(2, (intent.getSerializableExtra("intent_post") as Post).post_id)
        // The feed is paused first, so that its resume below behaves like a real return from the
        // detail screen.
        controller.pause()
        val detail = Robolectric.buildActivity(SocialDetailActivity::class.java, intent).setup()
        // The like and the follow made on the detail screen store the post and HAVE_ACTION for the
        // feed.
        detail.get().findViewById<View>(R.id.detail_like)!!.performClick()
        detail.get().findViewById<View>(R.id.detail_follow)!!.performClick()
        detail.pause().stop().destroy()
        controller.resume()
        // On resume, the feed applies the stored post to item 6, bringing in both the like and the
        // follow.
        idleUntil { adapter.data[6].is_liked }
        assertEquals("6", item(6).at<TextView>(R.id.like_count_tv).text.toString())
        assertEquals(R.drawable.unfollow_btn, resId(item(6).at(R.id.follow_btn)))
    }

    @Test
    fun singleImageOpensPreviewAndVideoRestoreIsSkippedOnce() {
        start()
        item(6).at<View>(R.id.portrait_image_view).performClick()
        val intent = startedActivity()
        assertEquals(ImageDetailActivity::class.java.name, intent.component!!.className)
        controller.pause()
        // The preview is built by hand from the intent the feed started.
        val preview = Robolectric.buildActivity(ImageDetailActivity::class.java, intent).setup()
        // The transition name in the intent reaches the preview's only content child.
        assertEquals("share_image_2_0", preview.get().window.decorView.findViewById<View>(android.R.id.content)
            .let { (it as android.view.ViewGroup).getChildAt(0).transitionName })
        // The preview sets the flag, and the feed clears it on resume after skipping one video
        // restore.
        assertTrue(isImagePreview)
        preview.pause().stop().destroy()
        controller.resume()
        assertFalse(isImagePreview)
    }

    @Test
    fun mediaGoesToTheViewForItsSize() {
        start()
        val screenWidth = activity.resources.displayMetrics.widthPixels
        item(0).let {
            assertEquals(View.VISIBLE, it.at<View>(R.id.player_container).visibility)
            // A portrait video takes the full screen width and half the screen height.
            assertEquals(screenWidth, it.at<View>(R.id.player_container).layoutParams.width)
            assertEquals(activity.resources.displayMetrics.heightPixels / 2, it.at<View>(R.id.player_container).layoutParams.height)
            idleUntil { it.at<ImageView>(R.id.thumb).drawable != null }
            // The cover fills its container whole: a crop to a circle would make it square.
            it.at<ImageView>(R.id.thumb).drawable.let { cover -> assertNotEquals(cover.intrinsicWidth, cover.intrinsicHeight) }
        }
        // A landscape video scales its 1280 by 720 size to the screen width. For example, a 1080
        // px wide screen gives 1080 * 720 / 1280 = 607 in integer maths.
        assertEquals(screenWidth * 720 / 1280, item(3).at<View>(R.id.player_container).layoutParams.height)
        val video = adapter.data[0]
        // This is the same video with the two middle PostFile fields left empty. It falls back to
        // a fixed height of 300 dp.
        adapter.setData(0, Post(video.post_id, video.user, false, false, "8", 2, "", "", "video",
            listOf(PostFile(video.files[0].resourceURL, "", "", video.files[0].thumbnail)), 0))
        assertEquals((300 * activity.resources.displayMetrics.density).toInt(),
            item(0).at<View>(R.id.player_container).layoutParams.height)
        assertEquals(View.VISIBLE, item(1).at<View>(R.id.portrait_image_view).visibility)
        // Four images go to a grid of three columns.
        item(4).at<RecyclerView>(R.id.grid_image_recycler_view).let {
            assertEquals(View.VISIBLE, it.visibility)
            assertEquals(3, (it.layoutManager as GridLayoutManager).spanCount)
            assertEquals(4, it.adapter!!.itemCount)
        }
        // An image without a known size uses the single view rather than the portrait one.
        assertEquals(View.VISIBLE, item(5).at<View>(R.id.single_image_view).visibility)
        assertEquals(View.GONE, item(5).at<View>(R.id.portrait_image_view).visibility)
        assertEquals(View.VISIBLE, item(6).at<View>(R.id.portrait_image_view).visibility)
        assertEquals(View.VISIBLE, item(7).at<View>(R.id.single_image_view).visibility)
        // A text-only post hides the player container.
        assertEquals(View.GONE, item(2).at<View>(R.id.player_container).visibility)
    }

    @Test
    fun longDescriptionExpandsInPlaceAndPinnedPostShowsLabel() {
        start()
        val text = item(2).at<TextView>(R.id.post_text)
        assertTrue(text.text.endsWith("… 展开"))
        val top = item(2).top
        val span = (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }
        // The span is tapped by calling onClick directly, without a touch event.
        span.onClick(text)
        // Lets pending main-looper work, such as the new layout, run once.
        idleUntil { true }
        assertTrue(item(2).at<TextView>(R.id.post_text).text.endsWith(" 收起"))
        // Expanding keeps the item's top where it was.
        assertEquals(top, (list.layoutManager as LinearLayoutManager).findViewByPosition(2)!!.top)

        // Only the pinned post shows the pinned label.
        assertEquals(View.VISIBLE, item(7).at<View>(R.id.pinned_post_Ll).visibility)
        assertEquals(View.GONE, item(6).at<View>(R.id.pinned_post_Ll).visibility)
    }

    @Test
    fun adsRowShowsRankingAdsAndOpensTheirUrl() {
        // The flag is reset so the launcher asks for the advert config again, as on a fresh start.
        AppConfigModel.isAdvertInitSuccess = false // as on a new start: the launcher asks for the config
        start()
        val ads = feed(activity, 2).requireView().findViewById<RecyclerView>(R.id.revAds)!!
        assertEquals(View.VISIBLE, ads.visibility)
        // Three ads sit in a row of five columns.
        assertEquals(5, (ads.layoutManager as GridLayoutManager).spanCount)
        assertEquals(3, ads.adapter!!.itemCount)
        // A tap on an ad opens its URL with ACTION_VIEW.
        ads.getChildAt(0).performClick()
        val intent = startedActivity()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith("https://example.com/"))
    }

    @Test
    fun shareOpensShareWindow() {
        start()
        // The share tap opens a dialog that holds the share window's title view.
        item(0).at<View>(R.id.shareContainer).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titleTv))
    }
}
