/*
 * Detaches a view from its parent; a null view, or a parent that is not a ViewGroup, leaves things
 * as they are.
 */
package com.privetia.app.dkplayer.util

import android.view.View
import android.view.ViewGroup

object Utils {
    fun removeViewFormParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }
}
