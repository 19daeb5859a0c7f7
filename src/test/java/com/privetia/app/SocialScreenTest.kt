/*
 * Checks the social screen inside MainActivity: the three tab titles and which one starts
 * selected, switching tabs and re-tapping the current one, the post button, and the RxBus events
 * sent when SocialFragment is hidden and shown. The fields are initialised per test instance:
 * launch starts fresh backend data and returns only once tab 2's first page shows, so every test
 * begins on that tab with posts loaded.
 */
package com.privetia.app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jsj.library.rxbus.RxBus
import com.privetia.app.TestHost.feed
import com.privetia.app.TestHost.idleUntil
import com.privetia.app.TestHost.socialFragment
import com.privetia.app.TestHost.visiblePosts
import com.privetia.app.utils.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The start, the tabs, the post button, hiding and showing the screen. */
@RunWith(RobolectricTestRunner::class)
class SocialScreenTest {
    private val activity = TestHost.launch().get()
    private val screen = socialFragment(activity).requireView()
    private val titles = TestHost.titles(activity)

    private fun pager() = screen.findViewById<ViewPager2>(R.id.viewPager)!!

    @Test
    fun startShowsLatestTabFilledFromBackend() {
        // Titles in indicator order; the pager starts on index 2.
        assertEquals(listOf("关注", "推荐", "最新"), titles.map { it.text.toString() })
        assertEquals(2, pager().currentItem)
        // The current tab's title takes 0xFFFFFFFF and the others 0xFFB9B9BA.
        assertEquals(0xFFFFFFFF.toInt(), titles[2].currentTextColor)
        assertEquals(0xFFB9B9BA.toInt(), titles[0].currentTextColor)
        val first = visiblePosts(feed(activity, 2)).first()
        assertEquals("老王", first.findViewById<TextView>(R.id.user_name_tv)!!.text.toString())
        assertEquals("竖屏小视频", first.findViewById<TextView>(R.id.post_text)!!.text.toString())
    }

    @Test
    fun tapOnAnotherTabShowsItsPageAndTapOnCurrentTabScrollsUpAndReloads() {
        titles[1].performClick()
        idleUntil { visiblePosts(feed(activity, 1)).isNotEmpty() }
        assertEquals(1, pager().currentItem)
        assertEquals(0xFFFFFFFF.toInt(), titles[1].currentTextColor)
        // Only the first six characters are compared, since the post text runs longer.
        assertEquals("很长的一段话", visiblePosts(feed(activity, 1)).first()
            .findViewById<TextView>(R.id.post_text)!!.text.substring(0, 6))

        val list = feed(activity, 1).requireView().findViewById<RecyclerView>(R.id.socialFeedRecyclerview)!!
        list.scrollToPosition(8)
        // Waiting for a first visible position above 0 proves the list has moved off the top
        // before the re-tap.
        idleUntil { (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0 }
        // Emptying the cached list means a non-empty cache later can only come from a reload.
        CacheUtil.setSocialRecommendCache(CacheUtil.getSocialRecommendCache()!!.data.copy(list = emptyList()))
        // Tapping the tab that is already current must both reload and scroll the list back to
        // position 0.
        titles[1].performClick()
        idleUntil { CacheUtil.getSocialRecommendCache()!!.data.list.isNotEmpty() }
        assertEquals(0, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun postButtonIsNotAvailable() {
        screen.findViewById<View>(R.id.postStatus)!!.performClick()
        assertEquals("暂不可用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hidingSendsPauseAndShowingUnblocksAutoplay() {
        val events = mutableListOf<Int>()
        // A plain object with onRxEvent, registered for types 132 and 139, records event types in
        // the order they arrive.
        val listener = object {
            fun onRxEvent(event: com.jsj.library.rxbus.RxEvent, info: com.jsj.library.rxbus.EventInfo?) {
                events.add(event.getType())
            }
        }
        RxBus.getInstance().register(132, listener)
        RxBus.getInstance().register(139, listener)
        val fragment = socialFragment(activity)
        // commitNow runs hide and show synchronously, so events holds exactly 132 from the hide
        // and then 139 from the show.
        activity.supportFragmentManager.beginTransaction().hide(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().show(fragment).commitNow()
        // Unregistered before asserting, so the listener stops collecting once the test ends.
        RxBus.getInstance().unregister(132, listener)
        RxBus.getInstance().unregister(139, listener)
        assertEquals(listOf(132, 139), events)
    }
}
