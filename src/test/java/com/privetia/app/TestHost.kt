package com.privetia.app

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.privetia.app.ui.social.SocialFragment
import com.privetia.backend.Backend
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import unnamed.SocialFeedCloneFragment

/** Starts the app as a person would: the backend replacement on loopback, then the launcher. */
object TestHost {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Fresh backend data on the port that the app's backend_url setting names. */
    fun startBackend() {
        // The port comes from backend_url, so the app reaches this loopback backend without any
        // other setting.
        Backend.start(Uri.parse(app.getString(R.string.backend_url)).port)
        // Robolectric's media player stands in for the device: every video is 10 s long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
    }

    /**
     * Runs the main looper until the condition holds, the backend answering meanwhile, then lets
     * what the screen posted for shortly after run too.
     */
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // Simulated time moves 20 ms per step, while the backend answers on its own threads in
            // real time, hence the real sleep below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // A further 100 ms lets work the screen posted with a short delay run before the
            // caller asserts.
            if (condition()) return shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The timeout is wall-clock time, 10 s by default.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** The launcher activity against fresh backend data, once tab 2's first page shows. */
    fun launch(): ActivityController<MainActivity> {
        startBackend()
        return open()
    }

    /** The launcher activity, once the social screen shows tab 2's first page. */
    fun open(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The lookup throws until the pager has made tab 2's fragment and its view; runCatching
        // treats that as not ready yet.
        idleUntil { runCatching { visiblePosts(feed(controller.get(), 2)) }.getOrNull().orEmpty().isNotEmpty() }
        return controller
    }

    /** Runs the reload, then waits for the backend's page-1 answer, which comes with a new adapter. */
    fun awaitPageOne(feed: SocialFeedCloneFragment, reload: () -> Unit) {
        val list = feed.requireView().findViewById<RecyclerView>(R.id.socialFeedRecyclerview)!!
        // Identity, not contents, is compared: page 1 comes with a new adapter even when its data
        // is unchanged.
        val before = list.adapter
        reload()
        idleUntil { list.adapter !== before }
    }

    fun socialFragment(activity: MainActivity) =
        activity.supportFragmentManager.fragments.first { it is SocialFragment } as SocialFragment

    fun feed(activity: MainActivity, tab: Int) =
        socialFragment(activity).childFragmentManager.findFragmentByTag("f$tab") as SocialFeedCloneFragment

    /** The tab titles that the social screen shows. */
    fun titles(activity: MainActivity): List<SimplePagerTitleView> {
        // A depth-first walk, so titles come back in layout order, index 0 first.
        fun collect(view: View): List<SimplePagerTitleView> = when (view) {
            is SimplePagerTitleView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { collect(view.getChildAt(it)) }
            else -> emptyList()
        }
        return collect(socialFragment(activity).requireView())
    }

    /** The post items that a feed page's list shows. */
    fun visiblePosts(feed: SocialFeedCloneFragment): List<View> {
        val list = feed.requireView().findViewById<ViewGroup>(R.id.socialFeedRecyclerview)!!
        // A hidden list counts as showing no posts.
        if (list.visibility != View.VISIBLE) return emptyList()
        // Only rows with id cl are posts; the load-more footer is left out.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.id == R.id.cl }
    }
}
