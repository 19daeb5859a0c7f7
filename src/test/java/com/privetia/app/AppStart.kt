package com.privetia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): runs the launcher activity against the backend replacement,
 * prints what the social screen shows and writes target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        // Tab 2 is the newest-posts tab; its items are the ones printed.
        val activity = TestHost.launch().get()
        val titles = TestHost.socialFragment(activity).requireView()
            .findViewById<android.view.ViewGroup>(R.id.magicIndicator)!!.let { collectTexts(it) }
        println("Tabs: " + titles.joinToString(" | "))
        val posts = TestHost.visiblePosts(TestHost.feed(activity, 2))
        // Thumbnails load once their view is laid out; the screenshot waits for the shown ones.
        TestHost.idleUntil { posts.all { it.findViewById<ImageView>(R.id.thumb)!!.run { !isShown || drawable != null } } }
        for (item in posts) {
            val text = { id: Int -> item.findViewById<TextView>(id)!!.text }
            println("${text(R.id.user_name_tv)}: ${text(R.id.post_text)} [likes ${text(R.id.like_count_tv)}]")
        }
        val root = activity.window.decorView
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw. NATIVE graphics mode makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // This relative path resolves against the test's working directory.
        val file = File("target/start.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    /**
     * Depth-first, so the tab titles print in the order they are laid out.
     */
    private fun collectTexts(view: android.view.View): List<CharSequence> = when (view) {
        is TextView -> listOf(view.text)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { collectTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
