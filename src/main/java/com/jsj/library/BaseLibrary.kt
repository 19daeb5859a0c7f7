package com.jsj.library

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV

/** Holds the application context that the library's helpers use where no context is at hand. */
object BaseLibrary {
    lateinit var context: Context
        private set

    /**
     * Call once from Application.onCreate, before any helper reads context or any code uses MMKV.
     */
    fun init(application: Application) {
        context = application
        MMKV.initialize(application)
    }
}
