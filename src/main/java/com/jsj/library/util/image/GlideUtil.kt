package com.jsj.library.util.image

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

object GlideUtil {
    /** Loads the url cropped to an oval; nothing happens without a context or a view. */
    fun loadOval(context: Context?, imageView: ImageView?, url: String?, @DrawableRes placeholder: Int) {
        if (context == null || imageView == null) return
        Glide.with(context).load(url).circleCrop().placeholder(placeholder).into(imageView)
    }
}
