/*
 * Sets up app-wide state when the process starts: the library context and MMKV, a video preloader
 * that caches under cacheDir/preload, and one EventViewModel shared by all screens.
 */
package com.privetia.app

import android.app.Application
import com.jsj.library.BaseLibrary
import com.privetia.app.dkplayer.util.PreloadManager
import com.privetia.app.viewmodel.EventViewModel
import java.io.File

class App : Application() {
    companion object {
        /**
         * Set in onCreate before any activity starts; reading these earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App
        lateinit var preloadManager: PreloadManager
        lateinit var eventViewModelInstance: EventViewModel
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        BaseLibrary.init(this)
        preloadManager = PreloadManager(File(cacheDir, "preload"))
        eventViewModelInstance = EventViewModel()
    }
}
