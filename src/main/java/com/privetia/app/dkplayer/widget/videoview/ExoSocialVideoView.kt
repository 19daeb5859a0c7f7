package com.privetia.app.dkplayer.widget.videoview

import android.content.Context
import xyz.doikki.videoplayer.player.VideoView

/** The feed's video view. */
class ExoSocialVideoView(context: Context) : VideoView(context)
