// Stand-in for the app's backend server, which cannot be had here: a small HTTP server on loopback
// (the JDK's own) that computes each answer from backend.json beside it: the three feeds with
// paging, likes and follows for the asking user, the advert config and a plain account sign-in.
// The tests and the start command start it in their own process.
package com.privetia.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object Backend {
    private class User(val id: Long, val account: String, val nickname: String, val avatar: String,
                       val follows: MutableSet<Long>)
    private class Post(val post_id: Int, val user_id: Long, val description: String,
                       val file_type: String, val files: List<Map<String, String>>, val likes: Int,
                       val liked_by: MutableSet<Long>, val comment_count: Int,
                       val create_time: String, val is_top: Int)
    private class Ad(val remarks: String, val image: String, val url: String)
    private class Data(val users: List<User>, val posts: List<Post>, val ranking: List<Ad>)

    private val gson = Gson()
    private lateinit var data: Data
    private var server: HttpServer? = null

    /** Loads the data afresh and serves it on this port of the loopback address. */
    @Synchronized
    fun start(port: Int) {
        data = Backend::class.java.getResourceAsStream("backend.json")!!.reader().use {
            gson.fromJson(it, Data::class.java)
        }
        if (server != null) return
        try {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
                createContext("/") { exchange -> exchange.use { handle(it) } }
                start()
            }
        } catch (e: BindException) {
            // Another copy of this replacement already serves the port.
        }
    }

    /** Stops serving, as when the backend cannot be reached. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val params = query(exchange.requestURI.rawQuery) + query(exchange.requestBody.reader().readText())
        val base = "http://" + exchange.requestHeaders.getFirst("Host") + "/"
        val me = exchange.requestHeaders.getFirst("token")?.toLongOrNull()
            ?.let { id -> data.users.find { it.id == id } }
        val path = exchange.requestURI.path
        if (path.startsWith("/media/")) {
            val bytes = Backend::class.java.getResourceAsStream("media/" + path.substringAfterLast('/'))
                ?.use { it.readBytes() }
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            bytes?.let { exchange.responseBody.write(it) }
            return
        }
        val answer: Any? = synchronized(this) {
            when (path) {
                "/config/advert" -> mapOf("ranking" to data.ranking.map {
                    mapOf("remarks" to it.remarks, "data" to mapOf("image" to base + "media/" + it.image, "url" to it.url))
                })
                "/user/login" -> data.users.find { it.account == params["account"] }
                    ?.let { mapOf("id" to it.id, "nickname" to it.nickname) }
                    ?: return reply(exchange, 1, "账号不存在")
                "/social/posts" -> posts(params, me, base) ?: return reply(exchange, 401, "请先登录")
                "/social/reaction" -> {
                    me ?: return reply(exchange, 401, "请先登录")
                    val post = data.posts.find { it.post_id == params["post_id"]?.toInt() }
                        ?: return reply(exchange, 404, "帖子不存在")
                    if (params["status"] == "1") post.liked_by.add(me.id) else post.liked_by.remove(me.id)
                    null
                }
                "/user/follow" -> {
                    me ?: return reply(exchange, 401, "请先登录")
                    val userId = params["user_id"]!!.toLong()
                    if (params["status"] == "1") me.follows.add(userId) else me.follows.remove(userId)
                    null
                }
                else -> return reply(exchange, 404, "未知接口")
            }
        }
        reply(exchange, 0, "", answer)
    }

    /** Tab 2 newest first, tab 1 most liked first, tab 0 the followed authors' posts (needs a user). */
    private fun posts(params: Map<String, String>, me: User?, base: String): Map<String, Any>? {
        val page = params["page"]?.toInt() ?: 1
        val pageSize = params["pageSize"]?.toInt() ?: 10
        val list = when (params["type"]) {
            "0" -> data.posts.filter { it.user_id in (me ?: return null).follows }.sortedByDescending { it.create_time }
            "1" -> data.posts.sortedByDescending { it.likes + it.liked_by.size }
            else -> data.posts.sortedByDescending { it.create_time }
        }
        return mapOf("list" to list.drop((page - 1) * pageSize).take(pageSize).map { post ->
            val author = data.users.first { it.id == post.user_id }
            val likes = post.likes + post.liked_by.size
            mapOf(
                "post_id" to post.post_id,
                "user" to mapOf("id" to author.id, "nickname" to author.nickname,
                    "avatar" to base + "media/" + author.avatar, "level" to ""),
                "is_followed" to (me != null && post.user_id in me.follows),
                "is_liked" to (me != null && me.id in post.liked_by),
                "like_count" to if (likes < 100) likes.toString() else "99+",
                "comment_count" to post.comment_count,
                "create_time" to post.create_time,
                "description" to post.description,
                "file_type" to post.file_type,
                "files" to post.files.map { file ->
                    file + mapOf("resourceURL" to base + "media/" + file["resourceURL"],
                        "thumbnail" to (file["thumbnail"]?.let { base + "media/" + it } ?: ""))
                },
                "is_top" to post.is_top
            )
        })
    }

    private fun reply(exchange: HttpExchange, code: Int, msg: String, data: Any? = null) {
        val body = JsonObject().apply {
            addProperty("code", code)
            addProperty("msg", msg)
            add("data", gson.toJsonTree(data))
        }.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun query(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
}
