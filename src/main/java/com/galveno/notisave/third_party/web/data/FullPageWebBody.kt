package com.galveno.notisave.third_party.web.data

import java.io.Serializable

/**
 * One full-page web screen (FullPageActivity extra "arg"); colours in Color.parseColor syntax.
 */
data class FullPageWebBody(
    val url: String,
    val visibleShareBtn: Boolean? = null,
    val titleBarBgColor: String? = null,
    val titlebarFontColor: String? = null,
    val closeCallback: String? = null,
    val bottomAd: Boolean? = null,
    val interstitialAd: Boolean? = null
) : Serializable
