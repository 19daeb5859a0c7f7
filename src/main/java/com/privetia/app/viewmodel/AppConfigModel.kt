package com.privetia.app.viewmodel

import com.jsj.library.util.LogUtil
import com.privetia.app.model.AdvertBean
import com.privetia.app.network.AppException
import com.privetia.app.network.request
import com.privetia.app.utils.CacheUtil

/** The app's config from the backend. */
object AppConfigModel {
    /**
     * Empty until a load succeeds. A failed load leaves both the data and the flag as they were.
     */
    var advertData = AdvertBean(emptyList())
    var isAdvertInitSuccess = false

    /** Asks the backend for the advert config and keeps it; the ads row shows once it has come. */
    suspend fun loadAdvert() {
        try {
            val config = request { advert() }
            CacheUtil.setAdvertCache(config)
            advertData = config
            isAdvertInitSuccess = true
        } catch (e: AppException) {
            LogUtil.d("AppConfigModel", "advert config: ${e.errorMsg}")
        }
    }
}
