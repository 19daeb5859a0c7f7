package com.privetia.app.model

/** One ad of the ads row: its image, the URL it opens and its name. */
class AdsBean {
    var content = ""
    var req_content = ""
    var name = ""
}

/** The advert config: its ranking ads. */
class AdvertBean(val ranking: List<AdvertItem>)

class AdvertItem(val remarks: String, val data: AdvertData)

class AdvertData(val image: String, val url: String)

/**
 * id becomes the stored user id after login, and so the token header on later requests.
 */
class LoginUser(val id: Long, val nickname: String)
