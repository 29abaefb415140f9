package com.galveno.notisave.third_party.web.data

/**
 * The page's goFullWebview JSON; any field may be missing.
 */
data class FullWebBody(
    val url: String?,
    val visibleShareBtn: Boolean?,
    val titleBarBgColor: String?,
    val titlebarFontColor: String?,
    val closeCallback: String?,
    val bottomAd: Boolean?,
    val interstitialAd: Boolean?
) {
    /** Null without a url: there is no page to open. */
    fun toFullPageWebBody(): FullPageWebBody? = url?.let {
        FullPageWebBody(it, visibleShareBtn, titleBarBgColor, titlebarFontColor, closeCallback, bottomAd, interstitialAd)
    }
}
