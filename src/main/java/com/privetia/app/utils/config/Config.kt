package com.privetia.app.utils.config

import com.privetia.app.model.social.Post

/** The feed position of the post last tapped. */
var CLICK_POSITION = 0

/** Set by the detail screen when a like or follow changed POST, for the feed to apply on return. */
var HAVE_ACTION = false

/** With HAVE_ACTION: the change was a follow. */
var IS_FOLLOW_ACTION = false

/** The post as the detail screen left it. */
var POST: Post? = null

/** Set by the image preview, so that the feed skips one video restore on return. */
var isImagePreview = false
