/*
 * Loads feed pages and sends likes and follows. Every call runs through the private launch, which
 * runs its block in viewModelScope. An AppException goes to the caller's error callback, and when
 * asked, launch raises loadingChange before the work and lowers it after. getSocialPostBeanList
 * writes each page into the LiveData of its tab.
 */
package com.privetia.app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jsj.library.base.viewmodel.BaseViewModel
import com.privetia.app.model.social.SocialPostBean
import com.privetia.app.network.AppException
import com.privetia.app.network.request
import kotlinx.coroutines.launch

class SocialViewModel : BaseViewModel() {
    /** Tab 0: the followed authors' posts. */
    val socialPostFollowList = MutableLiveData<SocialPostBean>()

    /** Tab 1: recommended posts. */
    val socialRecommendPostList = MutableLiveData<SocialPostBean>()

    /** Tab 2: the newest posts. */
    val socialPostBeanList = MutableLiveData<SocialPostBean>()

    fun getSocialPostBeanList(
        page: Int, pageSize: Int, isShowDialog: Boolean, type: Int, error: (AppException) -> Unit = {}
    ) {
        // Any type other than 0 or 1 goes to the newest-posts list. The backend still receives the
        // type unchanged.
        val tabList = when (type) {
            0 -> socialPostFollowList
            1 -> socialRecommendPostList
            else -> socialPostBeanList
        }
        // Each answer replaces the LiveData value, so an observer sees one page at a time and has
        // to do its own merging.
        launch(isShowDialog, error) { tabList.value = request { posts(type, page, pageSize) } }
    }

    /**
     * The answer is dropped, and a failure goes to the default error callback, which does nothing.
     */
    fun postReaction(postId: Int, status: Int) = launch { request<Any?> { reaction(postId, status) } }

    fun userFollowAction(userId: Long, status: Int) = launch { request<Any?> { follow(userId, status) } }

    private fun launch(
        isShowDialog: Boolean = false, error: (AppException) -> Unit = {}, block: suspend () -> Unit
    ) {
        // The flag is raised before the coroutine starts and lowered in finally, so it also drops
        // when the request fails.
        if (isShowDialog) loadingChange.value = true
        viewModelScope.launch {
            try {
                block()
            } catch (e: AppException) {
                error(e)
            } finally {
                if (isShowDialog) loadingChange.value = false
            }
        }
    }
}
