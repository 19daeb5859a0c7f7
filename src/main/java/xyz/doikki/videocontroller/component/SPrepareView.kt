/*
 * Reacts only to play state. The whole view shows while the player is idle, preparing or in error,
 * and hides once playback is under way. Its loading child shows only while preparing. The other
 * callbacks are empty, so it ignores the controller's show and hide, progress and lock. Clicks are
 * set by whoever uses it, as the detail screen does to start playback.
 */
package xyz.doikki.videocontroller.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import com.privetia.app.R
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.VideoView

/** The app's prepare view: the video's thumbnail (thumb) until playback starts. */
class SPrepareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IControlComponent {
    /**
     * This is looked up once after inflation. The layout must contain R.id.loading, or
     * requireViewById throws during construction.
     */
    private val loading: View

    init {
        // With attachToRoot true, the layout's views become children of this FrameLayout itself.
        LayoutInflater.from(context).inflate(R.layout.layout_s_prepare_view, this, true)
        loading = requireViewById(R.id.loading)
    }

    override fun attach(controlWrapper: ControlWrapper) {}

    override fun getView(): View = this

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        visibility = when (playState) {
            VideoView.STATE_IDLE, VideoView.STATE_PREPARING, VideoView.STATE_ERROR -> View.VISIBLE
            else -> View.GONE
        }
        loading.visibility = if (playState == VideoView.STATE_PREPARING) View.VISIBLE else View.GONE
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
