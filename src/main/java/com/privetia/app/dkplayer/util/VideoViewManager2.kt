package com.privetia.app.dkplayer.util

import xyz.doikki.videoplayer.player.VideoView

/** The players kept under each tab's key, so that the detail screen and the feed share them. */
class VideoViewManager2 private constructor() {
    private val videoViews = HashMap<String, VideoView>()

    /**
     * A second add under the same key replaces the earlier view.
     */
    fun add(videoView: VideoView, key: String) {
        videoViews[key] = videoView
    }

    fun get(key: String): VideoView? = videoViews[key]

    companion object {
        private val instance = VideoViewManager2()

        fun getInstance() = instance
    }
}
