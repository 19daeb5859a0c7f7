/*
 * Callbacks for a like tap on a post with its status, and for a share tap.
 */
package com.privetia.app.ui.social.interfaces

interface OnLikeClickListener {
    fun onLikeClicked(postId: Int, status: Int)
    fun onClickShared()
}
