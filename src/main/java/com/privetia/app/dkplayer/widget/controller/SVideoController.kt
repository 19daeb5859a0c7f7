/*
 * Builds DKPlayer's standard controller with the app's title bar in place of the default set of
 * components. Because the title view is a field, setCallback can reach the same title view that
 * the controller shows.
 */
package com.privetia.app.dkplayer.widget.controller

import android.content.Context
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.LiveControlView
import xyz.doikki.videocontroller.component.STitleView
import xyz.doikki.videocontroller.component.VodControlView

/** The feed's controller: DKPlayer's standard controller with the app's title bar. */
class SVideoController(context: Context) : StandardVideoController(context) {
    /**
     * Created once per controller and reused, so a later addDefaultControlComponent call retitles
     * this same view.
     */
    private val titleView = STitleView(context)

    override fun addDefaultControlComponent(title: String?, isLive: Boolean) {
        titleView.setTitle(title)
        // The control bar depends on isLive: a live stream gets the live bar, and anything else
        // gets the on-demand bar with its progress.
        addControlComponent(
            CompleteView(context), ErrorView(context), titleView,
            if (isLive) LiveControlView(context) else VodControlView(context), GestureView(context)
        )
        // Position changes are allowed only for on-demand video; on a live stream, gestures cannot
        // move playback.
        setCanChangePosition(!isLive)
    }

    fun setCallback(callback: STitleView.TitleViewCallback) {
        titleView.callback = callback
    }

    /** Shows the controls, or hides them when they show. */
    fun toggle() {
        if (isShowing) hide() else show()
    }
}
