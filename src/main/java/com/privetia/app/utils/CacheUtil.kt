/*
 * Each setter wraps its value in an ApiResponse with code 0 and an empty message, then writes it
 * as JSON under its key, replacing any earlier value. Each getter gives back that same response
 * shape, the one the backend answers with, or null when nothing was stored under the key.
 */
package com.privetia.app.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.privetia.app.model.AdvertBean
import com.privetia.app.model.social.SocialPostBean
import com.privetia.app.network.ApiResponse
import com.tencent.mmkv.MMKV

/** The feeds' first pages and the advert config, kept in MMKV as JSON. */
object CacheUtil {
    private const val SOCIAL = "social_cache"
    private const val SOCIAL_RECOMMEND = "social_recommend_cache"
    private const val ADVERT = "advert_cache"
    private val gson = Gson()

    fun getSocialCache() = get<SocialPostBean>(SOCIAL)

    fun setSocialCache(bean: SocialPostBean) = set(SOCIAL, bean)

    fun getSocialRecommendCache() = get<SocialPostBean>(SOCIAL_RECOMMEND)

    fun setSocialRecommendCache(bean: SocialPostBean) = set(SOCIAL_RECOMMEND, bean)

    fun getAdvertCache() = get<AdvertBean>(ADVERT)

    fun setAdvertCache(bean: AdvertBean) = set(ADVERT, bean)

    private fun set(key: String, data: Any) {
        MMKV.defaultMMKV().encode(key, gson.toJson(ApiResponse(0, "", data)))
    }

    /**
     * Because T is reified, the TypeToken subclass keeps the real element type, so Gson builds T
     * rather than a generic map.
     */
    private inline fun <reified T> get(key: String): ApiResponse<T>? =
        MMKV.defaultMMKV().decodeString(key, null)?.let {
            gson.fromJson(it, object : TypeToken<ApiResponse<T>>() {}.type)
        }
}
