/*
 * Defines the backend calls and one Retrofit service built from them. Each call goes out with a
 * token header when a user is signed in. The request helper runs a call, turns network and HTTP
 * failures and non-zero codes into AppException, and returns only the data, so callers need to
 * catch one exception type for those failures.
 */
package com.privetia.app.network

import com.jsj.library.util.MMKVUtil
import com.privetia.app.App
import com.privetia.app.R
import com.privetia.app.model.AdvertBean
import com.privetia.app.model.LoginUser
import com.privetia.app.model.social.SocialPostBean
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import java.io.IOException

/** The backend's answer: code 0 and data, or another code and its message. */
class ApiResponse<T>(val code: Int, val msg: String?, val data: T)

/**
 * errorMsg is the text callers show, for example in a toast.
 */
class AppException(val errorMsg: String) : Exception(errorMsg)

interface ApiService {
    @GET("social/posts")
    suspend fun posts(
        @Query("type") type: Int, @Query("page") page: Int, @Query("pageSize") pageSize: Int
    ): ApiResponse<SocialPostBean>

    @FormUrlEncoded
    @POST("social/reaction")
    suspend fun reaction(@Field("post_id") postId: Int, @Field("status") status: Int): ApiResponse<Any?>

    @FormUrlEncoded
    @POST("user/follow")
    suspend fun follow(@Field("user_id") userId: Long, @Field("status") status: Int): ApiResponse<Any?>

    @GET("config/advert")
    suspend fun advert(): ApiResponse<AdvertBean>

    @FormUrlEncoded
    @POST("user/login")
    suspend fun login(@Field("account") account: String): ApiResponse<LoginUser>
}

object NetworkApi {
    /** Talks to the backend named by the backend_url setting, as the signed-in user. */
    val service: ApiService by lazy {
        // The service is built lazily on first use, so App.instance and MMKV must be set up by
        // then.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // The header is read on every request, so signing in takes effect at once; its value
            // is the stored user id.
            if (MMKVUtil.isLogin()) request.header("token", MMKVUtil.getUserId())
            chain.proceed(request.build())
        }.build()
        // The base URL comes from the backend_url string resource and needs Retrofit's trailing
        // slash.
        Retrofit.Builder()
            .baseUrl(App.instance.getString(R.string.backend_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}

/** Makes the call and gives its data; a failed call or an error answer throws AppException. */
suspend fun <T> request(call: suspend ApiService.() -> ApiResponse<T>): T {
    val response = try {
        NetworkApi.service.call()
    } catch (e: IOException) {
        // A network failure with no message gets a fixed fallback text.
        throw AppException(e.message ?: "网络异常")
    } catch (e: HttpException) {
        // For a status outside 200 to 299, this carries the HTTP reason phrase.
        throw AppException(e.message())
    }
    // Any code other than 0 throws, with the backend's msg or an empty text when msg is null.
    if (response.code != 0) throw AppException(response.msg.orEmpty())
    return response.data
}
