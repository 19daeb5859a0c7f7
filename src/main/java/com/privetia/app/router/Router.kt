/*
 * Opens a URL through an ACTION_VIEW intent; a null context does nothing.
 */
package com.privetia.app.router

import android.content.Context
import android.content.Intent
import android.net.Uri

object Router {
    fun openBrowser(context: Context?, url: String) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
