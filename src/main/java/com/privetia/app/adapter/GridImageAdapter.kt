/*
 * Binds a post's image files into grid cells, where each cell's item view is itself the ImageView.
 * Glide loads each file with a placeholder, and any tap calls the one shared onClick.
 */
package com.privetia.app.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privetia.app.R
import com.privetia.app.model.social.PostFile

/** The cells of a post's several images; a tap on one calls onClick. */
class GridImageAdapter(files: List<PostFile>, private val postId: String, private val onClick: () -> Unit) :
    BaseQuickAdapter<PostFile, BaseViewHolder>(R.layout.item_grid_image, files.toMutableList()) {
    override fun convert(holder: BaseViewHolder, item: PostFile) {
        // The item layout's root must be an ImageView, or this cast throws.
        val imageView = holder.itemView as ImageView
        // The post id and cell position make the name unique; for example, the third image of post
        // 42 gets share_image_42_2.
        imageView.transitionName = "share_image_${postId}_${getItemPosition(item)}"
        Glide.with(context).load(item.resourceURL)
            .placeholder(R.drawable.post_portrait_placeholder)
            .into(imageView)
        imageView.setOnClickListener { onClick() }
    }
}
