package com.privetia.app.dkplayer.util

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** Fetches videos into the app's cache in the background, so that they play from there. */
class PreloadManager(private val cacheDir: File) {
    private val client = OkHttpClient()
    private val tasks = ConcurrentHashMap<String, Call>()

    fun addPreloadTask(url: String, position: Int) {
        // A url that is already queued, or already fully cached, is skipped.
        if (tasks.containsKey(url) || cacheFile(url).exists()) return
        val call = client.newCall(Request.Builder().url(url).build())
        // The call is stored before it is enqueued, so a second call for the same url during the
        // request is skipped.
        tasks[url] = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The two-argument remove drops only this call, not a newer call for the same url
                // queued after a cancel.
                tasks.remove(url, call)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (it.isSuccessful) {
                        // Written aside first, so that only a complete copy is ever played.
                        val part = File(cacheDir, cacheFile(url).name + ".part")
                        cacheDir.mkdirs()
                        part.outputStream().use { out -> it.body!!.byteStream().copyTo(out) }
                        // The finished file appears under its final name only after the whole body
                        // is written.
                        part.renameTo(cacheFile(url))
                    }
                }
                tasks.remove(url, call)
            }
        })
    }

    fun removePreloadTask(url: String) {
        // Cancelling makes OkHttp call onFailure, whose remove(url, call) then finds nothing left
        // to remove.
        tasks.remove(url)?.cancel()
    }

    fun removeAllPreloadTask() {
        tasks.values.forEach { it.cancel() }
        tasks.clear()
    }

    /** The cached copy once it is complete, else the url itself. */
    fun getPlayUrl(url: String): String {
        val file = cacheFile(url)
        return if (file.exists()) file.absolutePath else url
    }

    /**
     * The file is named by the url's hashCode in hex, so a hash of 255 gives ff.video. Two urls
     * with the same hash share one file.
     */
    private fun cacheFile(url: String) = File(cacheDir, Integer.toHexString(url.hashCode()) + ".video")
}
