/*
 * Keeps the signed-in user's id in MMKV's default store; signed in means the stored id is not
 * empty.
 */
package com.jsj.library.util

import com.tencent.mmkv.MMKV

/** The signed-in user, kept in MMKV. */
object MMKVUtil {
    private const val USER_ID = "user_id"

    fun isLogin() = getUserId().isNotEmpty()

    fun getUserId(): String = MMKV.defaultMMKV().decodeString(USER_ID, "") ?: ""

    fun login(userId: String) {
        MMKV.defaultMMKV().encode(USER_ID, userId)
    }
}
