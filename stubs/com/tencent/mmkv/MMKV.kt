// Stand-in for MMKV (com.tencent:mmkv), whose native core cannot load on the JVM host: the members
// the app calls, handed on to SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    companion object {
        private var context: Context? = null

        fun initialize(context: Context) {
            this.context = context.applicationContext
        }

        // Before initialize this throws NullPointerException, where MMKV throws
        // IllegalStateException.
        fun defaultMMKV(): MMKV =
            MMKV(context!!.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
