/*
 * Writes debug log lines, under the LogUtil tag unless a tag is given.
 */
package com.jsj.library.util

import android.util.Log

object LogUtil {
    private const val TAG = "LogUtil"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
