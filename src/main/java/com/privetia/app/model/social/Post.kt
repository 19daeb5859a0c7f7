package com.privetia.app.model.social

import java.io.Serializable

/** A post as the backend sends it; it travels in an Intent to the detail screens. */
class Post(
    val post_id: Int,
    val user: PostUser,
    var is_followed: Boolean,
    var is_liked: Boolean,
    var like_count: String,
    val comment_count: Int,
    val create_time: String,
    val description: String,
    val file_type: String,
    val files: List<PostFile>,
    val is_top: Int
) : Serializable {
    /**
     * Only the exact string "video" counts. Any other file_type is treated as images.
     */
    val isVideo get() = file_type == "video"
}

/**
 * This is Serializable like Post, since it travels inside Post's Intent extra.
 */
class PostUser(val id: Long, val avatar: String, val level: String, val nickname: String) : Serializable

/** One image or video of a post; width and height are empty when unknown. */
class PostFile(val resourceURL: String, val width: String, val height: String, val thumbnail: String) :
    Serializable

/** One page of a feed. */
data class SocialPostBean(val list: List<Post>)

/** The first page cached for a tab, and which cache it came from. */
data class CacheInfo(val data: List<Post>?, val type: String)
