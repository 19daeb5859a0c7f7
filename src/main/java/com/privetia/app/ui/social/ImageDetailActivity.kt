/*
 * Shows one file of a post full screen. newIntent packs the transition name, post id, post and
 * image index into extras. onCreate sets isImagePreview first, then builds a bare black ImageView
 * with that transition name as the whole content view, so a shared-element transition started by
 * the caller can land on it. It then loads the chosen file's resourceURL with Glide. A tap leaves
 * through the reverse transition.
 */
package com.privetia.app.ui.social

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.privetia.app.model.social.Post
import com.privetia.app.utils.config.isImagePreview

/** One image of a post, full screen, under the transition name it is given. */
class ImageDetailActivity : AppCompatActivity() {
    companion object {
        private const val SHARED_ELEMENT_NAME = "shared_element_name"
        private const val POST_ID = "post_id"
        private const val POST = "post"
        private const val IMAGE_POSITION = "image_position"

        /**
         * onCreate reads back the transition name, the post and the image index. The post goes in
         * as a Serializable extra and is cast back to Post.
         */
        fun newIntent(context: Context, sharedElementName: String, post_id: Int, post: Post, imagePosition: Int) =
            Intent(context, ImageDetailActivity::class.java)
                .putExtra(SHARED_ELEMENT_NAME, sharedElementName)
                .putExtra(POST_ID, post_id)
                .putExtra(POST, post)
                .putExtra(IMAGE_POSITION, imagePosition)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The feed skips one video restore when it comes back from here.
        isImagePreview = true
        val imageView = ImageView(this).apply {
            transitionName = intent.getStringExtra(SHARED_ELEMENT_NAME)
            setBackgroundColor(Color.BLACK)
            setOnClickListener { supportFinishAfterTransition() }
        }
        setContentView(imageView)
        val post = intent.getSerializableExtra(POST) as Post
        // The index falls back to 0 when its extra is missing, and it must lie within post.files.
        Glide.with(this).load(post.files[intent.getIntExtra(IMAGE_POSITION, 0)].resourceURL).into(imageView)
    }
}
