/*
 * Callbacks for a follow tap with its status, and for login changes.
 */
package com.privetia.app.ui.social.interfaces

interface OnFollowClickListener {
    fun onFollowClicked(userId: Long, status: Int)
    fun loginStatusChange()
}
