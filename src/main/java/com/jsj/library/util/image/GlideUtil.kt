package com.jsj.library.util.image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object GlideUtil {
    /**
     * Loads the url with its corners rounded by radius pixels (none at 0); nothing happens without
     * a context or a view.
     */
    fun loadOval(context: Context?, imageView: ImageView?, url: String?, radius: Int) {
        if (context == null || imageView == null) return
        // RoundedCorners rejects a radius that is not positive, hence the check. Glide treats a
        // null url as a failed load rather than throwing.
        val request = Glide.with(context).load(url)
        (if (radius > 0) request.transform(RoundedCorners(radius)) else request).into(imageView)
    }
}
