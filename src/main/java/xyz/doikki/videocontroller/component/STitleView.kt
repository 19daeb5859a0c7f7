/*
 * Builds its own white TextView instead of inflating a layout, and starts hidden. From then on it
 * follows the controller's show and hide through onVisibilityChanged. Play state, player state,
 * progress and lock are all ignored.
 */
package xyz.doikki.videocontroller.component

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent

/** The app's title bar: shows with the controls, and a tap on it calls the callback. */
class STitleView(context: Context) : FrameLayout(context), IControlComponent {
    fun interface TitleViewCallback {
        fun onTitleClick()
    }

    /**
     * The callback is read at the moment of the tap, so it can be set or changed after
     * construction. While it is null, a tap does nothing.
     */
    var callback: TitleViewCallback? = null
    private val titleText = TextView(context).apply {
        setTextColor(Color.WHITE)
        // The padding values are raw pixels, not dp.
        setPadding(24, 16, 24, 16)
    }

    init {
        addView(titleText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Hidden until the controller first shows its components.
        visibility = View.GONE
        setOnClickListener { callback?.onTitleClick() }
    }

    fun setTitle(title: String?) {
        titleText.text = title
    }

    override fun attach(controlWrapper: ControlWrapper) {}

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        // The animation argument is ignored, so the bar switches at once.
        visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onPlayStateChanged(playState: Int) {}

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
