package com.galveno.notisave.third_party.web.data

/**
 * The page's getRssData JSON: the feed to fetch and the page function that receives its text.
 */
data class RssBody(val url: String?, val callbackJS: String?)
