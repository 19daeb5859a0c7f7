/*
 * Plays the videos of tab 2's feed in MainActivity on a fixed 360 by 800 dp screen. Each test
 * launches fresh backend data. container finds an item's player_container, player returns the
 * VideoView at its child 0 or null when none is there, and playsAt checks whether it is playing.
 * The tests drive playback with taps, scrolls, lifecycle calls on the controller, RxBus events, a
 * configuration change and the detail activity, then check the player's state and which view holds
 * it.
 */
package com.privetia.app

import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.jsj.library.rxbus.EventInfo
import com.jsj.library.rxbus.RxBus
import com.privetia.app.adapter.SocialPostLoadMoreCloneAdapter
import com.privetia.app.TestHost.feed
import com.privetia.app.TestHost.idleUntil
import com.privetia.app.ui.social.SocialDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import xyz.doikki.videoplayer.player.VideoView

/** Videos in the feed. Item 0 of tab 2 is a portrait video, item 3 a landscape one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class VideoTest {
    private val controller = TestHost.launch()
    private val activity = controller.get()
    /**
     * The list is looked up once per test and stays valid only while the feed's view is not
     * recreated.
     */
    private val list = feed(activity, 2).requireView().findViewById<RecyclerView>(R.id.socialFeedRecyclerview)!!

    /**
     * The !! calls throw if the position has not been laid out.
     */
    private fun container(position: Int) =
        list.layoutManager!!.findViewByPosition(position)!!.findViewById<FrameLayout>(R.id.player_container)!!

    /**
     * as? yields null when the container is empty or its first child is not a VideoView.
     */
    private fun player(position: Int) = container(position).getChildAt(0) as? VideoView

    /** What a drag does first: the ads row above the list collapses, and the list's bottom comes into view. */
    private fun collapseAdsRow() =
        feed(activity, 2).requireView().findViewById<AppBarLayout>(R.id.appBarLy)!!.setExpanded(false, false)

    /** Taps the first video's container and waits until it plays there. */
    private fun tapToPlay(): VideoView {
        container(0).performClick()
        idleUntil { playsAt(0) }
        return player(0)!!
    }

    /**
     * A missing player counts as not playing.
     */
    private fun playsAt(position: Int) = player(position)?.currentPlayState == VideoView.STATE_PLAYING

    @Test
    fun tapPlaysInPlacePausesWithScreenAndReleasesWhenScrolledAway() {
        val player = tapToPlay()
        controller.pause()
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
        controller.resume()

        // The player reference is kept after its item scrolls out, so its release to IDLE can be
        // checked once position 0 has no view.
        list.scrollToPosition(9)
        idleUntil { list.layoutManager!!.findViewByPosition(0) == null }
        assertEquals(VideoView.STATE_IDLE, player.currentPlayState)
    }

    @Test
    fun fullyVisibleVideoStartsWhenScrollingStopsUnlessBlockedByEvent132() {
        // Collapsing the ads row lets item 0 be fully visible, so only event 132 can keep it from
        // starting.
        collapseAdsRow()
        RxBus.getInstance().send(132, null)
        // A 1 px smooth scroll only serves to produce a scroll that stops; the check runs when the
        // list goes idle.
        list.smoothScrollBy(0, 1)
        idleUntil { list.scrollState == RecyclerView.SCROLL_STATE_IDLE }
        assertTrue(!playsAt(0))
        RxBus.getInstance().send(139, EventInfo())
        list.smoothScrollBy(0, 1)
        idleUntil { playsAt(0) }
        // Event 137 is expected to pause the playing video rather than release it.
        RxBus.getInstance().send(137, EventInfo())
        assertEquals(VideoView.STATE_PAUSED, player(0)!!.currentPlayState)
    }

    @Test
    fun turningTheScreenKeepsTheFeedAndItsPlayingVideo() {
        val player = tapToPlay()
        controller.configurationChange(Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        // assertSame holds only if the change does not recreate the activity; the same player must
        // keep playing.
        assertSame(activity, controller.get())
        assertEquals(VideoView.STATE_PLAYING, player.currentPlayState)
    }

    @Test
    fun mostlyVisibleNonVideoItemReleasesAndEvent134LeavesFullScreen() {
        val player = tapToPlay()
        player.startFullScreen()
        RxBus.getInstance().send(134, EventInfo())
        assertTrue(!player.isFullScreen)

        collapseAdsRow()
        // 550 px with the ads row collapsed is expected to leave a non-video item mostly visible,
        // which releases the player to IDLE.
        list.smoothScrollBy(0, 550)
        idleUntil { list.scrollState == RecyclerView.SCROLL_STATE_IDLE }
        assertEquals(VideoView.STATE_IDLE, player.currentPlayState)
    }

    @Test
    fun neighbourVideosArePreloaded() {
        val url = (list.adapter as SocialPostLoadMoreCloneAdapter).data[3].files[0].resourceURL
        // Scrolling preloads the videos on screen and the two items below them.
        list.scrollBy(0, 100)
        // getPlayUrl returns the URL unchanged until a preload exists, then a local file path
        // whose file must be non-empty.
        idleUntil { App.preloadManager.getPlayUrl(url) != url }
        assertTrue(java.io.File(App.preloadManager.getPlayUrl(url)).length() > 0)
    }

    @Test
    fun playerGoesToDetailAndComesBack() {
        val player = tapToPlay()
        list.layoutManager!!.findViewByPosition(0)!!.findViewById<View>(R.id.cl)!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertTrue(intent.getBooleanExtra("is_from_recycler_view", false))
        // The feed is paused before the detail starts, as happens when a new activity covers it.
        controller.pause()
        val detail = Robolectric.buildActivity(SocialDetailActivity::class.java, intent).setup()
        // The same VideoView instance is moved into the detail's container rather than copied, and
        // it goes back to item 0's container on return.
        assertEquals(detail.get().findViewById<View>(R.id.detail_player_container), player.parent)
        detail.pause().stop().destroy()
        controller.resume()
        assertEquals(container(0), player.parent)
        assertNotEquals(VideoView.STATE_IDLE, player.currentPlayState)
    }

    @Test
    fun detailOwnPlayerShowsCoverPlaysOnTapAndPausesWithScreen() {
        // As the feed opens it when no video has played yet in the tab: the detail makes its own player.
        val post = (list.adapter as SocialPostLoadMoreCloneAdapter).data[0]
        val intent = SocialDetailActivity.newIntent(activity, post.post_id, post, false, 0, VideoView.STATE_PREPARING, false, "2")
        val detail = Robolectric.buildActivity(SocialDetailActivity::class.java, intent).setup()
        val cover = detail.get().findViewById<ImageView>(R.id.thumb)!!
        // The cover is awaited until it shows and has a drawable, before its parent is tapped to
        // start playback.
        idleUntil { cover.isShown && cover.drawable != null }
        (cover.parent as View).performClick()
        // With no feed player passed in, the detail adds its own VideoView as child 0 of its
        // container.
        val player = detail.get().findViewById<FrameLayout>(R.id.detail_player_container)!!.getChildAt(0) as VideoView
        idleUntil { player.currentPlayState == VideoView.STATE_PLAYING }
        detail.pause()
        assertEquals(VideoView.STATE_PAUSED, player.currentPlayState)
    }
}
